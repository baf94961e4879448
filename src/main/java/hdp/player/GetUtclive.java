/*
 * Builds a URL by appending the device key from DecodeKey.GetKey to the given path, but only after
 * a request to a time service returns JSON holding "stime"; getLocalIPAddress gives the first
 * non-loopback IPv4 address or the string "null", and calling stop() while get() runs makes it
 * return "".
 */
package hdp.player;

import hdp.http.DecodeKey;
import hdp.http.HttpClientHelper;
import hdp.http.MyApp;
import hdp.util.HdpLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONObject;

public class GetUtclive {
	public static final String leip = "http://api.letv.com/time";
	private String path;
	private boolean stop = false;

	public GetUtclive(String path) {
		this.path = path;
	}

	public String get() {
		String outr = null;
		// Reset on each call, so stop() only affects a get() already under way.
		stop = false;
		try {
			String json = HttpClientHelper.sendGet(leip);
			JSONObject jsonObject = new JSONObject(json);
			// Fails when the time service gives no "stime"
			jsonObject.getLong("stime");
			String SN=DecodeKey.GetKey(MyApp.getContext());
			outr = path + SN;
		} catch (Exception e) {
			HdpLog.e("GetUtclive", e.getMessage());
			// Any failure gives null, which callers can tell apart from the "" returned after
			// stop().
			return null;
		}
		if (stop) {
			outr = "";
		}
		return outr;
	}

	private String getLocalIPAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			HdpLog.e("GetUtclive", ex.getMessage());
		}
		return "null";
	}

	public void stop() {
		stop = true;
	}

}
