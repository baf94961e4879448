/*
 * Opens and versions the local SQLite database through one shared SQLiteOpenHelper. The framework
 * runs onCreate when the file has no schema and onUpgrade when its stored version is below
 * VERSION. Both build the tables and the view from the SQL strings declared here. Those strings
 * are made from the column-name constants, so queries elsewhere can reuse the same names. Upgrades
 * keep channels_info and its rows, while type_info, live_recode and plugin_lib are dropped and
 * built again empty.
 */
package hdp.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes the framework call onUpgrade the next time an older database is
	 * opened, which empties every table except channels_info.
	 */
	public static final int VERSION=36;
	public static final String DBNAME="hdptv.db";
	/**
	 * Set lazily by getInstance and then shared for the rest of the process.
	 */
	private static DBHelper mInstance=null;
	
	public static final String CID="cid";
	public static final String NUM="num";
	public static final String CNAME="cname";
	public static final String TID="tid";	
	public static final String RETID="retid";
	public static final String SOURCETEXT="sourcetext";
	public static final String RECODENAME="rename";
	public static final String Hide ="hide"; 
	public static final String HideMARK ="hidemark";
	public static final String EPGID="epgid";
	public static final String HUIBO="huibo";
	public static final String QUALITY="quality";
	public static final String PINYIN="pinyin";
	public static final String _ID="_id";
	public static final String TNAME="tname";
	public static final String UPDATETIME="updatetime";	
	public static final String DURATION="duration";
	public static final String LASTSOURCE="lastsource";
	public static final String WATCHTIME="watchtime";
	public static final String FAVORIT="favorit";
	public static final String TNAME_LIVE_RECODE="live_recode";
	public static final String TNAME_CHANNEL_INFO="channels_info";
	public static final String TNAME_TYPE_INFO="type_info";
	public static final String VNAME_CHANNEL_INFO="channel_info_view";
	public static final int CUSTOM_NUM02=30001;
	public static final int CUSTOM_NUM03=40001;
	public static final int CUSTOM_NUM01=20001;
	public static final String P_ID="p_id";
	public static final String P_NAME="p_name";
	public static final String P_URL ="p_url";
	public static final String P_TIME ="p_time";
	public static final String CUSTOM_TID="custom";
	public static final String CUSTOM_TID01="custom01";
	public static final String CUSTOM_TID02="custom02";
	public static final String CUSTOM_TID03="custom03";
	public static final String FAVORITE_TID="favorite";
	public static final String OTHER="other";
	public static final String AREA ="area";
	public static final String SHARE="share";
	public static final String LAST="last";
	public static final String MORE="more";
	public static final String CUSTOM_TNAME01 = "自定义01";
	public static final String CUSTOM_TNAME02 = "自定义02";
	public static final String CUSTOM_TNAME03 = "自定义03";
	public static final String MORE_TNAME = "更多节目";
	public static final String FAVORITE_TNAME = "我的收藏";
	public static final String OTHER_TNAME = "即时频道";
	public static final String AREA_TNAME = "省内频道";
	public static final String SHARE_TNAME = "网友分享";
	public static final String LAST_TNAME = "最近观看";
	public static final String MITEVIK_TXT_WIFI_CHANNEL = "WIFI传源";
	public static final String MITEVIK_TXT_CUSTOM_CHANNEL = "自定义频道";
	public static final String MITEVIK_TXT_MY_CHANNEL = "我的频道";
	public static final String PLUGIN="plugin_lib";

	/**
	 * Channel rows; no column is a primary key, so _id and num have no uniqueness rule at the
	 * database level, and hidemark starts at 0.
	 */
	public final String CREATE_CHANNEL_INFO = "CREATE TABLE IF NOT EXISTS " + TNAME_CHANNEL_INFO + "( " 
			+ " " + _ID + " " + " integer " +  ", " + NUM + " integer " + "," + CNAME + " text" + " NOT NULL " + "," 
			+ TID + " " + "text" + " , " 
			+ SOURCETEXT + " text" + " , " 
			+ EPGID + " text" + " , " 
			+ HUIBO + " text" + " , " 
			+ QUALITY + " text" + " , " 
			+ PINYIN + " text" + " , "  
			+ UPDATETIME + " integer" +" ,"
			+ HideMARK + " integer" + " DEFAULT 0)";
	public final String DROP_CHANNEL_INFO = "DROP TABLE IF EXISTS " + TNAME_CHANNEL_INFO;
	public final String CREATE_PLUGIN = "CREATE TABLE IF NOT EXISTS " + PLUGIN + "( " 
			+ P_ID + " integer NOT NULL" +  ", " 
			+ P_NAME + " text " + ","
			+ P_TIME + " "+ " txt " + "," 			
			+ P_URL +  " text ) ";
	public final String DROP_PLUGIN = "DROP TABLE IF EXISTS " + PLUGIN;
	/**
	 * LEFT JOIN keeps every channel row even when no record matches, and the record columns are
	 * null then. A record matches when its rename equals the channel's cname and its retid equals
	 * the channel's tid: a channel (cname 'A', tid 't1') pairs with the record ('A', 't1') but not
	 * with ('A', 't2').
	 */
	public final String CREATE_VIEW_CHANNEL_INFO =   "CREATE VIEW IF NOT EXISTS " + VNAME_CHANNEL_INFO + 
			" AS select * from " + TNAME_CHANNEL_INFO + " LEFT JOIN  " + TNAME_LIVE_RECODE + 
			" ON " + CNAME + "=" + RECODENAME + " and " + TID + " = " + RETID ;
	public final String DROP_VIEW_CHANNEL_INFO = "DROP VIEW IF EXISTS " + VNAME_CHANNEL_INFO;
	public final String CREATE_TYPE_INFO = "CREATE TABLE IF NOT EXISTS " + TNAME_TYPE_INFO + " ( " 
			+ TID + " text" + " NOT NULL " + ", " 
			+ TNAME + " text " + ");";
	public final String DROP_TYPE_INFO = "DROP TABLE IF EXISTS " + TNAME_TYPE_INFO;
	private static final String DROP_LIVE_RECODE = "DROP TABLE IF EXISTS " + TNAME_LIVE_RECODE;
	/**
	 * Per-channel viewing record, linked to a channel by name and type rather than by a foreign
	 * key; lastsource, favorit, hide and hidemark default to 0.
	 */
	private static final String CREATE_LIVE_RECODE="CREATE TABLE IF NOT EXISTS " + TNAME_LIVE_RECODE + "( " 
			+ CID + " integer " + ", " 
			+ RETID + " text" + " , " 
			+ RECODENAME + " text" + ", " 
			+ DURATION + " integer" + " ," 
			+ LASTSOURCE +  "  "+  "integer" + " DEFAULT 0" +" ," 
			+ WATCHTIME +" " + "long" +" ," 
			+ FAVORIT +" integer" +" DEFAULT 0" +" ,"
			+ Hide +" integer" +" DEFAULT 0" +" ," 
			+ HideMARK + " integer DEFAULT 0" +")";

	private DBHelper(Context context){
		super(context,DBNAME,null,VERSION);
	}
	/**
	 * synchronized so that two threads cannot build two helpers; only the context from the first
	 * call is kept, and later ones are ignored.
	 */
	public static synchronized DBHelper getInstance(Context context){
		if(mInstance==null){
			mInstance=new DBHelper(context);
		}
		return mInstance;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The view is created after channels_info and live_recode, the two tables its SELECT
		// reads.
		db.execSQL(CREATE_CHANNEL_INFO);
		db.execSQL(CREATE_TYPE_INFO);
		db.execSQL(CREATE_LIVE_RECODE);
		db.execSQL(CREATE_VIEW_CHANNEL_INFO);
		db.execSQL(CREATE_PLUGIN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions before 30 made channels_info without the hidemark column: it is added to such a
		// table here (a database without channels_info gets the whole table from onCreate).
		if(oldVersion < 30 && DatabaseUtils.queryNumEntries(db, "sqlite_master", "type = 'table' and name = ?", new String[]{TNAME_CHANNEL_INFO}) > 0){
			db.execSQL("ALTER TABLE "+ TNAME_CHANNEL_INFO +" ADD "+HideMARK+" integer DEFAULT 0");	
		}
		// channels_info is not dropped, so onCreate's IF NOT EXISTS leaves it and its rows in
		// place; the view is rebuilt, and the other tables come back empty, losing their stored
		// records.
		db.execSQL(DROP_TYPE_INFO);
		db.execSQL(DROP_LIVE_RECODE);
		db.execSQL(DROP_VIEW_CHANNEL_INFO);
		db.execSQL(DROP_PLUGIN);
		
		onCreate(db);
		
	}

}
