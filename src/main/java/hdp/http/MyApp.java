/*
 * Application subclass that captures the application context in onCreate and then acts as a static
 * hub for the whole process. It holds global flags and update strings shared between screens,
 * getters and setters that forward to Config or to the settingSPF preferences, and small HTTP,
 * file and parsing helpers. The preference and file helpers read mContext, so they need onCreate
 * to have run first. The network helpers block the calling thread, so they should run on a worker
 * such as HttpWorkTask's.
 */
package hdp.http;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import hdp.adapter.LocalAppInfo;
import hdp.plugin.CommonCst;
import hdp.util.Config;
import hdp.util.LiveDataHelper;
import hdp.util.WkUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyApp extends Application {
	/**
	 * Null until onCreate assigns it.
	 */
	public static Context mContext;
	public static LiveDataHelper dataHelper;

	// 最近看过的频道号，数字键0返回上一个
	public static ArrayList<Integer> backnumlist = new ArrayList<Integer>();
	public static boolean AUTO_CHANGE_ENCODE_MODEL = true;
	public static boolean AutoLive = false;
	/**
	 * Computed once at class load by lowercasing manufacturer plus model, so a manufacturer
	 * reported as GIMI gives true.
	 */
	public static boolean IsGiMiDevice = (Build.MANUFACTURER + Build.MODEL).toLowerCase().contains("gimi");
	public static ImageView bgImg;
	/**
	 * Decode-mode labels, in the order AUTO, HARD, SOFT.
	 */
	public static String[] jiemaContent = { "AUTO", "HARD", "SOFT" };

	// 更新信息
	public static String UpdateApk = "";
	public static String ExitPicUrl = "";
	public static String ExitPicMd5 = "";
	public static String ExitPicaddr = "";
	public static String Picaddr = "";
	public static String TuMd5 = "";
	public static String SHowTxt = "";
	public static String SHowTxt_b = "";
	public static long SHowTime = 0;

	// 退出图片下载的应用
	public static String appname = "";
	public static String app_save_adress = "";
	public static HashMap<String, String> aCache = new HashMap<String, String>();

	// 绑定
	public static String BangDingCode = "http://www.tvportal.example/mylive/bangding.php?uuid=%s&model=%s";
	public static String BangCheck = "http://www.tvportal.example/mylive/bangcheck.php?uuid=%s";
	public static String JieBang = "http://www.tvportal.example/mylive/jiebang.php?uuid=%s&code=%s";

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context lives as long as the process, so holding it in a static field
		// keeps no activity alive.
		mContext = getApplicationContext();
		dataHelper = LiveDataHelper.getInstance(this);
	}

	public static Context getContext() {
		return mContext;
	}

	private static Config config() {
		return Config.getConfig();
	}

	// Config 没有的设置，存放在同一个设置文件
	private static SharedPreferences sp() {
		// A fresh lookup on every call. Every setter writes with commit, which saves synchronously
		// on the calling thread.
		return mContext.getSharedPreferences("settingSPF", Context.MODE_PRIVATE);
	}

	public static boolean getIsfirst() {
		// Defaults to true, so a new install reads as first run until setIsfirst(false) is called.
		return sp().getBoolean("isfirst", true);
	}

	public static void setIsfirst(boolean isfirst) {
		sp().edit().putBoolean("isfirst", isfirst).commit();
	}

	public static int getChannelSourceIndex() {
		// Defaults to 0, the first source.
		return sp().getInt("ChannelSourceIndex", 0);
	}

	public static void setChannelSourceIndex(int index) {
		sp().edit().putInt("ChannelSourceIndex", index).commit();
	}

	public static String getChannelInfoUrl() {
		// Falls back to CommonCst.CHANNEL_DOWNLOAD_URL until a URL has been stored.
		return sp().getString("channelInfoUrl", CommonCst.CHANNEL_DOWNLOAD_URL);
	}

	public static void setChannelInfoUrl(String url) {
		sp().edit().putString("channelInfoUrl", url).commit();
	}

	public static long getDptvtime() {
		// -1 means that no time has been stored yet.
		return sp().getLong("dptvTime", -1);
	}

	public static void setDptvtime(long time) {
		sp().edit().putLong("dptvTime", time).commit();
	}

	public static int getTimeout(boolean p2p) {
		return config().getTimeout(p2p);
	}

	public static void setTimeout(int timeout, boolean p2p) {
		config().setTimeout(timeout, p2p);
	}

	public static String getTvScale() {
		return config().getTvScale();
	}

	public static void setTvScale(String scale) {
		config().setTvScale(scale);
	}

	public static String getJiemaType() {
		return config().getJiemaType();
	}

	public static void setJiemaType(String type) {
		config().setJiemaType(type);
	}

	public static String getPassWord(int where) {
		return config().getPassWord(where);
	}

	public static void setPassWord(int where, String pass) {
		config().setPassWord(where, pass, true);
	}

	public static String getTvSize() {
		return config().getTvSize();
	}

	public static void setTvSize(String size) {
		config().setTvSize(size);
	}

	public static String GetUUID() {
		return config().GetUUID();
	}

	public static void SetUUID(String uuid) {
		config().SetUUID(uuid);
	}

	public static boolean getVolSet() {
		return config().getVolSet();
	}

	public static void setVolSet(boolean volSet) {
		config().setVolSet(volSet);
	}

	public static String getgimiuser() {
		return config().getgimiuser();
	}

	public static void setgimiuser(String user) {
		config().setgimiuser(user);
	}

	public static String getgimiuid() {
		return config().getgimiuid();
	}

	public static void setgimiuid(String uid) {
		config().setgimiuid(uid);
	}

	public static String getgimicode() {
		return config().getgimicode();
	}

	public static void setgimicode(String code) {
		config().setgimicode(code);
	}

	public static boolean getTurn() {
		return config().getTurn();
	}

	public static void setTurn(boolean turn) {
		config().setTurn(turn);
	}

	public static long getMytvtime() {
		return config().getMytvtime();
	}

	public static void setMytvtime(long time) {
		config().setMytvtime(time);
	}

	public static void setMychannelInfo(String tid, int vid) {
		config().setMychannelInfo(tid, vid);
	}

	public static int getMychannelInfovid() {
		return config().getMychannelInfovid();
	}

	public static String getMychannelInfotid() {
		return config().getMychannelInfotid();
	}

	public static String getmacAddress() {
		return config().getmacAddress();
	}

	public static boolean getVitamioStatic() {
		return config().getVitamioStatic();
	}

	public static void setVitamioStatic(boolean ok) {
		config().setVitamioStatic(ok);
	}

	public static boolean getShowLast() {
		return config().getShowLast();
	}

	public static void setShowLast(boolean show) {
		config().setShowLast(show);
	}

	public static boolean getAutoLive() {
		return config().getAutoLive();
	}

	public static void setAutoLive(boolean autoLive) {
		config().setAutoLive(autoLive);
	}

	public static String getTumd5() {
		return config().getTumd5();
	}

	public static void setTumd5(String md5) {
		config().setTumd5(md5);
	}

	public static String getExitPicmd5() {
		return config().getExitPicmd5();
	}

	public static void setExitPicmd5(String md5) {
		config().setExitPicmd5(md5);
	}

	public static String getLiveArea() {
		return config().getLiveArea();
	}

	public static void setLiveArea(String area) {
		config().setLiveArea(area);
	}

	public static void ClearPre() {
		config().ClearPre();
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies in 4 KB chunks until read stops returning data, then closes the stream. The whole
		// body is held in memory.
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}

	public static String executeHttpGet(String url, boolean followRedirects, boolean useCaches) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(followRedirects);
		// Caching is controlled by the caller; the timeouts are fixed at ten seconds each.
		conn.setUseCaches(useCaches);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Only 200 counts as success. A 404, or a 302 when followRedirects is false, throws an
		// IOException with the URL and the code.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + ": " + conn.getResponseCode());
		}
		return new String(read(conn.getInputStream()), "UTF-8");
	}

	// 失败时返回 null
	public static String curl(String url) {
		try {
			// Follows redirects, disables caches and returns null on any exception, the same as
			// HttpClientHelper.sendGet.
			return executeHttpGet(url, true, false);
		} catch (Exception e) {
			return null;
		}
	}

	// 取两个标记之间的文字
	public static String vst_jq(String text, String begin, String end) {
		// Returns the text after the first begin marker up to the next end marker after it;
		// vst_jq("a[b]c", "[", "]") gives "b". A missing begin gives an empty string, and a
		// missing end returns everything after begin.
		int b = text.indexOf(begin);
		if (b < 0) {
			return "";
		}
		b += begin.length();
		int e = text.indexOf(end, b);
		return e < 0 ? text.substring(b) : text.substring(b, e);
	}

	public static boolean is_str(String text, String part) {
		// Null text gives false instead of throwing.
		return text != null && text.contains(part);
	}

	// 每行 "名称,地址"，缺一项的行跳过
	public static ArrayList<String[]> parseTxt(File file) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The split is at the first comma only, so the line "A, b,c" gives name "A" and
				// address "b,c". Both parts are trimmed. An IOException throws away any lines
				// already parsed and returns null.
				int i = line.indexOf(',');
				if (i < 0) {
					continue;
				}
				String name = line.substring(0, i).trim();
				String url = line.substring(i + 1).trim();
				if (name.length() > 0 && url.length() > 0) {
					list.add(new String[] { name, url });
				}
			}
			reader.close();
		} catch (IOException e) {
			return null;
		}
		return list;
	}

	public static String readJson(File file) throws IOException {
		// Reads the whole file as UTF-8 and trims surrounding whitespace; read closes the stream.
		return new String(read(new FileInputStream(file)), "UTF-8").trim();
	}

	// 下载频道列表到 files/mitevik_tv.txt
	public static void saveMitevikTvFile(String url, boolean overwrite) throws IOException {
		File file = new File(mContext.getFilesDir(), "mitevik_tv.txt");
		// Without overwrite, an existing file is kept and nothing is downloaded.
		if (!overwrite && file.exists()) {
			return;
		}
		// The download goes to a temporary file and is then renamed into place, so a failed
		// download never replaces the list. WkUtil.Download deletes the partial temporary file on
		// failure, and a failed rename throws.
		File tmp = new File(mContext.getFilesDir(), "mitevik_tv.tmp");
		WkUtil.Download(tmp.getPath(), url);
		if (!tmp.renameTo(file)) {
			throw new IOException("rename " + tmp);
		}
	}

	public static void getWifiMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// If there is no WifiManager or the MAC is null, the stored address is left unchanged.
		String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
		if (mac != null) {
			config().setmacAddress(mac);
		}
	}

	public static List<LocalAppInfo> getAppInfo(Context context) {
		List<LocalAppInfo> apps = new ArrayList<LocalAppInfo>();
		// Flag 0 asks for no extra package details; only the name and version are copied.
		for (PackageInfo pi : context.getPackageManager().getInstalledPackages(0)) {
			LocalAppInfo info = new LocalAppInfo();
			info.packageName = pi.packageName;
			info.versionName = pi.versionName;
			apps.add(info);
		}
		return apps;
	}

	// mytv.txt 导入后删除
	public static void MyTVFileDel() {
		// The file is looked up in the root of external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "mytv.txt");
		// Deletes only when the file's modification time matches the time stored by setMytvtime,
		// so a mytv.txt edited after import is kept.
		if (file.exists() && file.lastModified() == getMytvtime()) {
			file.delete();
		}
	}
}
