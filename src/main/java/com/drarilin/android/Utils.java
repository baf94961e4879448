package com.drarilin.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {

	public static String p2pCmdUrl = "http://127.0.0.1:54521/cmd.xml?cmd=";
	
	public static String getChannelId(String sourceAddress)
	{
		// [2]server [3]channel id [4]hotlink 
		String channelID="";
		final String[] parts = sourceAddress.split("/");
		if (parts.length >= 4)
		{
			channelID = parts[3].split("\\.")[0];	
		}
		return channelID;
	}
	
	public static boolean stopChannel(String sourceAddress)
	{
		String p2pStopCmdUrl = p2pCmdUrl;
		p2pStopCmdUrl += "stop_all_chan";
		
		return sendP2pCmd(p2pStopCmdUrl);
	}
	
	public static String p2pToPlayAddr(String sourceAddress) throws IOException {
		// [2]server [3]channel id [4]hotlink 
		String playAddr="";
		
		//For debug only
		final String[] tmpParts = sourceAddress.split("/");
		for (int k=0;  k < tmpParts.length; k++)
		{
			Log.d("=="+tmpParts.length+"==", "arrayofString:["+k+"]" + tmpParts[k]);
		}

		final String[] parts = sourceAddress.split("/");
		if (parts.length >= 4)
		{		
			String format = "ts";
			
			//parse p2p link
			String hostInfo = parts[2];
			String channelID = parts[3].split("\\.")[0];	
			String hotlink = "";
			// The hotlink is set only when a fifth segment exists; otherwise it stays empty, so
			// sendHttpRequest leaves out &link.
			if (parts.length >= 5)
			{
				hotlink = parts[4];			
			}
	
			//cmd format:http://127.0.0.1:54521/9320.ts
			playAddr = "http://127.0.0.1:54521/";
			playAddr += channelID;
			playAddr += ".";
			playAddr += format;
	
			// A short address and a failed switch_chan both return "", so callers cannot tell them
			// apart.
			if (sendHttpRequest(channelID, hostInfo, "switch_chan", hotlink))
				return playAddr;
		}
		return "";
	}

	private static boolean sendHttpRequest(String id, String server, String cmd,
			String hotlink) {
		
		String cmdString = "http://127.0.0.1:54521/cmd.xml?cmd=";

		cmdString += cmd;
		//cmd格式：http://127.0.0.1:54521/cmd.xml?cmd=switch_chan&id=9320&server=<ip>:<port>&link=<hotlink>
		cmdString += "&id=" + id;
		cmdString += "&server=" + server;
		if (hotlink.length() > 0)
		{
			cmdString += "&link=" + hotlink;
		}

		return sendP2pCmd(cmdString);
	}
	
	/**
	 * Returns false when the URL cannot be parsed, the connection cannot be opened, or reading
	 * throws. It returns true once the body has been read, whatever that body says.
	 */
	private static boolean sendP2pCmd(String p2pCmd) {
		URL url = null;
		try 
		{
			url = new URL(p2pCmd);
		} 
		catch (MalformedURLException e) 
		{
			Log.e("error", Log.getStackTraceString(e));
		}
		if (url == null)
			return false;

		HttpURLConnection urlConn = null;
		try 
		{
			urlConn = (HttpURLConnection) url.openConnection();
		} 
		catch (IOException e) 
		{
			Log.e("error", Log.getStackTraceString(e));
		}
		if (urlConn == null)
			return false;
		// 防止被其他的用户交互影响
		urlConn.setAllowUserInteraction(false);

		// 获得响应的输入流
		try 
		{
			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			String inputLine = "";
			String webData = "";
			// 读取页面信息
			while ((inputLine = buffer.readLine()) != null)
				webData += inputLine;
		
			Log.d("P2P Utils", "P2P response: " + webData);
	
			in.close();
		
			// 关闭HttpURLConnection
			urlConn.disconnect();
			
			return true;
		} 
		catch (Exception ex) 
		{
			Log.e("error", Log.getStackTraceString(ex));
			urlConn.disconnect();
			return false;
		}
	}
}
