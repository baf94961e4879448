/*
 * Holds app-wide constants and mutable static settings: endpoint templates, id ranges for
 * user-collected and shared sources, negative channel type codes and per-channel playback
 * parameters. UrlPluginCaller.getPlayer_headers reads several of these to build request headers.
 * The non-final String fields can be reassigned at runtime, and every reader sees whatever value
 * was written last, with no synchronization.
 */
package hdp.plugin;

import android.os.Build;

public class CommonCst {
    /*====用户登录地址===*/
    public static String USER_LOGIN_URL = "http://down.tvportal.example/hdp_m_login.php";//登录地址
    public static String USER_REGIST_URL = "http://www.tvportal.example/member.php?mod=reg123";//注册地址
    /**
     * The %s placeholder is filled by String.format with a user id; USER_NET_CHANNEL_COLLECT_URL
     * below works the same way.
     */
    public static String USER_HEAD_URL = "http://www.tvportal.example/uc_server/avatar.php?uid=%s";//头像地址
    public static String USER_FORGET_URL = "";//忘记密码地址
    public static String USER_NET_CHANNEL_COLLECT_URL = "http://www.tvportal.example/mylive/json_m_v2.php?uid=%s";//收藏的源地址

    /**
     * Together with MIN_NET_COLLECT_TYPE_ID this sets the bounds for user-collected category ids,
     * from 1000 to 1100.
     */
    public static final int MAX_NET_COLLECT_TYPE_ID = 1100;//最大用户分类id
    public static final int MIN_NET_COLLECT_TYPE_ID = 1000;//最小用户分类id
    public static final int GET_DATA_SUCCESS = 100;
    public static final int GET_DATA_FAILED = 101;
    public static final int DATA_LAST_REQUEST_TIME = 2100;
    /**
     * Together with MAX_NET_SHARE_ID this sets the bounds for shared source ids, from 3000 to
     * 3999.
     */
    public static final int MIN_NET_SHARE_ID = 3000;//最小共享源id
    public static final int MAX_NET_SHARE_ID = 3999;//最大共享源id

    /**
     * 300 * 1000 is evaluated as an int, 300000 milliseconds, then widened to long.
     */
    public static final long PROGRAM_EXPIRE_TIME = 300 * 1000;//5分钟

    /**
     * All channel type codes are negative, so they stay apart from the positive id ranges above.
     */
    public static final int CHANNEL_TYPE_AREA = -101;// 区域
    public static final int CHANNEL_TYPE_LOOP = -102;// 首页轮播
    public static final int CHANNEL_TYPE_NET_SHARE = -103; //用户共享源
    public static final int CHANNEL_TYPE_NET_COLLECT = -104;//用户收藏源
    public static final int CHANNEL_TYPE_CUSTOM = -105;// 自定义源
    public static final long CHANNEL_PLAY_HISTORY_LIMIT = 30l;
    @Deprecated
    public static final int CHANNEL_TYPE_LOCAL = -100;// 本地
    public static final String APP_TAG = "HDPLive";

    public static String SINA_LOCATION_URL = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";
    public static String APP_UPDATE_CHECK_URL = "http://203.0.113.53/mobile/update.txt";//apk升级地址
    public static String CHANNEL_UPDATE_CHECK_URL = "http://203.0.113.53/apk_api/itv_update_m.php";//更新源地址
    public static String CHANNEL_DOWNLOAD_URL = "http://203.0.113.53/apk_api/itv_m_v5.zip";//源下载地址
    public static String VITAMIO_SO_URL = "http://media.cdnhost.example/vt/422/libarm.so";
    public static String NOTIFICATION_URL = "http://box.tvportal.example/message.txt";
    public static String PLAY_ADV_URL = "http://box.tvportal.example/adv.txt";
    public static String RECOMMEND_APP_URL = "http://down.tvportal.example/app_m.json";
    public static String CACHE_LOOP_ADS_FILE_NAME = "home_loop_ads.json";
    

    public static String ErrorUrl = "";
    public static String LiveEpg = "-";//频道EPG开关
    public static String LiveArea = "";//频道地区
    public static String LiveCity = "";//频道城市
    public static String Livedist = "";
    public static String LiveSeek = "0";//时移,0关闭时移，1时移开启
    /**
     * getPlayer_headers adds a Cookie header unless this is null or "-", so the default empty
     * string still yields a Cookie header with an empty value.
     */
    public static String LiveCookie = "";//播放频道的cookie
    public static String User_Mac = "";
    public static String LiveNextEpg = "-";
    public static String LiveNextUrl = "-";
    /**
     * Computed once at class initialization from the device model and sent as the User-Ver header.
     */
    public static String User_Ver = "HdpLive (" + Build.MODEL + ")";
    /**
     * Either one URL substring or several joined by "|". A play URL that contains one of them gets
     * the header Range: bytes=.
     */
    public static String Live_Range = "live.gslb.letv.com/gslb";//请求时是否包含range头文件
    public static String User_Agent = "Mozilla/5.0 (Linux; U; Android 4.0; en-us; Nexus One Build/ERD62; iPad; CPU iPad OS 7_0_0 like Mac OS X) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";//播放指定的UA
    /**
     * budingParseUrl fills the three %s placeholders in order with "android", "hdp" and the live
     * URL.
     */
    public static String budingUrl = "http://api.buding.tv/v2/base/playlink/get_playinfo?platform=%s&source=%s&url=%s";
    /**
     * Entries are separated by "|". A plain entry that the play URL contains sets Referer to the
     * play URL itself. An entry of the form "match@value" sets Referer to the part after "@".
     */
    public static String Live_Referer = "tvportal.example";//播放这些网址的频道需要增加referer
}
