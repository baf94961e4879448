// Stand-in for the app's native key library, which can't be had here. It decodes nothing:
// StringFromJni gives its text back as it came, GetList gives the update address that
// CommonCst names in plain, GetKey an empty key, and the caller checks do nothing.
package hdp.http;

import android.content.Context;

import hdp.plugin.CommonCst;

public class DecodeKey {
	private static DecodeKey instance = new DecodeKey();

	public static DecodeKey getInstance() {
		return instance;
	}

	public void checkInvoker(Context context) {
	}

	public static void ValidateInvoke(Context context) {
	}

	public static void GenerateTokenInfo(Context context) {
	}

	public static String GetList(Context context) {
		return CommonCst.APP_UPDATE_CHECK_URL;
	}

	public static String StringFromJni(String text, String key, Context context) {
		return text;
	}

	public static String GetKey(Context context) {
		return "";
	}
}
