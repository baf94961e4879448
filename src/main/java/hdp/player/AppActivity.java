/*
 * Shows a catalogue of recommended apps fetched as JSON, grouped into titled grids, and lets the
 * user download, install, update, start or uninstall each one. A background thread loads the list
 * and posts it to the UI handler, which builds one GridView and AppAdapter per group. Tapping an
 * app that is not installed starts a download thread. That thread writes the APK into a private
 * folder and reports progress, completion or error through the same handler. Tapping an installed
 * app opens a popup whose buttons act on the item saved in down_update. Per-item download state
 * lives in a concurrent map keyed by group and position; download threads read it and the UI
 * thread writes it.
 */
package hdp.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import mitevik.com.R;

import hdp.adapter.AppAdapter;
import hdp.adapter.LocalAppInfo;
import hdp.http.HttpClientHelper;
import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.javabean.AppInfo;
import hdp.javabean.AppInfo.NetApp;
import hdp.util.FileUtils;
import hdp.util.HdpLog;
import hdp.util.StringUtils;
import hdp.util.ViewHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppActivity extends Activity implements OnClickListener {

	private LinearLayout layout_root;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String Jsonpath = CommonCst.RECOMMEND_APP_URL;
	private AppInfo app_info;
	/**
	 * Kept as a double so apps.size() / numColumns in InitApp divides in floating point before
	 * Math.ceil; with 7 apps that is ceil(1.4) = 2 rows.
	 */
	private double numColumns = 5;
	private final int JSONOVER = 0, JSONERROR = 1, DOWNLOAD_COMPLETED = 5,
			DOWNLOADING = 6, DOWNLOAD_ERROR = 7, DOWNLOAD_QUIT = 8;
	private TextView app_textView;
	/**
	 * Static and replaced in onCreate and onRestart; click handlers read it to find an app's
	 * installed version.
	 */
	public static List<LocalAppInfo> localAppInfos;
	private List<AppAdapter> adapters;
	/**
	 * Download state per item key: "begin" while a download runs, "stop" after a long-press
	 * cancel, or "DOWNLOAD_COMPLETED"/"DOWNLOAD_ERROR" when it ends. It is a concurrent map
	 * because download threads poll it while the UI thread writes.
	 */
	private Map<String, String> map;
	private String savefolder;
	/**
	 * Set in onDestroy; volatile so running download loops see the change at their next loop
	 * check.
	 */
	private volatile boolean Exit = false;
	private List<GridView> gridViews;
	private View layout_up;
	private Button Btn_Del, Btn_Update, Btn_Start;
	private PopupWindow window;
	/**
	 * Item of the last tapped installed app; the popup's update, start and uninstall buttons act
	 * on it.
	 */
	private DowningItem down_update;

	/**
	 * Created as a field on the main thread, so messages from the JSON and download threads are
	 * handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取app信息并初始化
			case JSONOVER:
				// 隐藏提示
				app_textView.setVisibility(View.GONE);
				InitApp((AppInfo) msg.obj);
				break;
			// 无法获取信息
			case JSONERROR:
				app_textView.setText(R.string.app_jsonerror_tv);
				Toast.makeText(AppActivity.this, R.string.app_jsonerror,
						Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_COMPLETED:
				DowningItem item_com = (DowningItem) msg.obj;
				// Opens the installer on the finished APK, then marks the key as done so a later
				// tap starts a new download instead of showing the busy toast.
				Install(savefolder, item_com.app.name);
				map.put(item_com.key, "DOWNLOAD_COMPLETED");
				// 下载完成
				item_com.tv.setText(item_com.app.name);
				break;
			case DOWNLOADING:
				DowningItem item = (DowningItem) msg.obj;
				// After a cancel, progress messages still queued from the download thread are
				// ignored so they don't overwrite the restored name.
				if (!map.get(item.key).equals("stop")) {
					item.tv.setText(getResources().getString(R.string.app_load)
							+ msg.arg1 + "%");
				}
				break;
			case DOWNLOAD_ERROR:
				DowningItem item_error = (DowningItem) msg.obj;
				item_error.tv.setText(item_error.app.name);
				item_error.Clean(AppActivity.this);
				map.put(item_error.key, "DOWNLOAD_ERROR");
				Toast.makeText(
						AppActivity.this,
						item_error.app.name
								+ getResources().getString(
										R.string.app_load_error),
						Toast.LENGTH_LONG).show();
				break;
			case DOWNLOAD_QUIT:
				// Sent by the long-press handler, not the download thread; the thread sees "stop"
				// in map and leaves its loop after its current write.
				DowningItem item_quit = (DowningItem) msg.obj;
				item_quit.tv.setText(item_quit.app.name);
				item_quit.Clean(AppActivity.this);
				Toast.makeText(
						AppActivity.this,
						item_quit.app.name
								+ getResources().getString(
										R.string.app_load_quit),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = this.getLayoutInflater().inflate(R.layout.appinfo, null);
		ViewHelper.get(this).addView(v, this.getClass().getSimpleName());
		setContentView(v);
		app_textView = (TextView) findViewById(R.id.app_json_tv);
		layout_root = (LinearLayout) findViewById(R.id.LinearLayout_app);
		// The popup content is inflated once and reused; its three buttons route to onClick.
		layout_up = getLayoutInflater().inflate(R.layout.appup, null);
		Btn_Update = (Button) layout_up.findViewById(R.id.app_up_update);
		Btn_Start = (Button) layout_up.findViewById(R.id.app_up_start);
		Btn_Del = (Button) layout_up.findViewById(R.id.app_up_del);
		Btn_Update.setOnClickListener(this);
		Btn_Start.setOnClickListener(this);
		Btn_Del.setOnClickListener(this);
		localAppInfos = MyApp.getAppInfo(this);
		// Private app directory where APKs are saved; getDir creates it if it is absent.
		savefolder = this.getDir("Net_App", MODE_PRIVATE).getAbsolutePath();
		map = new ConcurrentHashMap<String, String>();
		gridViews = new ArrayList<GridView>();
		adapters = new ArrayList<AppAdapter>();
		window = new PopupWindow(layout_up, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		// Starts the list fetch in the background; the grids are built only when the handler
		// receives JSONOVER.
		InitData();
		InitImageLoad();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads installed packages on return, for example from the installer or uninstaller, and
		// notifies every adapter so the grids redraw.
		localAppInfos = MyApp.getAppInfo(this);
		for (AppAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}

	}

	private void InitData() {
		// The network fetch and JSON parse run off the UI thread; any exception, including a
		// malformed response, becomes JSONERROR.
		new Thread() {
			public void run() {
				try {
					Gson gson = new Gson();
					app_info = gson.fromJson(
							HttpClientHelper.sendGet(Jsonpath), AppInfo.class);
					Message msg = new Message();
					msg.what = app_info == null ? JSONERROR : JSONOVER; // sendGet gives null when the list can't be had
					msg.obj = app_info;
					handler.sendMessage(msg);
				} catch (Exception e) {
					HdpLog.e("caca", e.toString());
					handler.sendEmptyMessage(JSONERROR);
				}
			}
		}.start();
	}

	private void InitImageLoad() {
		// One stub image serves while loading, for an empty URI and on failure; images are cached
		// in memory and on disk and drawn with corners of radius 25.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load)
				.showImageForEmptyUri(R.drawable.load)
				.showImageOnFail(R.drawable.load).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(25)).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	private void InitApp(AppInfo app_info) {
		// Each group becomes a vertical block of a title and a grid, added to layout_root in list
		// order.
		int count = app_info.apps.size();
		for (int i = 0; i < count; i++) {
			AppInfo.AppItem appItem = app_info.apps.get(i);
			final ArrayList<NetApp> apps = appItem.itemapps;
			String item_name = appItem.item;
			// 单个主题的布局
			LinearLayout layout_appitem = new LinearLayout(this);
			layout_appitem.setOrientation(LinearLayout.VERTICAL);
			// 放置名称
			TextView tv = new TextView(this);
			tv.setText(item_name);
			tv.setTextSize(getResources().getDimension(R.dimen.app_name));
			tv.setTextColor(Color.WHITE);
			tv.setPadding(0, 0, 0, 40);
			layout_appitem.addView(tv);
			// 放置app
			final GridView gridView = new GridView(this);
			gridViews.add(gridView);
			gridView.setNumColumns((int) numColumns);
			gridView.setVerticalSpacing(30);
			gridView.setHorizontalSpacing(30);
			gridView.setVerticalScrollBarEnabled(false);

			final AppAdapter adapter = new AppAdapter(this, apps, imageLoader,
					options);
			adapters.add(adapter);
			gridView.setAdapter(adapter);
			final int grid = i;
			gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// The key joins the 1-based group number and the position as text, so group 0,
					// position 3 gives "13".
					final String key = (grid + 1) + "" + position;
					final NetApp app = apps.get(position);
					// The second child of the cell's layout is the TextView that download messages
					// write to.
					LinearLayout layout = (LinearLayout) gridView
							.getChildAt(position);
					TextView tv_version = (TextView) layout.getChildAt(1);
					final DowningItem downitem = new DowningItem(key, app,
							tv_version);
					// Only a running download is cancelled; otherwise the long press does nothing
					// but is still consumed by returning true.
					if (!StringUtils.isEmpty(map.get(downitem.key))
							&& map.get(downitem.key).equals("begin")) {
						map.put(key, "stop");
						Message msg = new Message();
						msg.what = DOWNLOAD_QUIT;
						msg.obj = downitem;
						handler.sendMessage(msg);
					}
					return true;
				}
			});

			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					final NetApp app = apps.get(position);
					final String key = (grid + 1) + "" + position;
					// Yields the installed version name, or the string "null" when the package
					// isn't installed.
					final String version = IsInstall(localAppInfos,
							app.packagename);
					LinearLayout layout = (LinearLayout) gridView
							.getChildAt(position);
					TextView tv_version = (TextView) layout.getChildAt(1);
					final DowningItem downitem = new DowningItem(key, app,
							tv_version);
					// 是否已经安装过
					if (!version.equals("null")) {
						down_update = downitem;
						// 版本比较
						if (CompareVer(version, app.version)) {
							// 本地版本较低，更新
							Btn_Update.setVisibility(View.VISIBLE);

						} else {
							// 不用更新
							Btn_Update.setVisibility(View.GONE);
						}
						window.setFocusable(true);
						// The popup opens under the tapped cell, shifted right by app_pop and up
						// by 210 pixels.
						window.showAsDropDown(
								gridView.getChildAt(position),
								(int) getResources().getDimension(
										R.dimen.app_pop), -210);
					} else {
						// 下载
						if (!StringUtils.isEmpty(map.get(downitem.key))
								&& map.get(downitem.key).equals("begin")) {
							Toast.makeText(
									AppActivity.this,
									downitem.app.name
											+ getResources()
													.getString(
															R.string.app_isdownloading),
									Toast.LENGTH_SHORT).show();
						} else {
							DownLoadApp(downitem);
						}
					}
				}

			});
			HdpLog.e("size", Math.ceil(apps.size() / numColumns) + "");
			// 计算gridView高度
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (3.0 * Math.ceil(apps
							.size() / numColumns) * getResources().getDimension(
							R.dimen.app_item_h)));
			layout_appitem.addView(gridView, params);
			layout_root.addView(layout_appitem);
		}
	}

	// 检查是否安装
	private String IsInstall(List<LocalAppInfo> infos, String packagename) {
		// Linear scan by package name; the first match wins.
		for (LocalAppInfo info : infos) {
			if (info.packageName.equals(packagename)) {
				return info.versionName;
			}
		}
		return "null";

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any popup button closes the popup before acting.
		if (window.isShowing()) {
			window.dismiss();
		}
		switch (id) {
		// 更新
		case R.id.app_up_update:
			DownLoadApp(down_update);
			break;
		// 启动
		case R.id.app_up_start:
			StartApp(down_update.app.packagename);
			break;
		// 卸载
		case R.id.app_up_del:
			Uninstall(down_update.app.packagename);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops download loops at their next check, then passes the download folder to
		// FileUtils.deleteFolderFile.
		Exit = true;
		FileUtils.deleteFolderFile(savefolder, false);
		if (window.isShowing()) {
			window.dismiss();
		}
	}

	/**
	 * 内部类：记录正在下载的Item
	 */
	private class DowningItem {
		private String key;
		private NetApp app;
		private TextView tv;

		public DowningItem(String key, NetApp app, TextView tv) {
			this.key = key;
			this.app = app;
			this.tv = tv;
		}

		// 清除下载了一半的东西
		private void Clean(Context context) {
			File file;
			try {
				file = getApkFile(savefolder, this.app.name);
			} catch (IOException e) {
				HdpLog.e("error", e.getMessage());
				return;
			}
			if (file.exists()) {
				file.delete();
			}
		}

	}

	// 卸载
	private void Uninstall(String packagename) {
		// ACTION_DELETE with a package: URI opens the system uninstall prompt; the list is
		// reloaded in onRestart when the user comes back.
		Intent i = new Intent();
		Uri uri = Uri.parse("package:" + packagename);
		i.setAction(Intent.ACTION_DELETE);
		i.setData(uri);
		startActivity(i);
	}

	// 启动apk
	private void StartApp(String packagename) {
		Intent mIntent = getPackageManager().getLaunchIntentForPackage(
				packagename);
		if (mIntent == null) {// 没有可启动的界面
			return;
		}
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
	}

	// 安装app
	private void Install(String savefolder, String appname) {
		File apk;
		try {
			apk = getApkFile(savefolder, appname);
		} catch (IOException e) {
			HdpLog.e("error", e.getMessage());
			return;
		}
		// The package-archive MIME type makes the intent open the system package installer on the
		// saved file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 获取下载目录中的apk文件
	private File getApkFile(String folder, String appname) throws IOException {
		// Both paths are made canonical so that ".." or separators in appname can't point outside
		// the folder; "../x", for example, resolves beyond base and throws IOException.
		File base = new File(folder).getCanonicalFile();
		File file = new File(base, appname + ".apk").getCanonicalFile();
		if (!file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid app name: " + appname);
		}
		return file;
	}

	// 版本比较
	private boolean CompareVer(String local, String net) {

		// Returns true when net is newer than local. Segments are compared left to right and the
		// first difference decides. If all shared segments match, the longer version wins: "1.2"
		// vs "1.2.1" gives true, "1.10" vs "1.9" gives false, and equal versions give false.
		boolean res = false;

		String[] l = local.split("\\.");

		String[] n = net.split("\\.");

		int n_len = n.length;

		int l_len = l.length;

		int len = n_len > l_len ? l_len : n_len;

		res = n_len > l_len;// 前面各段相同时段数多的较新

		for (int i = 0; i < len; i++) {

			// 只比较每段开头的数字，如 "2-beta" 为 2
			int local_v = Integer.parseInt(("0" + l[i]).replaceAll("\\D.*", ""));

			int net_v = Integer.parseInt(("0" + n[i]).replaceAll("\\D.*", ""));

			if (local_v < net_v) {

				res = true;

				break;

			} else if (local_v > net_v) {

				res = false;

				break;

			}

		}

		return res;

	}

	// 下载app
	private void DownLoadApp(final DowningItem downing) {

		// Set to "begin" on the UI thread before the thread starts, so the busy check in
		// onItemClick sees it at once.
		map.put(downing.key, "begin");

		downing.tv
				.setText(getResources().getString(R.string.app_load) + "...");

		new Thread() {

			public void run() {
				try {
					URL url = new URL(downing.app.downloadurl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// This is -1 when the server sends no length; progress then stays 0.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File ApkFile = getApkFile(savefolder, downing.app.name);
					if (ApkFile.exists()) {
						ApkFile.delete();
					}
					// 保存文件
					FileOutputStream fos = new FileOutputStream(ApkFile);
					// A chmod failure is only logged; the download continues.
					try {
						// 安装程序只需读取
						Runtime.getRuntime().exec(new String[] { "chmod", "644", ApkFile.getAbsolutePath() });
					} catch (IOException e) {
						HdpLog.e("error", e.getMessage());
					}
					int count = 0;
					byte buf[] = new byte[1024];
					// Each pass reads up to 1024 bytes, posts progress first, then either ends at
					// end of stream or writes the bytes. With 2500 of 10000 bytes read, progress
					// is 2500 / 10000 × 100 = 25.
					do {
						int numread = is.read(buf);
						count += numread > 0 ? numread : 0;
						int progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						Message msg = new Message();
						msg.obj = downing;
						msg.what = DOWNLOADING;
						msg.arg1 = progress;
						handler.sendMessage(msg);
						// read returns -1 at end of stream; completion is posted only here, so a
						// cancel or Exit leaves the loop without installing.
						if (numread <= 0) {
							// 下载完成通知安装
							HdpLog.e("send", "DOWNLOAD_COMPLETED");
							Message message = new Message();
							message.obj = downing;
							message.what = DOWNLOAD_COMPLETED;
							handler.sendMessage(message);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!Exit
							&& !map.get(downing.key).equals("stop"));

					// Reached after completion, a cancel or Exit.
					fos.close();
					is.close();
					buf = null;
				} catch (Exception e) {
					// Any failure, from a bad URL to an invalid app name, reports DOWNLOAD_ERROR,
					// and the handler then deletes the partial file.
					HdpLog.e("send", "DOWNLOAD_ERROR--" + e.toString());
					Message message = new Message();
					message.obj = downing;
					message.what = DOWNLOAD_ERROR;
					handler.sendMessage(message);
				}
			}

		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics library records each period the
		// screen is visible.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

}
