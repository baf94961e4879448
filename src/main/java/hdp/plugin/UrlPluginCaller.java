package hdp.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hdp.HdpGet;

import dalvik.system.DexClassLoader;

import hdp.http.DecodeKey;
import hdp.http.HttpClientHelper;
import hdp.http.MyApp;
import hdp.javabean.BuDingData;
import hdp.player.GetUtclive;
import hdp.util.SoMain;
import hdp.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlPluginCaller {

	private static String TAG = "UrlPluginCaller";
	public GetUtclive Utclive;
	private String jar_name;// 用来判断有没有更换过jar包
	String result = "";

	public String geturlbyplugin(Context context, String liveurl) {

		String url = "";
		if (!StringUtils.isEmpty(liveurl) && liveurl.contains("://")) {
			String[] http = liveurl.split("://");
			url = Getdexurl(context, http[0], http[1]);
		}
		return url;
	}

	private HdpGet hdpget = null;
	String res = "";
	String url = "";

	SoMain soMain = null;

	// 通过本地URL解析获取播放地址
	private String Getdexurl(Context context, String soname, String type) {
		String localpath = context.getFilesDir().getAbsolutePath() + "/"
				+ soname + ".jar";
		Log.i(TAG, "load the local url parse jar: " + localpath);
		File file = new File(localpath);
		String s;

		// A missing jar, or a path that resolves outside the files directory, gives "".
		if (!file.exists() || !isInsideDir(context.getFilesDir(), file)) {
			s = "";
		} else {
			try {

				// The cached instance is reused until the jar name changes. The class name comes
				// from the part after the first "p", so "hdp12" becomes "com.hdp.Http12". A name
				// without "p" throws an index exception, which is caught and gives "".
				if (hdpget == null || !soname.equals(jar_name)) {
					DexClassLoader cl = new DexClassLoader(localpath, context
							.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath(), null, context
							.getClassLoader());
					@SuppressWarnings("rawtypes")
					Class libProviderClazz = cl.loadClass("com.hdp.Http"
							+ soname.split("p")[1]);
					hdpget = (HdpGet) libProviderClazz.newInstance();
					jar_name = soname;
				}

				res = hdpget.GetliveSources(context, type, "");

			} catch (Exception e) {
				e.printStackTrace();
				res = "";
			}
			Log.i(TAG, "getdexurl: " + res);
			// Plugin output is URL-decoded, so a failed load decodes "" and returns "".
			s = URLDecoder.decode(res);
		}
		return s;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// Appending the separator stops a sibling such as "/files2/x" from matching the base
			// "/files".
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 通过布丁接口解析播放地址
	 * 
	 * @param live
	 * @return
	 */
	public String budingParseUrl(final String live) {
		// The request runs on a new thread, but join follows at once, so the caller blocks until
		// it finishes. If join is interrupted, result may still hold the previous call's value.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = String.format(CommonCst.budingUrl, "android",
						"hdp", live);
				try {
					result = HttpClientHelper.executeHttpGet(url);
					Gson gon = new Gson();
					BuDingData buDingData = gon.fromJson(result,
							BuDingData.class);
					// Gson returns null for an empty body, and that case gives "".
					result = buDingData != null ? buDingData.video_url : "";
				} catch (IOException e) {
					Log.e("error", Log.getStackTraceString(e));
					result = "";
				}
			}
		});
		thread.start();

		try {
			thread.join();
		} catch (InterruptedException e) {
			Log.e("error", Log.getStackTraceString(e));
		}
		return result;

	}

	/**
	 * Stops the cached plugin and the most recent time-shift helper, whichever exist.
	 */
	public void StopGetinJar() {
		if (hdpget != null) {
			hdpget.StopGet();
		}
		if (Utclive != null) {
			Utclive.stop();
		}
	}

	public String gettimeLive(String live) {
		// Each call replaces Utclive, so StopGetinJar reaches only the latest helper.
		Utclive = new GetUtclive(live);
		return Utclive.get();

	}

	public String getVideoUrl(String url) {
		// For "p2p:" URLs the native helper is created once and given the URL, and its return
		// value is ignored. The input is returned unchanged, or "" if it is null or empty.
		if (url != null && url.startsWith("p2p:")) {
			try {
				if (soMain == null) {
					soMain = SoMain.get(MyApp.getContext());
				}
				soMain.getUrl(url);
			} catch (Exception e) {
				Log.e("error", Log.getStackTraceString(e));
			}
		}
		return TextUtils.isEmpty(url) ? "" : url;
	}

	public String DecodeUrl(String url) {
		// new_jni
		if (url != null) {
			if (!url.contains(":")) {
				url = URLDecoder.decode(DecodeKey.StringFromJni(url,
						"keytag"));
			}

			url = url.trim();
		}

		return url;

	}

	public Map<String, String> getPlayer_headers(String PlayLiveUrl,
			Map<String, String> PHeaders) {
		// Headers are built only when the caller passes null; a map that is passed in is returned
		// as is.
		if (PHeaders == null) {
			HashMap<String, String> headers = new HashMap<String, String>();
			// 增加防盗链参数
			headers.put("User-Mac", "mac_adress");
			headers.put("User-Key", StringUtil.get_livekey());
			headers.put("User-Ver", CommonCst.User_Ver);
			/****
			 * 设置指定频道的referer
			 */
			if (StringUtil.contains(CommonCst.Live_Referer, "|")) {
				String[] Array_Live_Referer = CommonCst.Live_Referer
						.split("\\|");
				for (int i = 0; i < Array_Live_Referer.length; i++) {
					String a_Referer = Array_Live_Referer[i];
					if (StringUtil.contains(a_Referer, "@")) {
						String[] b_Referer = a_Referer.split("@");
						// When several entries match, the last one sets the Referer.
						if (StringUtil.contains(PlayLiveUrl, b_Referer[0])) {
							headers.put("Referer", b_Referer[1]);
						}
					} else if (StringUtil.contains(PlayLiveUrl, a_Referer)) {
						headers.put("Referer", PlayLiveUrl);
					}
				}
			} else if (StringUtil.contains(CommonCst.Live_Referer, "@")) {
				String[] b_Referer = CommonCst.Live_Referer.split("@");
				if (StringUtil.contains(PlayLiveUrl, b_Referer[0])) {
					headers.put("Referer", b_Referer[1]);
				}
			} else {
				if (StringUtil.contains(PlayLiveUrl, CommonCst.Live_Referer)) {
					headers.put("Referer", PlayLiveUrl);
				}
			}
			/*****
			 * 设置频道cookie
			 */
			if (CommonCst.LiveCookie != null && !"-".equals(CommonCst.LiveCookie)) {
				headers.put("Cookie", CommonCst.LiveCookie);
			}
			/*****
			 * 设置Range头文件
			 */
			if (CommonCst.Live_Range != "-"
					&& StringUtil.contains(CommonCst.Live_Range, "|")) {
				String[] Array_Live_Range = CommonCst.Live_Range.split("\\|");
				for (int i = 0; i < Array_Live_Range.length; i++) {
					String a_Range = Array_Live_Range[i];

					if (StringUtil.contains(PlayLiveUrl, a_Range)) {
						headers.put("Range", "bytes=");
						break;
					}

				}

			} else {
				if (StringUtil.contains(PlayLiveUrl, CommonCst.Live_Range)) {
					headers.put("Range", "bytes=");
				}

			}
			PHeaders = headers;

		}
		return PHeaders;

	}
}
