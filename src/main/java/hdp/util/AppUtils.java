/*
 * Static helpers: a debounce for repeated clicks, a manifest meta-data lookup through MyApp's
 * context, and a lookup of an installed package's version in a LocalAppInfo list.
 */
package hdp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import hdp.adapter.LocalAppInfo;
import hdp.http.MyApp;

import java.util.List;

public class AppUtils {
	private static final long FAST_CLICK_TIME = 500;
	/**
	 * -1 means no accepted call has been recorded yet.
	 */
	private static long lastClickTime = -1;

	// 500 毫秒内再次调用时为 true
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		// True only within 500 ms of the last accepted call. A rejected call does not move
		// lastClickTime, so calls at 1000, 1300 and 1600 ms return false, true and false.
		if (lastClickTime >= 0 && time >= lastClickTime
				&& time - lastClickTime < FAST_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String getMetaDataValue(String key) {
		return getMetaDataValue(key, null);
	}

	// 读取 AndroidManifest.xml 中 application 的 meta-data
	public static String getMetaDataValue(String key, String def) {
		try {
			Context context = MyApp.getContext();
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				if (value != null) {
					// The value is returned through toString, so numeric or boolean meta-data
					// comes back as text.
					return value.toString();
				}
			}
		} catch (Exception e) {
			// Any failure, such as a null context before MyApp.onCreate, is logged and def is
			// returned.
			HdpLog.e("AppUtils", e.getMessage());
		}
		return def;
	}

	// 已安装时返回版本名，否则返回 "null"
	public static String IsInstall(List<LocalAppInfo> infos, String packagename) {
		if (infos != null && packagename != null) {
			for (LocalAppInfo info : infos) {
				if (packagename.equals(info.packageName)) {
					return info.versionName;
				}
			}
		}
		// Callers must compare against the literal string "null". A matching package whose
		// versionName is null returns a real null instead.
		return "null";
	}
}
