/*
 * Debug-only logging helpers: each method prints only while isDebugVersion is true, prefixing its
 * tag or message with TAG_LOG.
 */
package hdp.util;

import android.util.Log;

public final class HdpLog {
	/**
	 * Public and mutable; false by default, so every printing method here stays silent until some
	 * code sets it to true.
	 */
	public static boolean isDebugVersion = false;
	public static boolean CloseEpg=false;
	public static String TAG_LOG = "PLog--jni-->";
	
	/**
	 * Builds a tag without checking isDebugVersion, e.g. getTag("epg") returns
	 * "PLog--jni-->[--epg--]".
	 */
	public static String getTag(String tags) {
		return TAG_LOG + "[--" + tags +"--]";
	}

	public static final void printMsg(String out) {
		if (isDebugVersion)
			System.out.println(TAG_LOG + "printMsg--->" + out);
	}

	public static final void printException(Exception e) {
		if (isDebugVersion) {
			if (e != null) {
				Log.e(TAG_LOG + "error--->", e.getMessage() + "-----"
						+ Log.getStackTraceString(e));
				e.printStackTrace();
			}
		}
	}

	public static final void printRedMsg(String out) {
		if (isDebugVersion)
			System.err.println(TAG_LOG + "printRedMsg-->" + out);
	}

	public static final void i(String tags, String msg) {
		if (isDebugVersion)
			Log.i(TAG_LOG + tags, msg);
	}

	public static final void d(String tags, String msg) {
		if (isDebugVersion)
			Log.d(TAG_LOG + tags, msg);
	}

	public static final void w(String tags, String msg) {
		if (isDebugVersion)
			Log.w(TAG_LOG + tags, msg);
	}

	public static final void e(String tags, String msg) {
		if (isDebugVersion)
			Log.e(TAG_LOG + tags, msg);
	}
	/**
	 * obj must not be null while debugging is on, because its toString is called directly.
	 */
	public static final void printObject(Object obj) {
		if (isDebugVersion)
			Log.e(TAG_LOG + "obj:", obj.toString());
	}
	
	public static final void v(String tags, String msg) {
		if (isDebugVersion)
		    Log.v(TAG_LOG + tags, msg);
	}

}
