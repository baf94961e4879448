/*
 * Runs the app's launch screen as a chain of handler messages on the main thread and background
 * threads. It resolves the channel-list URL and waits for a network. It then downloads an update
 * description that supplies the new version, plugins, a recommended app and splash images, and
 * offers an APK update or downloads plugins. After that, CHECK_CHANNEL starts a worker that saves
 * the channel list and imports it into the database, CHECKUID may fetch user data, and FINISH_THIS
 * opens the player activity that fits the decoding mode. Workers post message codes to handler
 * instead of touching views, and values pass between threads through fields such as plugins,
 * progress and checkUpdateFlag and through static MyApp settings.
 */
package hdp.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import mitevik.com.R;

import hdp.adapter.LocalAppInfo;
import hdp.http.AppManager;
import hdp.http.DecodeKey;
import hdp.http.HttpClientHelper;
import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.http.NetWorkHelper;
import hdp.javabean.AppInfo;
import hdp.javabean.BangDataInfo;
import hdp.javabean.LiveChannelInfo;
import hdp.javabean.LiveDataInfo;
import hdp.javabean.LiveTypeInfo;
import hdp.javabean.UpdateInfo;
import hdp.util.AppUtils;
import hdp.util.HdpLog;
import hdp.util.LiveDataHelper;
import hdp.util.StringUtils;
import hdp.util.ViewHelper;
import hdp.util.WkUtil;
import hdp.widget.DownProgressDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.mortbay.ijetty.log.AndroidLog;

// 启动界面
public class StartActivity extends Activity {
    /**
     * Message codes switched on by handler. A code used as a case label must differ from every
     * other case label in that switch, or the class will not compile.
     */
    private final static int FINISH_THIS = 0;
    private final static int UPDATE = 5;
    private static final int INIT_ERROR = 17;
    private static final int CHECKUID = 7;
    private static final int RECOMMEND_APP = 8;
    private static final int CHECK_UP_ERROE = 18;
    private static final int CHANGE_CEHCK_UPDATE_FLAG = 9;
    private static final int STARTLOAD_TV_UPDATE = 12;// 正在检查数据更新
    private static final int STARTLOAD_TV_GETLISTUPDATE = 14;
    private static final int STARTLOAD_TV_GETLISTFAIL = 15;
    private static final int STARTLOAD_TV_COMPLETE = 16;
    private static final int CHECK_CHANNEL = 20;
    private static final String TAG = "StartActivity";
    // 更新下载相关
    private final int UPDATE_DOWNLOADING = 2;
    private final int UPDATE_DOWNLOAD_ERROR = 3;
    private final int UPDATE_DOWNLOAD_COMPLETED = 4;
    private final int UPDATE_DOWNLOAD_NO_PACKAGE = 10;
    /**
     * Posted after the update check, or when the user skips a failed update. It leads to the
     * plugin download, which ends with CHECK_CHANNEL.
     */
    private final static int CHECK_PLUG = 1;
    private final static int CHECK = 1;
    /**
     * Posted by the import worker only when the first run fails. handler turns it into the orange
     * failure text on the status line.
     */
    private final static int FIRSTGETLISTCATCH = 6;
    /**
     * handler answers SIGN_IN_F with a dialog: its confirm button leaves the screen open and its
     * exit button finishes it.
     */
    private final static int SIGN_IN_F = 21;
    private final static int SIGN_IN_SAVE = 22;

    /**
     * Rebuilt each time Dialog_DownApp runs, and used only for the recommended-app icon.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private static final int REQUEST_CODE = 100;
    public TextView Tv_Version;
    public TextView start_load_tv;
    /**
     * Update-description URL, filled from DecodeKey.GetList in CheckData and fetched by the
     * CheckUpdate thread.
     */
    private String apkInfoUrl = "";
    /**
     * Channel-list URL. It comes from the last line of the channelInfoUrl.txt asset or, failing
     * that, the stored setting. CheckData then replaces it with the result of
     * DecodeKey.StringFromJni before the import worker hands it to MyApp.saveMitevikTvFile.
     */
    private String channelInfoUrl = "";
    private String channelTag = "";
    private String zip_url = "";
    /**
     * Installed version code, set by getCurVersion before the update check compares it with the
     * server's verCode.
     */
    private int curVersionCode;
    /**
     * The server's version name, shown as the message of the update dialog.
     */
    private String newVersion;
    private int newVersionCode;
    /**
     * Set by the download thread just before it writes update.apk. downloadCompleted reads it to
     * build the installer URI, so it is only valid after a download has started.
     */
    private String savefolder;
    /**
     * Path of the splash image. GetImages("start") writes the same files/start.jpg, and init reads
     * it on later launches.
     */
    private String StartTuPath = null;
    /**
     * Province lookup. On the first run the import worker reads the "province" field of the JSON
     * reply and stores it as the live area.
     */
    private final String sinaProvinceUrl = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
    private ProgressDialog updateProgressDialog;

    /**
     * Package name of the recommended app, checked against the installed apps to decide whether to
     * offer it.
     */
    private String recommendAppPackageName = "";
    /**
     * Set under the private Net_App directory before RECOMMEND_APP is posted, so the dialog's
     * download button has a target path when the user presses it.
     */
    private String recommendAppSavePath = "";
    /**
     * Delay in milliseconds before FINISH_THIS whenever delayForAd is still true.
     */
    private long delayedTime = 2000;
    /**
     * Volatile because the main thread writes it (dialog buttons, CHANGE_CEHCK_UPDATE_FLAG) while
     * the CheckUpdate thread polls it every 500 ms. Setting it true releases that thread. Nothing
     * sets it back to false.
     */
    private volatile boolean checkUpdateFlag = false;
    /**
     * Set by the update thread when it shows the recommended-app dialog. onResume then schedules
     * the release of the waiting check, so coming back from the installer also lets startup go on.
     */
    private boolean pauseForRecommendApp = false;
    /**
     * Starts true. CHECK_CHANNEL sets it false on both branches before it starts the import
     * worker, so FINISH_THIS sends from that worker and from runnable_get go out at once.
     */
    private boolean delayForAd = true;
    /**
     * Written by the update thread and read by CHECK_PLUG. It stays null if the check failed
     * before assigning it, and then handler skips straight to CHECK_CHANNEL.
     */
    private ArrayList<UpdateInfo.Plugin> plugins = null;
    /**
     * Lets FINISH_THIS launch the player at most once. The first FINISH_THIS sets it, and so does
     * the back key, so a delayed FINISH_THIS that arrives after back does nothing.
     */
    private boolean quit = false;
    /**
     * Non-null only while the receiver is registered. The receiver clears it after unregistering
     * itself, so onDestroy only unregisters a receiver that is still registered.
     */
    private ConnectionChangeReceiver connectionReceiver = null;

    // 当前是否正在下载 SO 包
    public boolean isSoDownloading = false;

    /**
     * Set once in the static initializer to a dpplayserver directory under the external storage
     * root.
     */
    public static final File _MITEVIK_SERVER_DIR;
    public static final String __CONTEXTS_DIR = "contexts";
    public static final String __ETC_DIR = "etc";
    public static final String __WEBAPP_DIR = "webapps";
    public static final String __TMP_DIR = "tmp";
    /**
     * Static flags that CheckData resets to false each time it resolves a channel URL.
     */
    public static boolean Pw1 = false;
    public static boolean Pw2 = false;
    public static boolean Pw3 = false;

    static {
        // Runs once when the class loads. It turns off Jetty XML validation, names the Android log
        // class for Jetty, and installs AndroidLog as Jetty's logger, all before any Jetty code in
        // the process can read these settings.
        Log.i("dpplayserver", "static __HDPServer_DIR");
        _MITEVIK_SERVER_DIR = new File(Environment.getExternalStorageDirectory(), "dpplayserver");
        System.setProperty("org.eclipse.jetty.xml.XmlParser.Validating", "false");
        System.setProperty("org.eclipse.jetty.util.log.class", "org.mortbay.ijetty.AndroidLog");
        org.eclipse.jetty.util.log.Log.setLog(new AndroidLog());
    }

    public View root;
    /**
     * Three-thread pool created in onCreate. Plugin downloads are the only tasks submitted to it,
     * and onDestroy shuts it down.
     */
    ExecutorService executorService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        executorService = Executors.newFixedThreadPool(3);
        DecodeKey.getInstance().checkInvoker(StartActivity.this);
        AppManager.getAppManager().addActivity(this);
        // init must come before CheckData, because the steps CheckData starts post STARTLOAD
        // messages whose handler cases write to start_load_tv, which init finds in the layout.
        init();
        CheckData();
    }

    private void init() {
        LayoutInflater inflater = getLayoutInflater();
        root = inflater.inflate(R.layout.startbackg, null);
        Tv_Version = (TextView) root.findViewById(R.id.banben);
        start_load_tv = (TextView) root.findViewById(R.id.start_load_tv);
        Tv_Version.setText("当前版本:" + getVersionName());
        StartTuPath = getFilesDir() + "/start.jpg";
        // The downloaded splash replaces the layout background only after the first run, only when
        // start.jpg exists, and never when MyApp.IsGiMiDevice is set.
        if (!MyApp.getIsfirst()) {
            if (new File(StartTuPath).exists()) {
                if (!MyApp.IsGiMiDevice) {
                    root.setBackgroundDrawable(Drawable.createFromPath(StartTuPath));
                }
            }
        }
        setContentView(root);

        ViewHelper.get(this).addView(root, getClass().getSimpleName());
    }

    // 版本
    private String getVersionName() {
        // Label returned when the package lookup throws, so the version line always shows some
        // text.
        String VersionName = "获取失败";
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            VersionName = pi.versionName;
        } catch (Exception e) {
        }
        return VersionName;
    }

    // 获取当前版本号
    private void getCurVersion() {
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            curVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With 999 as the fallback, an update is offered only if the server's verCode is above
            // 999. For example, a server verCode of 120 gives no prompt.
            curVersionCode = 999;
            HdpLog.e(TAG, e.getMessage());
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            long begin = System.currentTimeMillis();
            switch (msg.what) {
                case CHECK_PLUG: {
                    // plugins is null when the update check threw before assigning it, and the
                    // chain then moves straight on to the channel import.
                    if (plugins != null) {
                        downloadPlugins(plugins);
                    } else {
                        handler.sendEmptyMessage(CHECK_CHANNEL);
                    }
                    break;
                }
                case UPDATE_DOWNLOADING:
                    // The message carries no value. The handler reads the progress field that the
                    // download thread last wrote, so the dialog always shows the latest
                    // percentage.
                    downloadProgressChanged(progress);
                    break;
                case UPDATE_DOWNLOAD_ERROR:
                    // msg.obj holds the exception message that the download thread attached.
                    downloadCompleted(false, msg.obj.toString());
                    break;
                case UPDATE_DOWNLOAD_COMPLETED:
                    downloadCompleted(true, "");
                    break;
                case UPDATE:
                    ShowDia();
                    break;
                case FINISH_THIS: {
                    // The completion text is posted before the quit check, so it appears even for
                    // a repeated FINISH_THIS.
                    handler.sendEmptyMessage(STARTLOAD_TV_COMPLETE);
                    if (!quit) {
                        quit = true;
                        Intent intent = new Intent();
                        // With a ChannelUrl extra, that URL is played through LookOther with vid 0
                        // and tid "other". Otherwise ChannelNum (-1 when absent) is sent with the
                        // saved vid and tid.
                        String url = getIntent().getStringExtra("ChannelUrl");
                        int num = getIntent().getIntExtra("ChannelNum", -1);
                        if (url != null) {
                            MyApp.dataHelper.LookOther(url);
                            intent.putExtra("vid", 0);
                            intent.putExtra("csid", MyApp.getChannelSourceIndex());
                            intent.putExtra("tid", "other");
                        } else {
                            intent.putExtra("ChannelNum", num);
                            intent.putExtra("vid", MyApp.getMychannelInfovid());
                            intent.putExtra("csid", MyApp.getChannelSourceIndex());
                            intent.putExtra("tid", MyApp.getMychannelInfotid());
                        }
                        // "SOFT" decoding opens LivePlayerS, and any other value opens LivePlayer.
                        if (MyApp.getJiemaType().equals("SOFT")) {
                            intent.setClass(StartActivity.this, LivePlayerS.class);
                            // When MyApp.getVitamioStatic() is false, the channel is handed to
                            // PlayerMenuContrl, which changes the decoding mode. This activity is
                            // not finished on that branch.
                            if (!MyApp.getVitamioStatic()){
                                //初始化失败，切换到硬解
                                PlayerMenuContrl playerMenuContrl=new PlayerMenuContrl(StartActivity.this);
                                // 菜单切换解码后播放这个频道
                                LiveChannelInfo channel = new LiveChannelInfo();
                                // The channel is built from the extras just put on the intent, so
                                // it names the same vid, tid and source that LivePlayerS would
                                // have received.
                                channel.vid = intent.getIntExtra("vid", 0);
                                channel.tid = new String[]{intent.getStringExtra("tid")};
                                channel.lastSource = intent.getIntExtra("csid", 0);
                                playerMenuContrl.SetState(channel);
                                playerMenuContrl.ChangeJiemaModel();
                            }else {
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            intent.setClass(StartActivity.this, LivePlayer.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Returning here skips the timing log below for a repeated FINISH_THIS.
                        return;
                    }
                    break;
                }
                // The STARTLOAD_TV cases only change the status line. Workers post them so the
                // text always changes on the main thread.
                case STARTLOAD_TV_LAUNCH:
                    start_load_tv.setText("正在启动···");
                    break;
                case STARTLOAD_TV_UPDATE:
                    start_load_tv.setText("正在检查数据更新···");
                    break;
                case STARTLOAD_TV_DIYLIST:
                    start_load_tv.setText("正在导入自定义节目列表···");
                    break;
                case STARTLOAD_TV_GETLISTUPDATE:
                    start_load_tv.setText("正在获取频道更新···");
                    break;
                case STARTLOAD_TV_GETLISTFAIL:
                    start_load_tv.setTextColor(getResources().getColor(R.color.orange));
                    start_load_tv.setText("初始化失败,请检查网络!");
                    break;
                case STARTLOAD_TV_COMPLETE:
                    start_load_tv.setText("启动完成！即将播放！");
                    break;
                case CHECKUID: {
                    // User data is fetched only when a uid other than "-1" is stored and the UUID
                    // is longer than 8 characters: a 36-character UUID passes and an empty one
                    // does not. Either way, FINISH_THIS follows.
                    if (!MyApp.getgimiuid().equals("-1")
                            && MyApp.GetUUID().length() > 8) {
                        new Thread(runnable_get).start();
                    } else {
                        if (delayForAd) {
                            handler.sendEmptyMessageDelayed(FINISH_THIS, delayedTime);
                        } else {
                            handler.sendEmptyMessage(FINISH_THIS);
                        }
                    }
                    break;
                }
                case INIT_ERROR:
                    initErrorDiaShow();
                    break;
                case CHANGE_CEHCK_UPDATE_FLAG:
                    // Releases the update thread that is waiting on the recommended-app step.
                    checkUpdateFlag = true;
                    break;
                case RECOMMEND_APP: {
                    HdpLog.e(TAG, "handler handle recommend app");
                    // msg.obj is the recommendapp object from the update description. The thread
                    // that posted it stays blocked until checkUpdateFlag turns true.
                    AppInfo.NetApp netApp = (AppInfo.NetApp) msg.obj;
                    Dialog_DownApp(netApp);
                    break;
                }
                case UPDATE_DOWNLOAD_NO_PACKAGE: {
                    // Reached after a 404 on the update APK. The dialog's retry uses the fallback
                    // URL that the download thread has just stored.
                    downloadCompleted();
                    break;
                }
                case CHECK_UP_ERROE: {
                    // Both buttons close the launch screen, so startup ends here.
                    new AlertDialog.Builder(StartActivity.this)
                            .setTitle("提示")
                            .setMessage(msg.obj.toString())
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create().show();
                    break;
                }
                case FIRSTGETLISTCATCH: {
                    handler.sendEmptyMessage(STARTLOAD_TV_GETLISTFAIL);
                    break;
                }
                case CHECK_CHANNEL: {
                    // Reached after the plugin step, or directly when there are no plugins. On the
                    // first run it also records the Wi-Fi MAC and the "uuid" system setting, and
                    // backs up the custom list before the import starts.
                    handler.sendEmptyMessage(STARTLOAD_TV_GETLISTUPDATE);
                    if (MyApp.getIsfirst()) {
                        MyApp.getWifiMacAddress(StartActivity.this);
                        MyApp.SetUUID(Settings.System.getString(getContentResolver(), "uuid"));
                        delayForAd = false;
                        BackUpCustomlist();
                        new Thread(runnable).start();
                    } else {
                        delayForAd = false;
                        new Thread(runnable).start();
                    }
                    break;
                }
                case SIGN_IN_F: {
                    new AlertDialog.Builder(StartActivity.this).setTitle("提示")
                            .setMessage("获取到频道信息失败，请稍候再试！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                    break;
                }
            }
            long end = System.currentTimeMillis();
            // Time spent handling each message, logged per message code.
            HdpLog.d("connor", "StartActivity handler: " + msg.what + " time: " + (end - begin));
        }
    };
    /**
     * Declared after handler, but these are compile-time constants, so the switch above can use
     * them as case labels.
     */
    private static final int STARTLOAD_TV_DIYLIST = 13;
    private static final int STARTLOAD_TV_LAUNCH = 11;

    /**
     * Posts to the collect URL built from the stored uid and parses the reply as BangDataInfo. The
     * finally block makes sure FINISH_THIS is sent even when the request or the parsing throws.
     */
    Runnable runnable_get = new Runnable() {
        @Override
        public void run() {
            try {
                String json = HttpClientHelper.postForNamevalue(String.format(
                        CommonCst.USER_NET_CHANNEL_COLLECT_URL, MyApp.getgimiuid()), null, true);
                Gson gson = new Gson();
                BangDataInfo Live = gson.fromJson(json, BangDataInfo.class);
            } catch (Exception e) {
                HdpLog.e(TAG, e.getMessage());
            } finally {
                if (delayForAd) {
                    handler.sendEmptyMessageDelayed(FINISH_THIS, delayedTime);
                } else {
                    handler.sendEmptyMessage(FINISH_THIS);
                }
            }
        }
    };

    /**
     * Started from CheckData when the stored uid is "-1" and the UUID is longer than 8 characters.
     * Reply code 1 stores the username, uid and check code. Any other code sets all three to "-1",
     * and an exception leaves them unchanged. It runs alongside the rest of startup, and CHECKUID
     * later reads whatever uid is stored by then.
     */
    Runnable runnable_check = new Runnable() {
        @Override
        public void run() {
            try {
                String json = HttpClientHelper.postForNamevalue(String.format(
                        MyApp.BangCheck, MyApp.GetUUID()), null, true);
                JSONObject jo = new JSONObject(json);
                int code = jo.getInt("code");
                if (code == 1) {
                    MyApp.setgimiuser(jo.getString("username"));
                    MyApp.setgimiuid(jo.getString("uid"));
                    MyApp.setgimicode(jo.getString("checkcode"));
                } else {
                    MyApp.setgimiuser("-1");
                    MyApp.setgimiuid("-1");
                    MyApp.setgimicode("-1");
                }
            } catch (Exception e) {
                HdpLog.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * Import worker started by CHECK_CHANNEL. It stores the channel list and reports the outcome
     * to handler as CHECKUID, a first-run error, or FINISH_THIS.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // Only the first run asks the lookup service for a province. Later runs copy the
                // saved area into CommonCst.LiveArea.
                if (MyApp.getIsfirst()) {
                    String json = MyApp.executeHttpGet(sinaProvinceUrl, true,
                            false);
                    json = new JSONObject(json).getString("province").trim();
                    MyApp.setLiveArea(json);
                } else {
                    CommonCst.LiveArea = MyApp.getLiveArea();
                }
                // The list is then read back from mitevik_tv.txt in the app's files directory,
                // whatever saveMitevikTvFile managed to store there.
                MyApp.saveMitevikTvFile(channelInfoUrl, true);
                String jsonData = MyApp.readJson(new File(MyApp.mContext
                        .getFilesDir().getAbsoluteFile(), "mitevik_tv.txt"));
                boolean issuccess;
                // Text starting with '{' and ending with '}' is parsed as a JSON list. Any other
                // content is handled as a plain-text list through the custom type and channel
                // import.
                if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
                    Gson gson = new Gson();
                    LiveDataInfo myLive = gson.fromJson(jsonData,
                            LiveDataInfo.class);
                    // 所有 id 都为 0 时按顺序重新编号
                    {
                        // Renumbering happens only when every id is 0. For example, ids 0,0,0
                        // become 0,1,2, while 0,5,0 stays as is because only 2 of the 3 are zero.
                        int i = 0;
                        for (int j = 0; j < myLive.live.size(); j++) {
                            if (myLive.live.get(j).id == 0) {
                                i = i + 1;
                            }
                        }
                        if (i == myLive.live.size()) {
                            for (int j = 0; j < myLive.live.size(); j++) {
                                myLive.live.get(j).id = j;
                            }
                        }
                    }
                    if (MyApp.getIsfirst()) {
                        // The first run takes the first entry as the current channel. An empty
                        // list throws here, and the catch below treats that as a first-run
                        // failure.
                        MyApp.setMychannelInfo(myLive.live.get(0).itemid, myLive.live.get(0).id);
                        Log.e("data", "datadatadatadata");
                    }
                    // 初始化数据库
                    issuccess = MyApp.dataHelper.initLiveDB(myLive);
                } else {
                    // 新建到数据库中
                    issuccess = insertMiteVikTypes();
                    // 添加Tv到数据库
                    insertMitevikChannelInfo();
                }

                // Success clears the first-run flag, so the next launch skips the province lookup
                // and the custom-list backup. A failure is fatal only on the first run. Later runs
                // go on to the player with the data already in the database.
                if (issuccess) {
                    MyApp.setIsfirst(false);
                    handler.sendEmptyMessage(CHECKUID);
                } else {
                    if (MyApp.getIsfirst()) {
                        handler.sendEmptyMessage(FIRSTGETLISTCATCH);
                        handler.sendEmptyMessage(INIT_ERROR);
                    } else {
                        if (delayForAd) {
                            handler.sendEmptyMessageDelayed(FINISH_THIS, delayedTime);
                        } else {
                            handler.sendEmptyMessage(FINISH_THIS);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is handled the same way as a failed import.
                if (MyApp.getIsfirst()) {
                    handler.sendEmptyMessage(FIRSTGETLISTCATCH);
                    handler.sendEmptyMessage(INIT_ERROR);
                } else {
                    if (delayForAd) {
                        handler.sendEmptyMessageDelayed(FINISH_THIS, delayedTime);
                    } else {
                        handler.sendEmptyMessage(FINISH_THIS);
                    }
                }
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Returning to this screen after the recommended-app dialog releases the waiting update
        // check after 1 s, even if the installer was left without installing.
        if (pauseForRecommendApp) {
            HdpLog.e(TAG, "send message to check update");
            // 允许继续执行更新检查
            handler.sendEmptyMessageDelayed(CHANGE_CEHCK_UPDATE_FLAG, 1000);
        }
        DecodeKey.getInstance().checkInvoker(StartActivity.this);
        DecodeKey.getInstance();
        DecodeKey.GenerateTokenInfo(StartActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Removing the pending release means that leaving the screen again within 1 s, for example
        // into the installer, keeps the update check waiting.
        handler.removeMessages(CHANGE_CEHCK_UPDATE_FLAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets running plugin downloads finish and stops the pool from taking new tasks.
        executorService.shutdown();
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Setting quit before AppExit stops a FINISH_THIS that is already queued from opening the
        // player.
        quit = true;
        AppManager.getAppManager().AppExit(StartActivity.this);
    }

    /**
     * 启动下载插件
     */
    private void downloadPlugins(ArrayList<UpdateInfo.Plugin> plugins) {
        // A null or empty list goes straight to CHECK_CHANNEL, the same message the worker sends
        // when it finishes.
        if (plugins == null || plugins.isEmpty()) {
            handler.sendEmptyMessage(CHECK_CHANNEL);
            return;
        }
        // The downloads run on the pool so their network and file I/O stays off the main thread.
        executorService.execute(new PluginDownRunnable(plugins));
    }

    /**
     * Brings each listed plugin file up to date in the files directory, records each one it
     * downloads, and then continues startup with CHECK_CHANNEL.
     */
    class PluginDownRunnable implements Runnable {
        private ArrayList<UpdateInfo.Plugin> plugins;

        public PluginDownRunnable(ArrayList<UpdateInfo.Plugin> plugin) {
            this.plugins = plugin;
            HdpLog.v(TAG, "开始更新插件...");
        }

        @Override
        public void run() {
            for (UpdateInfo.Plugin plugin: plugins) {
                UpdateInfo.Plugin local_Plugin = LiveDataHelper.getInstance(StartActivity.this).getPlugin(plugin.name);
                // The file is named after the plugin. For example, plugin "x" with a URL ending
                // ".so" is saved as files/x.so, and any other URL gives files/x.jar.
                String localPath = getFilesDir().getAbsolutePath() + "/" + plugin.name + ".jar";
                if (plugin.url.endsWith(".so")) {
                    localPath = getFilesDir().getAbsolutePath() + "/" + plugin.name + ".so";
                }
                File file = new File(localPath);
                boolean download = false;
                // A plugin is fetched when there is no local record, when its time string differs
                // from the server's, or when its file is missing.
                if (local_Plugin == null || !local_Plugin.time.equals(plugin.time) || !file.exists()) {
                    try {
                        // A libcde .so is never downloaded here. The worker only sets
                        // isSoDownloading, and since download stays false, no record is written
                        // for it.
                        if (plugin.url.endsWith(".so") && plugin.name.equals("libcde")) {
                            if (!plugin.time.equals("20150801")) {
                                isSoDownloading = true;
                            }
                        } else {
                            downloadFile(localPath, plugin.url);
                            download = true;
                        }
                    } catch (IOException e) {
                        try {
                            HdpLog.v(TAG, "IO异常--重试下载。。。" + plugin.name + plugin.url);
                            downloadFile(localPath, plugin.url);
                            download = true;
                        } catch (Exception e1) {
                            HdpLog.printException(e1);
                            HdpLog.v(TAG, plugin.name + "重新尝试失败。。。" + plugin.url);
                        }
                    } catch (Exception e) {
                        HdpLog.v(TAG, "非IO异常--放弃下载。。。");
                    }
                } else {
                    HdpLog.v(TAG, plugin.name + "无需更新...");
                }

                // The record is written only after a successful download, so a plugin that failed
                // is still out of date on the next start and is tried again.
                if (download) {
                    LiveDataHelper.getInstance(StartActivity.this).insertPlugin(plugin);
                    HdpLog.v(TAG, plugin.name + "成功更新插件..." + plugin.url);
                }
            }
            // CHECK_CHANNEL is sent after the loop whether or not any download failed.
            handler.sendEmptyMessage(CHECK_CHANNEL);
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(String localPath, String fileUrl) throws IOException, NullPointerException, MalformedURLException {
        // The connection and stream are opened before the existing file is deleted, so a failure
        // to connect leaves the old copy in place.
        File file = new File(localPath);
        URL url = new URL(fileUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream is = conn.getInputStream();
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int numread;
        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
        while ((numread = is.read(buf)) > 0) {
            fos.write(buf, 0, numread);
        }
        fos.close();
        is.close();
    }

    private void BackUpCustomlist() {
        // Copies the current custom list through insertCustomForUp. CHECK_CHANNEL calls it only on
        // the first run, before the import starts.
        MyApp.dataHelper.insertCustomForUp(MyApp.dataHelper.GetCustomList());
    }

    private void CreatDownDialog(String downloadUrl, final File saveFile) {
        HdpLog.e(TAG, "show download app process bar");
        final DownProgressDialog progressDialog = new DownProgressDialog(this,
                downloadUrl, saveFile.getAbsolutePath());
        progressDialog
                .setOnDownloadListening(new DownProgressDialog.OnDownloadListening() {

                    @Override
                    public void DownloadListening(int progress) {
                        // The isShowing check makes the install step run once, even if 100 is
                        // reported again after the dialog is dismissed.
                        if (progress == 100 && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            try {
                                // 安装程序只需读取
                                Runtime runtime = Runtime.getRuntime();
                                runtime.exec(new String[]{"chmod", "644", saveFile.getAbsolutePath()});
                            } catch (IOException e) {
                                HdpLog.e(TAG, e.getMessage());
                            }
                            // 安装应用
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // This path leaves checkUpdateFlag false. onResume releases the
                            // waiting update check about a second after the user comes back from
                            // the installer.
                            intent.setDataAndType(Uri.fromFile(saveFile),
                                    "application/vnd.android.package-archive");
                            startActivity(intent);
                        } else if (progress == -1) {// 下载失败，继续启动
                            progressDialog.dismiss();
                            Toast.makeText(StartActivity.this, R.string.app_load_error, Toast.LENGTH_SHORT).show();
                            // A failed download still lets startup go on.
                            checkUpdateFlag = true;
                        }
                    }
                });
        // Cancel dismisses the dialog and releases the waiting update check.
        progressDialog.setButton(getText(R.string.cans),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                        checkUpdateFlag = true;
                    }
                });
        // Not cancelable, so the back key cannot close the dialog without also releasing the
        // check.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    // 下载推荐应用对话框函数
    private void Dialog_DownApp(final AppInfo.NetApp netApp) {
        HdpLog.e(TAG, "show download app dialog");
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        LayoutInflater mInflater = getLayoutInflater();
        View downloadRecommendAppDialog = mInflater.inflate(
                R.layout.download_app, null);
        // The dialog is at least a quarter of the screen in each dimension. For example, a
        // 1920x1080 screen gives a minimum of 480x270.
        downloadRecommendAppDialog.setMinimumHeight(screenHeight / 4);
        downloadRecommendAppDialog.setMinimumWidth(screenWidth / 4);

        LayoutInflater titleInflater = getLayoutInflater();
        View customTitleView = titleInflater.inflate(
                R.layout.download_app_title, null);
        ImageView imageView = (ImageView) downloadRecommendAppDialog
                .findViewById(R.id.download_app_icon);
        // Rounded corners with radius 25. The load drawable is shown while loading, for an empty
        // URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.load)
                .showImageForEmptyUri(R.drawable.load)
                .showImageOnFail(R.drawable.load).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(25))
                .build();
        // The image loader is given a default configuration each time this dialog is built.
        imageLoader.init(ImageLoaderConfiguration
                .createDefault(StartActivity.this));
        imageLoader.displayImage(netApp.icon, imageView, options);
        TextView textView = (TextView) downloadRecommendAppDialog
                .findViewById(R.id.download_app_description);
        textView.setText(netApp.description.toString());
        TextView nameTextView = (TextView) downloadRecommendAppDialog
                .findViewById(R.id.download_app_name);
        nameTextView.setText(netApp.name.toString());
        // Every way out of the dialog either sets checkUpdateFlag or starts a download whose own
        // dialog sets it or hands off to onResume.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCustomTitle(customTitleView)
                .setView(downloadRecommendAppDialog)
                .setPositiveButton(R.string.download_now,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 下载应用并安装,通知
                                StatService.onEvent(StartActivity.this,
                                        "download_recommend_app", "download", 1);
                                CreatDownDialog(netApp.downloadurl, new File(
                                        recommendAppSavePath));
                            }
                        })
                .setNegativeButton(R.string.cans,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 跳过更新检测
                                checkUpdateFlag = true;
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // 返回键同取消
                        checkUpdateFlag = true;
                    }
                }).create();
        alertDialog.show();
    }

    private void CheckData() {
        BufferedReader reader = null;
        // The update-description URL comes from DecodeKey and is independent of the channel URL
        // lookup below.
        apkInfoUrl = DecodeKey.GetList(this);
        String tempStr;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets()
                    .open("channelInfoUrl.txt")));
            // Each line overwrites the previous one, so the last line wins. A two-line file gives
            // its second line.
            while ((tempStr = reader.readLine()) != null) {
                channelInfoUrl = tempStr;
            }
        } catch (Exception e) {
            // Any failure to read the asset empties the value, so the stored setting below is used
            // instead.
            channelInfoUrl = "";
            Log.e(TAG, Log.getStackTraceString(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        // 拿不到渠道信息url则从配置文件得到
        if (StringUtils.isEmpty(channelInfoUrl)) {
            channelInfoUrl = MyApp.getChannelInfoUrl();
        }
        //最后，如果都失败...
        if (StringUtils.isEmpty(channelInfoUrl)) {
            //加载节目单失败，App退出
            getChannelInfoUrlFailedDiaShow();
        } else {
            // The stored setting keeps the value as read. Only the copy in channelInfoUrl is
            // decoded for the download.
            MyApp.setChannelInfoUrl(channelInfoUrl);
            channelInfoUrl = DecodeKey.StringFromJni(channelInfoUrl, "", this);
            Log.e(TAG, "channel info url: " + channelInfoUrl);
            getCurVersion();
            if (MyApp.getgimiuid().equals("-1")
                    && MyApp.GetUUID().length() > 8) {
                new Thread(runnable_check).start();
            }
            Pw1 = false;
            Pw2 = false;
            Pw3 = false;
            CheckBoot();
        }
    }

    private void getChannelInfoUrlFailedDiaShow() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.get_channel_url_failed))
                .setNegativeButton(getResources().getString(R.string.quit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * Chooses between waiting for a connection (auto start) and checking the network now.
     */
    private void CheckBoot() {
        boolean auto = getIntent().getBooleanExtra("AutoBoot", false);
        // An auto start waits silently for a connectivity broadcast. This path shows no network
        // dialog and posts no STARTLOAD_TV_LAUNCH text.
        if (auto) {// 开机启动
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver = new ConnectionChangeReceiver(), mFilter);
        } else {
            if (!NetWorkHelper.isNetworkAvailable(this)) {
                NetDiaShow();
            } else {
                handler.sendEmptyMessage(STARTLOAD_TV_LAUNCH);
                CheckUpdate();
            }
        }
    }

    private void CheckUpdate() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The status text changes after 1 s, whatever the network request is doing.
                    handler.sendEmptyMessageDelayed(STARTLOAD_TV_UPDATE, 1000);
                    Log.e(TAG, "更新检查1");
                    Gson gson = new Gson();
                    String jsontxt = MyApp.executeHttpGet(apkInfoUrl, true, false);
                    UpdateInfo apkInfo = gson.fromJson(jsontxt, UpdateInfo.class);
                    plugins = apkInfo.plugins;
                    // 推荐安装
                    recommendAppPackageName = apkInfo.recommendapp.packagename;
                    // The raw update JSON is cached under the key "json".
                    MyApp.aCache.put("json", jsontxt);

                    List<LocalAppInfo> locals = MyApp.getAppInfo(StartActivity.this);
                    // The app is offered only on the first run, only when the package is not
                    // installed (IsInstall returns the string "null"), and only when either the
                    // HDP channel has channelpush 1 or channelpush is 2 on any channel.
                    if (MyApp.getIsfirst()
                            && "null".equals(AppUtils.IsInstall(locals, recommendAppPackageName))
                            && ("HDP".equals(AppUtils.getMetaDataValue("BaiduMobAd_CHANNEL")) && apkInfo.channelpush == 1
                            || apkInfo.channelpush == 2)) {
                        pauseForRecommendApp = true;
                        recommendAppSavePath = getDir("Net_App", MODE_PRIVATE).getAbsolutePath() + "/"
                                + apkInfo.recommendapp.name + ".apk";
                        Message msg = handler.obtainMessage();
                        msg.what = RECOMMEND_APP;
                        msg.obj = apkInfo.recommendapp;
                        handler.sendMessage(msg);
                        // This thread stays here, checking every 500 ms, until a dialog action or
                        // onResume sets checkUpdateFlag.
                        while (!checkUpdateFlag) {
                            Thread.sleep(500);
                        }
                        File file = new File(recommendAppSavePath);
                        // The recommended APK is deleted once the check is released, whether or
                        // not it was installed.
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    newVersionCode = apkInfo.verCode;
                    newVersion = apkInfo.verName;
                    MyApp.ExitPicMd5 = apkInfo.exitpicmd5;
                    MyApp.ExitPicUrl = apkInfo.exitpicurl;
                    MyApp.Picaddr = apkInfo.picaddr;
                    MyApp.ExitPicaddr = apkInfo.exitpicaddr;
                    MyApp.TuMd5 = apkInfo.picmd5;
                    MyApp.SHowTxt = apkInfo.txt;
                    MyApp.SHowTime = apkInfo.txtime;
                    // The channel name defaults to "HDP". The "mitevik" channel gives apkurl +
                    // "mitevik_120.apk" for verCode 120, and a channel "abc" gives apkurl +
                    // "abc/mitevik_abc_120.apk".
                    String appChannel = AppUtils.getMetaDataValue(
                            "BaiduMobAd_CHANNEL", "HDP");
                    if ("mitevik".equalsIgnoreCase(appChannel)) {
                        MyApp.UpdateApk = apkInfo.apkurl + "mitevik_"
                                + newVersionCode + ".apk";
                    } else {
                        MyApp.UpdateApk = apkInfo.apkurl + appChannel
                                + "/mitevik_" + appChannel + "_"
                                + newVersionCode + ".apk";
                    }

                    // A newer server version shows the update dialog. Otherwise the chain goes on
                    // to the plugins.
                    if (newVersionCode > curVersionCode) {
                        handler.sendEmptyMessageDelayed(UPDATE, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(CHECK_PLUG, 1000);
                    }
                } catch (Exception e) {
                    // Any failure to fetch or parse the description still moves on to the plugin
                    // step.
                    handler.sendEmptyMessageDelayed(CHECK_PLUG, 1000);
                } finally {
                    // Runs whether or not an update was offered: it imports mytv.txt and refreshes
                    // the splash and exit images on this thread.
                    handler.sendEmptyMessageDelayed(
                            STARTLOAD_TV_DIYLIST, 1000);
                    MyTv();
                    MyApp.MyTVFileDel();
                    // An image is downloaded again only when its server MD5 differs from the
                    // stored one and the device flag is not set. GetImages stores the new MD5 when
                    // it succeeds.
                    if (!MyApp.ExitPicMd5.equals(MyApp.getExitPicmd5())) {
                        if (!MyApp.IsGiMiDevice){
                            GetImages("exitpic");
                        }
                    }
                    if (!MyApp.TuMd5.equals(MyApp.getTumd5())) {
                        if (!MyApp.IsGiMiDevice){
                            GetImages("start");
                        }
                    }
                }
            }
        }.start();
    }

    private void ShowDia() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog has only an update button, which starts the APK download.
        builder.setTitle(R.string.dialog_update_title).setMessage(newVersion);
        builder.setPositiveButton(R.string.dialog_update_btnupdate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadPackage();
                    }
                });
        builder.create().show();
    }

    /**
     * Percentage written by the download thread and read on the main thread by UPDATE_DOWNLOADING.
     */
    private int progress;

    private void downloadPackage() {
        this.updateProgressDialog = new ProgressDialog(this);
        this.updateProgressDialog
                .setMessage(getText(R.string.dialog_downloading_msg));
        this.updateProgressDialog.setIndeterminate(false);
        this.updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.updateProgressDialog.setMax(100);
        this.updateProgressDialog.setProgress(0);

        this.updateProgressDialog.show();

        new Thread() {

            @Override
            public void run() {
                try {
                    URL url = new URL(MyApp.UpdateApk);
                    HdpLog.e(TAG, "update app download url: " + MyApp.UpdateApk);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // On a 404, the download URL is replaced before NO_PACKAGE is posted, so the
                    // retry offered by downloadCompleted() fetches the replacement.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {// 如果包未找到进入默认
                        HdpLog.e(TAG, "No such package to download!");
                        MyApp.UpdateApk = "http://update.example/mitevik.apk";
                        handler.sendEmptyMessage(UPDATE_DOWNLOAD_NO_PACKAGE);
                    } else {
                        int length = conn.getContentLength();
                        InputStream is = conn.getInputStream();

                        savefolder = getFilesDir().toString();
                        File ApkFile = new File(savefolder, "update.apk");
                        // Any earlier update.apk is removed so the new download starts from an
                        // empty file.
                        if (ApkFile.exists()) {
                            ApkFile.delete();
                        }
                        FileOutputStream fos = new FileOutputStream(ApkFile);
                        try {
                            // 安装程序只需读取
                            Runtime runtime = Runtime.getRuntime();
                            // Permissions are changed on the file that FileOutputStream has just
                            // created, before any data is written.
                            runtime.exec(new String[]{"chmod", "644", ApkFile.getAbsolutePath()});
                        } catch (IOException e) {
                            HdpLog.e(TAG, e.getMessage());
                        }
                        int count = 0;
                        byte[] buf = new byte[1024];
                        while (true) {
                            int numread = is.read(buf);
                            count += numread > 0 ? numread : 0;
                            // For example, 500,000 of 2,000,000 bytes gives 25. When the server
                            // sends no length (-1), progress stays 0.
                            progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
                            handler.sendMessage(handler
                                    .obtainMessage(UPDATE_DOWNLOADING));
                            // The final read also posts a progress message, and then COMPLETED,
                            // before the loop ends.
                            if (numread <= 0) {
                                handler.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
                                break;
                            }
                            fos.write(buf, 0, numread);
                        }
                        fos.close();
                        is.close();
                    }
                } catch (MalformedURLException e) {
                    HdpLog.e(TAG, "Throw MalformedURLException!!!!!");
                    handler.sendMessage(handler.obtainMessage(
                            UPDATE_DOWNLOAD_ERROR, e.getMessage()));
                } catch (IOException e) {
                    HdpLog.e(TAG, "Throw IOException!!!!!!");
                    handler.sendMessage(handler.obtainMessage(
                            UPDATE_DOWNLOAD_ERROR, e.getMessage()));
                }
            }
        }.start();
    }

    private void downloadProgressChanged(int progress) {
        // Progress is applied only while the dialog is showing, so late messages after dismissal
        // are ignored.
        if (this.updateProgressDialog != null && this.updateProgressDialog.isShowing()) {
            this.updateProgressDialog.setProgress(progress);
        }
    }

    /**
     * Dialog shown when the package was not found. Its only button retries the download with the
     * URL that is now stored.
     */
    private void downloadCompleted() {
        if (this.updateProgressDialog != null && this.updateProgressDialog.isShowing()) {
            this.updateProgressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_error_title).setMessage(
                R.string.dialog_downfailed_msg_no_package);
        builder.setPositiveButton(R.string.dialog_downfailed_btndown,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadPackage();
                    }
                });
        builder.create().show();
    }

    /**
     * On success it opens the installer for update.apk and then ends the process with System.exit.
     * On failure it offers a retry or skipping the update.
     */
    private void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
        if (this.updateProgressDialog != null && this.updateProgressDialog.isShowing()) {
            this.updateProgressDialog.dismiss();
        }
        if (sucess) {
            // 安装应用
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(savefolder, "update.apk")),
                    "application/vnd.android.package-archive");
            startActivity(intent);
            System.exit(0);
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_error_title).setMessage(
                    R.string.dialog_downfailed_msg);
            builder.setPositiveButton(R.string.dialog_downfailed_btndown,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloadPackage();
                        }
                    }).setNegativeButton(R.string.dialog_downfailed_btnnext,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skipping the update continues startup through the plugin step.
                            handler.sendEmptyMessage(CHECK_PLUG);
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Registered only for auto start. It waits for connectivity changes until a network is
     * available.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetWorkHelper.isNetworkAvailable(StartActivity.this)) {
                // 只检查一次
                unregisterReceiver(this);
                connectionReceiver = null;
                CheckUpdate();
            }
        }
    }

    /**
     * Shown when there is no network. Both buttons finish the screen, and the settings button
     * first opens the Wi-Fi settings.
     */
    private void NetDiaShow() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.setwifi))
                .setPositiveButton(
                        getResources().getString(R.string.set),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                startActivity(new Intent(
                                        Settings.ACTION_WIFI_SETTINGS));
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.quit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * Shown when the first channel import fails. Its only button closes the screen.
     */
    private void initErrorDiaShow() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(
                        getResources().getString(R.string.first_get_catch))
                .setNegativeButton(getResources().getString(R.string.quit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * 获取图片
     */
    private void GetImages(String filename) {
        // Downloads to name_bk.jpg and then renames that file over name.jpg. The MD5 is stored
        // only after this succeeds, so a failed download is tried again on the next launch.
        String urlPath = "";
        try {
            if (filename.equals("start")) {
                // 登录背景由服务器返回
                String ImagesFile = getFilesDir() + "/" + filename + "_bk.jpg";
                urlPath = MyApp.Picaddr;
                HdpLog.i(TAG, "login_pic_url--" + urlPath);
                WkUtil.Download(ImagesFile, urlPath);
                // rename
                File newPath = new File(getFilesDir() + "/" + filename + ".jpg");
                if (newPath.exists()) {
                    // The old image is deleted first so the rename below has a free target.
                    newPath.delete();
                }
                new File(ImagesFile).renameTo(newPath);
                MyApp.setTumd5(MyApp.TuMd5);
            } else if (filename.equals("exitpic")) {
                String ImagesFile = getFilesDir() + "/" + filename + "_bk.jpg";
                urlPath = MyApp.ExitPicaddr;
                HdpLog.i(TAG, "exit_pic_url--" + urlPath);
                WkUtil.Download(ImagesFile, urlPath);
                // rename
                File newPath = new File(getFilesDir()+ "/" + filename + ".jpg");
                if (newPath.exists()) {
                    newPath.delete();
                }
                new File(ImagesFile).renameTo(newPath);
                MyApp.setExitPicmd5(MyApp.ExitPicMd5);
            }
        } catch (Exception e) {
            HdpLog.e(TAG, e.getMessage());
        }
    }

    /**
     * 导入应用 files 目录下的 mitevik_tv.txt 文件到数据库的频道
     */
    private void insertMitevikChannelInfo() {
        // Imports only when the file exists and its modification time differs from the stored one,
        // so the same file is not parsed twice.
        File file = new File(getFilesDir().getAbsolutePath() + File.separator + "mitevik_tv.txt");
        long modifiedTime = file.lastModified();
        if (file.exists() && modifiedTime != MyApp.getDptvtime()) {
            ArrayList<String[]> infos = MyApp.parseTxt(file);
            HdpLog.i(TAG, "mitevik_tv()");
            if (infos != null && infos.size() > 0) {
                ArrayList<LiveChannelInfo> cis = new ArrayList<LiveChannelInfo>();
                for (int i = 0; i < infos.size(); i++) {
                    String channelName = infos.get(i)[0];
                    // Within one row, ';' is replaced by '#' between sources, and the merge step
                    // below joins sources with '#' as well.
                    String channelUrl = infos.get(i)[1].replace(";", "#");
                    boolean bContain = false;
                    // Rows with the same name are merged into the first channel of that name. For
                    // example, rows A "u1;u2", B "v", A "w" give A with sources "u1#u2#w" and B
                    // alone.
                    for (LiveChannelInfo ci : cis) {
                        if (!channelName.equals(ci.vname))
                            continue;
                        // 同名频道合并播放源
                        bContain = true;
                        ci.liveSources = new String[]{ci.liveSources[0] + "#" + channelUrl};
                        break;
                    }
                    if (!bContain) {
                        LiveChannelInfo dpci = new LiveChannelInfo();
                        // Numbers come from the row index of each name's first appearance, so
                        // merged rows leave gaps. In the example above, A is 1 and B is 2.
                        dpci.num = 1 + i;
                        dpci.vid = dpci.num;
                        dpci.vname = channelName;
                        dpci.liveSources = new String[1];
                        dpci.liveSources[0] = channelUrl;
                        dpci.tid = new String[1];
                        dpci.tid[0] = "custom02";
                        dpci.epgid = dpci.tid[0];
                        cis.add(dpci);
                    }
                }
                // The whole custom02 group is deleted before the new list is inserted, so the
                // database matches the file.
                LiveDataHelper.getInstance(StartActivity.this).deleteChannels("custom02");
                LiveDataHelper.getInstance(StartActivity.this).insertChannels(cis);
            }
            // The time is stored even when the file yields no rows, so an unchanged empty file is
            // not parsed again.
            MyApp.setDptvtime(modifiedTime);
        }
    }

    /**
     * 导入sdcard 下的mytv.txt文件到数据库的频道
     */
    private void MyTv() {
        // Same import as insertMitevikChannelInfo, but for mytv.txt on external storage under type
        // custom01.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mytv.txt");
        long modifiedTime = file.lastModified();
        if (file.exists() && modifiedTime != MyApp.getMytvtime()) {
            ArrayList<String[]> infos = MyApp.parseTxt(file);
            HdpLog.i(TAG, "mytv()");
            if (infos != null && infos.size() > 0) {
                ArrayList<LiveChannelInfo> cis = new ArrayList<LiveChannelInfo>();
                for (int i = 0; i < infos.size(); i++) {
                    String channelName = infos.get(i)[0];
                    String channelUrl = infos.get(i)[1].replace(";", "#");
                    boolean bContain = false;
                    for (LiveChannelInfo ci : cis) {
                        if (!channelName.equals(ci.vname)) {
                            continue;
                        }
                        // 同名频道合并播放源
                        bContain = true;
                        ci.liveSources = new String[]{ci.liveSources[0] + "#" + channelUrl};
                        break;
                    }
                    if (!bContain) {
                        LiveChannelInfo dpci = new LiveChannelInfo();
                        // The offset of 20000 keeps these numbers apart from the files-directory
                        // list. For example, the first row becomes 20001.
                        dpci.num = 1 + i + 20000;
                        dpci.vid = dpci.num;
                        dpci.vname = channelName;
                        dpci.liveSources = new String[1];
                        dpci.liveSources[0] = channelUrl;
                        dpci.tid = new String[1];
                        dpci.tid[0] = "custom01";
                        dpci.epgid = dpci.tid[0];
                        cis.add(dpci);
                    }
                }
                LiveDataHelper.getInstance(StartActivity.this).deleteChannels("custom01");
                LiveDataHelper.getInstance(StartActivity.this).insertChannels(cis);
            }
            MyApp.setMytvtime(modifiedTime);
        }
    }

    /**
     * 只为mytv和dpplay_tv插入类别数据库中
     */
    private boolean insertMiteVikTypes() {
        // Creates the two custom types, custom01 and custom02, that the text imports file their
        // channels under.
        Boolean bInsert = true;
        ArrayList<LiveTypeInfo> types = new ArrayList<LiveTypeInfo>();
        LiveTypeInfo typec1 = new LiveTypeInfo();
        typec1.tid = "custom01";
        typec1.tname = "自定义频道";
        types.add(typec1);
        LiveTypeInfo typec2 = new LiveTypeInfo();
        typec2.tid = "custom02";
        typec2.tname = "我的频道";
        types.add(typec2);
        try {
            MyApp.dataHelper.insertTypes(types);
        } catch (Exception e) {
            bInsert = false;
            HdpLog.e(TAG, e.getMessage());
        }
        // The import worker uses this result as the success flag for a plain-text list, so a
        // failed insert counts as a failed import.
        return bInsert;
    }
}
