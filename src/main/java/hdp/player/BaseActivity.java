/*
 * Parent activity for the player screens, holding input handling and stream-address helpers. It
 * exits the process if the app's package name differs, in both onCreate and onResume. Digit keys
 * are collected into a number: each digit reports the running value at once, and a delayed handler
 * message reports the final value after two seconds without input. Getdexurl loads a locally
 * stored jar by name, caches the loaded HdpGet instance, and checks any http address it returns.
 * The tvbus part arms a 14-second timeout that posts a timeout message to tvBusHandler.
 */
package hdp.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hdp.HdpGet;

import dalvik.system.DexClassLoader;

import mitevik.com.R;

import hdp.http.DecodeKey;
import hdp.http.HttpClientHelper;
import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.javabean.BuDingData;
import hdp.javabean.LiveChannelInfo;
import hdp.util.FileUtils;
import hdp.util.HdpLog;
import hdp.util.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 
 * 自定义了一套直播源的 播放方式的 页面BaseActivity 父类 写法
 * 
 */
public class BaseActivity extends Activity {
	// tvbus new begin
	public static boolean IsHuiBo = false;
	/**
	 * Message codes meant for tvBusHandler; of these, only the timeout code is sent in this class.
	 */
	static final int TVBUS_MEDIA_TIMEOUT = 981; // 超时
	static final int TVBUS_MEDIA_PLAYBEGIN = 982; // 开始播放
	static final int TVBUS_MEDIA_PLAYERROR = 983; // 播放出错
	static final int TVBUS_MEDIA_UPDATE = 984;
	// tvbus new end
	public GetUtclive Utclive;
	private final String TAG = "BaseActivity";

	public boolean isRunning = false;
	private NumKeyClickListener listener = null;
	private boolean numWaiting = false;
	public boolean isTvBus = false;
	public HdpGet hdpget = null;
	private String jar_name = "";
	public boolean IsLeTv = false;
	public boolean IsHttp = false;
	public boolean IsP2P = false;
	StringBuilder sb = new StringBuilder();

	/**
	 * The message code for "number entry finished", handled by handler.
	 */
	private int MSG_NUM_END = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		String pkgname = getBaseContext().getPackageName();
		// Any package name other than "mitevik.com" ends the whole process immediately.
		if (!pkgname.equals("mitevik.com"))
			System.exit(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String pkgname = getBaseContext().getPackageName();
		if (!pkgname.equals("mitevik.com"))
			System.exit(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		// Every subclass closes the shared database on destroy, since each one calls through to
		// this method.
		MyApp.dataHelper.CloseDB();
	}

	protected boolean isRunning() {
		return isRunning;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Fires 2000 ms after the last digit. It reports the whole number to multeKeyDown,
			// then clears the buffer for the next entry.
			if (msg.what == MSG_NUM_END) {
				if (!TextUtils.isEmpty(sb.toString())) {
					int num = Integer.parseInt(sb.toString());
					listener.multeKeyDown(num);
				}
				sb = new StringBuilder();
				numWaiting = false;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		boolean isNumKey = false;
		if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_2
				|| keyCode == KeyEvent.KEYCODE_3
				|| keyCode == KeyEvent.KEYCODE_4
				|| keyCode == KeyEvent.KEYCODE_5
				|| keyCode == KeyEvent.KEYCODE_6
				|| keyCode == KeyEvent.KEYCODE_7
				|| keyCode == KeyEvent.KEYCODE_8
				|| keyCode == KeyEvent.KEYCODE_9) {
			isNumKey = true;
		} else {
			isNumKey = false;
		}

		// The buffer is cleared once it holds more than 6 digits, so at most 7 digits are parsed.
		// The largest value, 9999999, fits easily in an int.
		if (sb.length() > 6) {
			sb = new StringBuilder();
		}
		if (isNumKey && listener != null) {
			numWaiting = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_0:
				sb.append(0);
				break;
			case KeyEvent.KEYCODE_1:
				sb.append(1);
				break;
			case KeyEvent.KEYCODE_2:
				sb.append(2);
				break;
			case KeyEvent.KEYCODE_3:
				sb.append(3);
				break;
			case KeyEvent.KEYCODE_4:
				sb.append(4);
				break;
			case KeyEvent.KEYCODE_5:
				sb.append(5);
				break;
			case KeyEvent.KEYCODE_6:
				sb.append(6);
				break;
			case KeyEvent.KEYCODE_7:
				sb.append(7);
				break;
			case KeyEvent.KEYCODE_8:
				sb.append(8);
				break;
			case KeyEvent.KEYCODE_9:
				sb.append(9);
				break;
			}
			// Example: pressing 1 then 2 gives singleKeyDown(1) and then singleKeyDown(12). Two
			// seconds after the 2, multeKeyDown(12) follows.
			if (!TextUtils.isEmpty(sb.toString())) {
				int num = Integer.parseInt(sb.toString());
				listener.singleKeyDown(num);
			}
			if (numWaiting) {
				// Removing the pending message first restarts the two-second wait on every digit,
				// so only the last key schedules the final report.
				handler.removeMessages(MSG_NUM_END);
				handler.sendEmptyMessageDelayed(MSG_NUM_END, 2000);
			}

		} else {

			// Non-digit keys, and digit keys when no listener is set, are all passed to the
			// default Activity handling.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				res = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				res = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				res = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				res = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				res = super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				res = super.onKeyDown(keyCode, event);
			} else {
				res = super.onKeyDown(keyCode, event);
			}
		}
		return res;
	}

	public void setOnNumKeyClickListener(NumKeyClickListener listener) {
		this.listener = listener;
	}

	public interface NumKeyClickListener {
		void singleKeyDown(int num);

		void multeKeyDown(int num);
	}

	public String gettimeLive(String live) {
		Utclive = new GetUtclive(live);
		return Utclive.get();
	}

	public String budingParseUrl(String liveurl) {
		String vidioUrl = "";
		// The live address is sent as the third format argument. The returned video_url is the
		// result, or an empty string if the request or JSON parsing throws.
		String demoUrl = String.format(CommonCst.budingUrl, "android", "hdp",
				liveurl);
		try {
			String dataString = HttpClientHelper.postForNamevalue(demoUrl,
					null, true);
			Gson gon = new Gson();
			BuDingData buDingData = gon.fromJson(dataString, BuDingData.class);
			vidioUrl = buDingData.video_url;
		} catch (Exception e) {
			HdpLog.e("BaseActivity", e.getMessage());
		}
		return vidioUrl;
	}

	protected void favCurrentChannel(Context context, LiveChannelInfo lastClhn) {

		// Only the first category id is checked. Channels in custom, recent, favourite or other
		// categories cannot be toggled and only get a toast.
		if (lastClhn.tid[0].contains("custom")
				|| lastClhn.tid[0].contains("last")
				|| lastClhn.tid[0].contains("favorite")
				|| lastClhn.tid[0].contains("other")) {
			Toast.makeText(context, getString(R.string.notfav),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The database is updated with the object as it is before the in-memory flag flips below.
		// The toast then reports removal if it was a favourite, or addition if it was not.
		MyApp.dataHelper.updateChannelFav(lastClhn);

		if (lastClhn.favorite) {
			lastClhn.favorite = false;
			Toast.makeText(
					context,
					lastClhn.vname + getText(R.string.scqx).toString(),
					Toast.LENGTH_LONG).show();
		} else {
			lastClhn.favorite = true;
			Toast.makeText(
					context,
					lastClhn.vname + getText(R.string.sccg).toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("unchecked")
	public String Getdexurl(Context con, String soname, String username) {
		// The jar is expected in the app's files directory as soname + ".jar". If it is missing,
		// an empty string is returned and nothing is loaded.
		String dexname = con.getFilesDir().getAbsolutePath() + "/" + soname
				+ ".jar";
		HdpLog.i(TAG, "load the local url parse jar: " + dexname);
		File file = new File(dexname);
		if (file.exists() == false) {
			return "";
		}

		Class libProviderClazz = null;
		String GetCode = "";

		try {
			// The loaded instance is reused while the same soname is requested. A different name
			// loads the new jar and replaces both hdpget and jar_name.
			if (hdpget == null || soname.equals(jar_name) == false) {
				DexClassLoader cl = new DexClassLoader(dexname, con.getDir(
						"dex", Context.MODE_PRIVATE).getAbsolutePath(), null, con.getClassLoader());
				// The class suffix is the text between the first and second 'p' of soname. For
				// example, "hdp5" splits into "hd" and "5", giving com.hdp.Http5.
				libProviderClazz = cl.loadClass("com.hdp.Http"
						+ soname.split("p")[1]);
				hdpget = (HdpGet) libProviderClazz.newInstance();
				jar_name = soname;
			}
			String Key = DecodeKey.GetKey(MyApp.getContext());

			GetCode = hdpget.GetliveSources(con, username, Key);
		} catch (Exception ex) {
			HdpLog.e("jar_ca", ex.toString());
		}
		HdpLog.i(TAG, "getdexurl: " + GetCode);
		// An "lb_error" marker anywhere in the result, or an exception from loading or calling the
		// jar, leaves an empty result.
		if (GetCode.indexOf("lb_error") != -1)
			GetCode = "";
		// Returned http addresses are probed once. A 4xx or 5xx status, or any connection
		// exception, blanks the result.
		if (!StringUtils.isEmpty(GetCode) && (GetCode.startsWith("http"))) {
			try {
				URL url = new URL(GetCode);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				String code = conn.getResponseCode() + "";
				conn.disconnect();
				if (code.startsWith("4") || code.startsWith("5")) {
					GetCode = "";
				}
			} catch (Exception e) {
				GetCode = "";
				e.printStackTrace();
			}
		}

		// The result is URL-decoded using the platform default charset; an empty result stays
		// empty.
		return URLDecoder.decode(GetCode);
	}

	/**
	 * Stops whichever background fetch is active: the jar instance, the Utclive helper, or both.
	 */
	public void StopGetinJar() {
		if (hdpget != null) {
			hdpget.StopGet();
		}
		if (Utclive != null) {
			Utclive.stop();
		}
	}

	public void deleteTxt() {
		FileUtils.deleteFile("forcetv_iptv.txt");
		FileUtils.deleteFile("letv.txt");
	}

	public String getVideoUrl(String url) {
		return url;
	}

	int initResult = -1;
	public boolean isPlaying = false;

	/**
	 * initResult starts at -1, so an error is logged unless something sets it to 0 first.
	 */
	public void tvcoreInited() {
		if (initResult == 0) {
			HdpLog.d(TAG, "初始化成功！－－－－》");
		} else {
			HdpLog.e(TAG, "初始化错误！－－－－》");
		}

	}
	
	// tvbus begin
	Handler tvBusHandler = null;
	/**
	 * tvBusHandler starts as null. A subclass must assign it before beginTimeOut runs or the
	 * timeout runnable fires.
	 */
	String tvBusUrl = "";

	String playbackHlsUrl = "";
	int mBuffer = 0;
	int mDlRate = 0;
	int mTmPlayerConn = 0;
	private long mMPCheckTime = 0;

	int index = 1;

	// 超时缓冲
	protected Runnable call_BufOutTime = new Runnable() {
		@Override
		public void run() {
			HdpLog.e("TVBUS", "--info--prepareTimeOutRunnable-超时缓冲-retry--again－－>");
            
			// Sends the timeout code to tvBusHandler and removes any other queued copy of this
			// runnable.
			tvBusHandler.obtainMessage(TVBUS_MEDIA_TIMEOUT).sendToTarget();
			tvBusHandler.removeCallbacks(call_BufOutTime);
		}
	};

	// 开始超时
	public void beginTimeOut() {
		// The pending timeout is removed before re-posting, so repeated calls keep only one
		// timeout, 14000 ms after the latest call.
		tvBusHandler.removeCallbacks(call_BufOutTime);
		tvBusHandler.postDelayed(call_BufOutTime, 14000);
	}
	// tvbus end
}
