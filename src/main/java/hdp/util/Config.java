/*
 * Stores app settings and small pieces of playback state in two private SharedPreferences files
 * behind one lazily built instance. One file holds general settings and the other holds on-demand
 * video cache entries. getConfig builds the instance on its first call, which opens both files
 * through the MyApp application context and sets the update flag in the general file. Every
 * accessor after that reads or writes through sp or cacheVod, and each write is committed
 * synchronously before the call returns. Some accessors also copy values into static fields of
 * MyApp, StartActivity or CommonCst, and channel reads first check a stored deleted-channel id.
 */
package hdp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.player.StartActivity;

public class Config {

	/**
	 * String labels for processor architecture variants. Interface fields are implicitly public
	 * static final, and the interface has no access modifier, so it is visible only inside package
	 * hdp.util.
	 */
	interface CpuType {
		String ARMV5_NORMAL = "ARMV5_NORMAL";
		String ARMV5_VFP = "ARMV5_VFP";

		String ARMV6_NORMAL = "ARMV6_NORMAL";
		String ARMV6_VFP = "ARMV6_VFP";

		String ARMV7_VFP = "ARMV7_VFP";
		String ARMV7_VFPV3 = "ARMV7_VFPV3";
		String ARMV7_NEON = "ARMV7_NEON";

		String X86_NORMAL = "X86_NORMAL";

		String UNKNOWN = "UNKNOWN";
	}

	/**
	 * Holds the single shared instance; it stays null until the first getConfig call creates it.
	 */
	private static Config config = null;
	   public static String LAST_CHANNEL_LATEST = "LAST_CHANNEL_LATEST";
	private String PREFS_NAME = "settingSPF";
	private SharedPreferences sp = null;
	private String KEY_CPU_TYPE = "cpu_type";
	public static final String HAS_INI_ADTVBUS = "HAS_INI_ADTVBUS";
	private String KEY_PLAYER_DECODE_TYPE = "player_decode_type";
	/**
	 * In-memory copy of the stored flag, taken before updatePreference writes anything. On a fresh
	 * install it reads -1 and stays -1 here even though 1 is then stored, so it shows the state as
	 * found at startup.
	 */
	private int preferenceUpdateFlag = -1;
	private String KEY_PREFERENCE_UPDATE_FLAG = "preference_update_flag";
	public static final String SHOW_ADS_CHANNELS = "SHOW_ADS_CHANNELS";

	/**
	 * Fixed defaults with no setter in this class; the two getters below return them unchanged.
	 */
	private int videoSourceTryTime = 2;
	private boolean autoChangeChannelWhenPlayFail = true;

	//VOD RECORD CACHE
	SharedPreferences cacheVod=null;

	/**
	 * Used as a key into sp, read as an int in resetWhenDelCollect to find a channel id whose
	 * removal should reset the current channel.
	 */
	public static final String DELEL_CURRENT_CHANNELID = "DELEL_CURRENT_CHANNELID";

	/**
	 * Writes 1 under the flag key when the stored value is absent (-1), zero or negative. Example:
	 * on the first launch it reads -1 and stores 1; on the next launch it reads 1 and writes
	 * nothing.
	 */
	private void updatePreference() {
		preferenceUpdateFlag = sp.getInt(KEY_PREFERENCE_UPDATE_FLAG, -1);
 
		if (preferenceUpdateFlag <= 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(KEY_PREFERENCE_UPDATE_FLAG, 1);
			editor.commit();
		}

	}

	/**
	 * initSharedPre must run first, because updatePreference reads sp and would fail on a null
	 * field if the order were swapped.
	 */
	private void init(Context contxt) {
		initSharedPre(contxt);
		updatePreference();
	}

	/**
	 * Takes its context from MyApp.getContext(), so the first getConfig call must come after that
	 * context is available.
	 */
	private Config() {
				init(MyApp.getContext());
	}

	/**
	 * Creates the instance only when the field is still null; every later call returns the same
	 * object.
	 */
	public static Config getConfig() {
		if (null == config)
			config = new Config();
		return config;
	}

	/**
	 * Public, so calling it again rebinds both sp and cacheVod to files opened through the given
	 * context.
	 */
	public void initSharedPre(Context context) {
		this.sp = context.getSharedPreferences(this.PREFS_NAME, Context.MODE_PRIVATE);
		cacheVod=context.getSharedPreferences("vod_cache_hdpfans", Context.MODE_PRIVATE);

	}

	public int getVideoSourceTryTime() {
		return videoSourceTryTime;
	}

	public boolean isAutoChangeChannelWhenPlayFail() {
		return autoChangeChannelWhenPlayFail;
	}

	private String cpuType;
	public String getCpuType() {
		return cpuType;
	}
	
	
	/**
	 * The static MyApp.AutoLive is updated before the write, so code reading that field sees the
	 * new value even before the commit finishes.
	 */
	public void setAutoLive(boolean MyAutoLive) {
		MyApp.AutoLive = MyAutoLive;
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("AutoLive", MyAutoLive);
		localEditor.commit();
	}
	
	/**
	 * Each read refreshes MyApp.AutoLive from storage, which defaults to false when the key is
	 * absent.
	 */
	public boolean getAutoLive() {
		MyApp.AutoLive = this.sp.getBoolean("AutoLive", false);
		return MyApp.AutoLive;
	}
	
	public void setCloseAutoLiveDiy(boolean closeDiy){
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("setCloseAutoLiveDiy", closeDiy);
		localEditor.commit();
	}

	/**
	 * Defaults to true when nothing is stored, unlike most boolean getters here.
	 */
	public boolean getCloseDiy(){
		return this.sp.getBoolean("setCloseAutoLiveDiy", true);
	}
	
	//解码类型
	public void setJiemaType(String MyJiema) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("JieMaType", MyJiema);
		localEditor.commit();
	}
	
	public String getJiemaType() {
		// Returns "HARD" until setJiemaType stores another value.
		return this.sp.getString("JieMaType", "HARD");		
	}
	
	public void setProxy(String MyProxy) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("proxy", MyProxy);
		localEditor.commit();
	}
	
	public String getProxy() {
		return this.sp.getString("proxy", "");		
	}

	public void setCrashEmail(String email) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("crashEmail", email);
		localEditor.commit();
	}

	public String getCrashEmail() {
		return this.sp.getString("crashEmail", "crash-report@mail.example");
	}

	public void setTvSize(String size) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("TvSize", size);
		localEditor.commit();
	}

	public String getTvSize() {
		return this.sp.getString("TvSize", "middle");
	}
	
	public void setEpgShow(boolean show) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("EpgShow", show);
		localEditor.commit();
	}

	public boolean getEpgShow() {
		return  this.sp.getBoolean("EpgShow", true);
	}



	public void setHBWSJM(boolean HBWSJM) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("HBWSJM", HBWSJM);
		localEditor.commit();
	}

	public boolean getHBWSJM() {
		return this.sp.getBoolean("HBWSJM", false);
	}
	
	public void setFocusHistory(int indeFocus) {
		Editor localEditor = this.sp.edit();
		localEditor.putInt("setFocusHistory", indeFocus);
		localEditor.commit();
	}

	/**
	 * Returns -1 when no focus index has been saved, so callers can tell this apart from index 0.
	 */
	public int getFocusHistory(){
		return this.sp.getInt("setFocusHistory", -1);
	}
	

	public void setTvScale(String scale) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("TvScale", scale);
		localEditor.commit();
	}

	public String getTvScale() {
		return this.sp.getString("TvScale", "quanping");
	}

	/**
	 * The where value picks both the storage key "pw" + where and, only when isOpenData is true,
	 * which StartActivity flag to set. Example: where=2 with isOpenData=true sets Pw2 and stores
	 * the password under "pw2". Values other than 1 to 3 still store the password but set no flag.
	 * Flags are only ever set to true here.
	 */
	public void setPassWord(int where, String password,boolean isOpenData) {
		if(isOpenData){
			if(where==1){
				StartActivity.Pw1=true;
			}else if(where==2){
				StartActivity.Pw2=true;
			}else if(where==3){
				StartActivity.Pw3=true;
			}
		}
		Editor localEditor = this.sp.edit();
		localEditor.putString("pw" + where, password);
		localEditor.commit();
	}

	/**
	 * Uses the same "pw" + where key as setPassWord and returns an empty string when nothing is
	 * stored.
	 */
	public String getPassWord(int where) {
		return this.sp.getString("pw" + where, "");
	}
	
	public void setShowLocal(boolean show) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("ShowLocal", show);
		localEditor.commit();
	}
	
	public boolean getShowLocal(){
		return	this.sp.getBoolean("ShowLocal", true);
	}
	
	
	public void setShowLast(boolean show) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("ShowLast", show);
		localEditor.commit();
	}
	
	public boolean getShowLast(){
		return	this.sp.getBoolean("ShowLast", true);
	}

	public void setShowFav(boolean show) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("ShowFav", show);
		localEditor.commit();
	}
	
	public boolean getShowFav(){
		return	this.sp.getBoolean("ShowFav", true);
	}
	
	public void setTurn(boolean turn) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("ChannelTurn", turn);
		localEditor.commit();
	}
	public boolean getTurn() {
		return this.sp.getBoolean("ChannelTurn", false);
	}
	
	/**
	 * Reads the key that setSateTimeShilft writes; the stored key name itself begins with "get".
	 */
	public boolean getSateTimeShilft() {
		return this.sp.getBoolean("getSateTimeShilft", false);
	}
	
	/**
	 * 获取储存的数值
	 * @param key
	 * @return
	 */
	public int getValueInt(String key){
		// A null or empty key returns 0 without touching the prefs. Other keys are trimmed, so "
		// vol " and "vol" read the same entry.
		if (TextUtils.isEmpty(key)) {
			return 0;
		}
		return this.sp.getInt(key.trim(), 0);
	}

	/**
	 * 获取储存的数值,跟上面的函数主用是，在大部分时候-1才是默认值
	 * @param key
	 * @return
	 */
	public int getValueIntFlag(String key){
		// Same lookup as getValueInt, but it returns -1 for an absent key, so a stored 0 can be
		// told apart from no value.
		if (TextUtils.isEmpty(key)) {
			return -1;
		}
		return this.sp.getInt(key.trim(), -1);
	}
	/**
	 * 保存int数值
	 * @param key
	 * @param value
	 */
	public void saveValueInt(String key, int value) {
		// Trims the key in the same way the int getters do, so keys with surrounding spaces still
		// match.
		sp.edit().putInt(key.trim(), value).commit();
	}

	/**
	 * 读取储存的字符串
	 * @param key
	 * @return
	 */
	public String getValueStr(String key) {
		// The key is not trimmed here, unlike in the int accessors, so the exact key string must
		// match.
		return this.sp.getString(key, "");
	}

	/**
	 * 读取布尔值
	 * @param key
	 * @return
	 */
	public Boolean getValueBoolean(String key) {
		// Returns false when the key is absent; the primitive result is boxed into Boolean.
		return this.sp.getBoolean(key, false);
	}
	
	/**
	 * 保存布尔值
	 * @param key
	 * @param value
	 */
	public  void setValueBoolean(String key,boolean value) {
		this.sp.edit().putBoolean(key, value).commit();;
	}

	/**
	 * 保存一个字符串
	 * @param key
	 * @param value
	 */
	public void saveValueStr(String key, String value) {
		// Writes nothing when either the key or the value is null or empty, so the previous value
		// stays. Example: saveValueStr("k", "") leaves the old "k" in place, and this method
		// cannot clear a string.
		if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)){
			sp.edit().putString(key, value).commit();
		}
	}
	
	/**
	 * 读取储存的字符串
	 * @param key
	 * @return
	 */
	public String VodgetValueStr(String key) {
		// Reads from the separate video cache file, not the general settings file.
		return this.cacheVod.getString(key, "");
	}

	/**
	 * 保存一个字符串
	 * @param key
	 * @param value
	 */
	public void VodsaveValueStr(String key, String value) {
		// Same empty-input rule as saveValueStr, applied to the video cache file.
		if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)){
			cacheVod.edit().putString(key, value).commit();
		}
	}

	/**
	 * 清理下缓存
	 */
	public void VodClearCache(){
		// Clears only the video cache file. Any exception is caught and dropped, so the log line
		// runs only when the clear and commit return normally.
		try {
			cacheVod.edit().clear().commit();
			HdpLog.d("Config", "clear--vod--data-cache!");
		} catch (Exception e) {}
	}

	public void setSateTimeShilft(boolean timeShift) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("getSateTimeShilft", timeShift);
		localEditor.commit();
	}
	
	public void setShilftTime(String time) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("setShilftTime", time);
		localEditor.commit();
	}
	
	public String getShilftTime(){
		// Returns "0" when no shift time has been stored.
		return this.sp.getString("setShilftTime", "0");
	}
	
	public void setCanListTime(String time) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("UpTimeok", time);
		localEditor.commit();
	}
	
	public String getCanListTime(){
		return this.sp.getString("UpTimeok", "1991");
	}
	
	/**
	 * The p2p flag decides which of two keys receives the timeout, so each mode keeps its own
	 * value.
	 */
	public void setTimeout(int timeout,boolean p2p) {
		Editor localEditor = this.sp.edit();
		if(p2p){
			localEditor.putInt("Timeout_p2p", timeout);
		}else {
			localEditor.putInt("Timeout_del", timeout);
		}
		localEditor.commit();
	}
	
	/**
	 * Reads the key chosen by the p2p flag, returning 20 for p2p and 15 otherwise when nothing is
	 * stored.
	 */
	public int getTimeout(boolean p2p){
		if(p2p){
			return this.sp.getInt("Timeout_p2p", 20);
		}else {
			return this.sp.getInt("Timeout_del", 15);
		}
		
	}
	
	public void setTumd5(String md5) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("picmd5", md5);
		localEditor.commit();
	}
	
	public String getTumd5(){
		return this.sp.getString("picmd5", "1991");
	}
	
	public void setExitPicmd5(String md5) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("exitpicmd5", md5);
		localEditor.commit();
	}
	
	public String getExitPicmd5(){
		return this.sp.getString("exitpicmd5", "1991");
	}
	
	public void setgimiuid(String uid) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("gimiuid", uid);
		localEditor.commit();
	}
	
	public String getgimiuid(){
		return this.sp.getString("gimiuid", "-1");
	}

	public void setgimiuser(String user) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("gimiuser", user);
		localEditor.commit();
	}

	public String getgimiuser(){
		return this.sp.getString("gimiuser", "Error:重启再试!");
	}

	public void setgimicode(String code) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("gimicode", code);
		localEditor.commit();
	}


	public String getgimicode(){
		return this.sp.getString("gimicode", "-1");
	}
	
	public void setPlayTypeId(int typeId) {
		Editor localEditor = this.sp.edit();
		localEditor.putInt("playCurrentType_id", typeId);
		localEditor.commit();
	}

	/**
	 * id
	 * @return
	 */
	public int getPlayTypeId() {
		// Returns -1 when no type id has been saved.
		return this.sp.getInt("playCurrentType_id", -1);
	}
	
	public void setMytvtime(long mytv) {
		Editor localEditor = this.sp.edit();
		localEditor.putLong("sdTime", mytv);
		localEditor.commit();
	}
	
	public long getMytvtime(){
		// Uses a long slot and defaults to -1 when the key is absent.
		return  this.sp.getLong("sdTime", -1);
	}
	
	public void SetChannelTime(String channelTime) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("channelTime", channelTime);
		localEditor.commit();
	}

	public String GetChannelTime() {
		return this.sp.getString("channelTime", "0");		
	}
	
	public void SetUpkey(String upkey) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("upkey", upkey);
		localEditor.commit();
	}

	public String GetUpkey() {
		return this.sp.getString("upkey", "0");		
	}
	public void SetSokey(String sokey) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("sokey", sokey);
		localEditor.commit();
	}

	public String GetSokey() {
		return this.sp.getString("sokey", "hdp");		
	}

	public void SetIPkey(String ipKey) {
		Editor localEditor = this.sp.edit();
		localEditor.putString("IPkey", ipKey);
		localEditor.commit();
	}

	public String GetIPkey() {
		return this.sp.getString("IPkey", "0");		
	}
	
	public void setVitamioStatic(boolean ok) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("sook", ok);
		localEditor.commit();
	}

	public boolean getVitamioStatic() {
		
		return this.sp.getBoolean("sook", false);
	}
	
	
	public void setVitamio422Downloaded(boolean downloaded) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("vitamio422", downloaded);
		localEditor.commit();
	}

	public boolean getVitamio422Downloaded() {
		
		return this.sp.getBoolean("vitamio422", false);
	}

	public void setBaiduT5So(boolean hasSo) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("hasBaiduTSo", hasSo);
		localEditor.commit();
	}

	public boolean hasBaiduT5So() {
		
		return this.sp.getBoolean("hasBaiduTSo", false);
	}
	
	/**
	 * Sets CommonCst.LiveArea before persisting, so readers of that static see the new area at
	 * once.
	 */
	public void setLiveArea(String area) {
		CommonCst.LiveArea=area;
		Editor localEditor = this.sp.edit();
		localEditor.putString("LiveArea", area);
		localEditor.commit();
	}

	/**
	 * Each read also overwrites CommonCst.LiveArea, with "自动" as the default when nothing is stored.
	 */
	public String getLiveArea() {		 
		CommonCst.LiveArea = this.sp.getString("LiveArea", "自动");
		return CommonCst.LiveArea;
	}
	
	
	public String getmacAddress(){
		return this.sp.getString("macAddress", "");
	}
	
	public void setmacAddress(String macAddress){
		Editor localEditor = this.sp.edit();
		localEditor.putString("macAddress", macAddress);
		localEditor.commit();
	}
	/**
	 *  获取UUID
	 * @return
	 */
	public String GetUUID(){
		return this.sp.getString("uuidx", "");
	}
	
	/**
	 * 保存UUID
	 * @param uuidx
	 */
	public void SetUUID(String uuidx){
		Editor localEditor = this.sp.edit();
		localEditor.putString("uuidx", uuidx);
		localEditor.commit();
	}
	
	/**
	 * Writes TID and VID in a single commit so the pair is stored together. The method is
	 * synchronized on this instance.
	 */
	public synchronized void setMychannelInfo(String tid,int vid) {
		HdpLog.i("Config", "tid:" + tid+",vid:"+vid);
		Editor localEditor = this.sp.edit();
		localEditor.putString("TID",  tid);
		localEditor.putInt("VID",  vid);
		localEditor.commit();
	}

	/**
	 * Runs resetWhenDelCollect first, so a channel whose id matches the deleted id is replaced by
	 * the default before VID is read.
	 */
	public int getMychannelInfovid() {
		resetWhenDelCollect();
		return this.sp.getInt("VID",  1);
	}
	
	/**
	 * Applies the same reset check as the vid getter before returning TID, which defaults to "2".
	 */
	public String getMychannelInfotid() {
		resetWhenDelCollect();
		return this.sp.getString("TID", "2");
	}

	/**
	 * 取消收藏后，重置TID
	 */
	public void resetWhenDelCollect(){
		// Compares the deleted id (default 0) with the stored VID (default 1). Example: if the
		// deleted id is 5 and VID is 5, the pair becomes ("2", 1). If neither key is stored, 0
		// differs from 1 and nothing is reset.
		if(getValueInt(Config.DELEL_CURRENT_CHANNELID) == this.sp.getInt("VID",  1)){
			setMychannelInfo("2",1);
		}
	}

	/**
	 * Clears only the general settings file, including the update flag; the video cache file is
	 * untouched. The flag is written again only by updatePreference, which runs when the instance
	 * is created.
	 */
	public void ClearPre() {
		Editor localEditor = this.sp.edit();
		localEditor.clear();
		localEditor.commit();
	}
	
	
	
	/**
	 * This and the setters below mirror the value into a CommonCst static and persist it. Nothing here
	 * reads these keys back.
	 */
	public void setErrorUrl(String url) {
		CommonCst.ErrorUrl = url ;
		Editor localEditor = this.sp.edit();
		localEditor.putString("ErrorUrl", url);
		localEditor.commit();
	}

	public void setLive_Cookie(String cookie) {
		CommonCst.LiveCookie = cookie ;
		Editor localEditor = this.sp.edit();
		localEditor.putString("LiveCookie", cookie);
		localEditor.commit();
	}

	public void setLive_Referer(String referer) {
		CommonCst.Live_Referer = referer;
		Editor localEditor = this.sp.edit();
		localEditor.putString("Live_Referer", referer);
		localEditor.commit();
	}

	public void setLive_Range(String range) {
		CommonCst.Live_Range = range;
		Editor localEditor = this.sp.edit();
		localEditor.putString("Live_Range", range);
		localEditor.commit();
	}
	
	public void setLiveSeek(String seek) {
		CommonCst.LiveSeek = seek;
		Editor localEditor = this.sp.edit();
		localEditor.putString("LiveSeek", seek);
		localEditor.commit();
	}
	
	
	public void setUserMac(String mac) {
		CommonCst.User_Mac = mac;
		Editor localEditor = this.sp.edit();
		localEditor.putString("User_Mac", mac);
		localEditor.commit();
	}

	public void setLiveEpg(String epg) {
		CommonCst.LiveEpg = epg;
		Editor localEditor = this.sp.edit();
		localEditor.putString("LiveEpg", epg);
		localEditor.commit();
	}
	public void setLiveNextEpg(String nextEpg) {
		CommonCst.LiveNextEpg = nextEpg;
		Editor localEditor = this.sp.edit();
		localEditor.putString("LiveNextEpg", nextEpg);
		localEditor.commit();
	}
	public void setLiveNextUrl(String nextUrl) {
		CommonCst.LiveNextUrl = nextUrl;
		Editor localEditor = this.sp.edit();
		localEditor.putString("LiveNextUrl", nextUrl);
		localEditor.commit();
	}
	
	
	
	public void setVolSet(boolean volSet) {
		Editor localEditor = this.sp.edit();
		localEditor.putBoolean("VolSet", volSet);
		localEditor.commit();
	}
	public boolean getVolSet() {
		return this.sp.getBoolean("VolSet", false);
	}
	
	/**
	 * Clears the separate "httpsp" file opened through the given context. The local sp shadows the
	 * field, so the settings file is not affected.
	 */
	public void deletePluginMust(Context contx) {
		SharedPreferences sp = contx.getSharedPreferences("httpsp", Context.MODE_PRIVATE);
		Editor localEditor = sp.edit();
		localEditor.clear();
		localEditor.commit();
	}

	
	//HTT P2P Config
	public static  final String KEY_LASTTEST_P2P = "KEY_LASTTEST_P2P";
	
	public void resetP2pHistory() {
		// Stores the non-empty string "-1", which passes saveValueStr's empty check and replaces
		// any saved uri.
		saveValueStr(KEY_LASTTEST_P2P, "-1");
	}
	
	public void saveP2pPlay(String uri) {
		// A null or empty uri is ignored by saveValueStr, so the previously saved uri stays in
		// place.
		saveValueStr(KEY_LASTTEST_P2P, uri);
	}

}
