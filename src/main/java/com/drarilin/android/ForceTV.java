package com.drarilin.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ForceTV {

	/**
	 * Reset to false and then set by initForceClient's netstat scan; isP2PStart neither reads nor
	 * writes it.
	 */
	private static boolean p2pIsStart = false;

	native static public int start(int port, int cacheSize);

	native static public int stop();

	static {
		System.loadLibrary("hdp");
	}

	public static void initForceClient() {
		p2pIsStart = false;
		try {
			java.lang.Process _p2pProcess = java.lang.Runtime.getRuntime()
					.exec("netstat");

			BufferedReader _is = new BufferedReader(new InputStreamReader(
					_p2pProcess.getInputStream()), 1024);
			String _line;
			while ((_line = _is.readLine()) != null) {
				if (_line.contains("0.0.0.0:54521")) {
					p2pIsStart = true;
				}
			}
			_is.close();
			_p2pProcess.destroy();
			if (!p2pIsStart) {
				// The cache size passed is 20 × 1024 × 1024 = 20971520.
				int _ret = start(54521, 1024 * 1024 * 20);
				Log.w("启动P2P服务 jni：", String.valueOf(_ret));
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

	public static Boolean isP2PStart() {
		try {
			java.lang.Process _p2pProcess = java.lang.Runtime.getRuntime()
					.exec("netstat");
			BufferedReader _is = new BufferedReader(new InputStreamReader(
					_p2pProcess.getInputStream()), 1024);
			String _line;
			while ((_line = _is.readLine()) != null) {
				if (_line.contains("0.0.0.0:54521")) {
					_is.close();
					_p2pProcess.destroy();
					return true;
				}
			}
			_is.close();
			_p2pProcess.destroy();
			return false;
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		return false;
	}
}
