/*
 * Stores and reads a live-TV channel catalogue in SQLite through DBHelper. Channel rows go in
 * channels_info, categories in type_info, per-channel user state (favourite, hide, hidemark, last
 * source, watch time, duration) in live_recode, and plugin entries in plugin_lib. Reads go through
 * channel_info_view, which left-joins channels_info to live_recode on channel name and type id, so
 * user state outlives a catalogue reload as long as a channel keeps its name and tid. initLiveDB
 * rebuilds the catalogue in one transaction and keeps custom channels. The list getters drop
 * hidden rows and password-locked custom types.
 */
package hdp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.javabean.LiveChannelInfo;
import hdp.javabean.LiveDataInfo;
import hdp.javabean.LiveTypeInfo;
import hdp.javabean.UpdateInfo;
import hdp.player.DecryUtils;
import hdp.player.StartActivity;

import java.util.ArrayList;

public class LiveDataHelper {
	static String TAG = "LiveDataHelper-->";
	/**
	 * Lazily created by getInstance; the constructor is public too, so extra instances can exist,
	 * each wrapping what DBHelper.getInstance returns.
	 */
	private static LiveDataHelper mInstance = null;
	private DBHelper dbHelper;

	public static synchronized LiveDataHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LiveDataHelper(context);
		}
		return mInstance;
	}

	public LiveDataHelper(Context context) {
		this.dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Closes the handle from getReadableDatabase; any caller still holding that same handle can no
	 * longer use it.
	 */
	public void CloseDB() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.close();
	}

	/**
	 * Empties the catalogue by dropping channels_info and its view and recreating both with no
	 * rows; live_recode is not touched, so favourites and hide flags rejoin once channels with the
	 * same name and tid are inserted again.
	 */
	public void DropDB() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// 如果数据库存在，删除表
		db.execSQL("DROP TABLE IF EXISTS channels_info");
		// The view is dropped together with the table and rebuilt after it, so it selects from the
		// newly created channels_info.
		db.execSQL("DROP VIEW IF EXISTS channel_info_view");

		db.execSQL("CREATE TABLE IF NOT EXISTS channels_info"
				+ "(_id  integer , "
				+ "num integer ,"
				+ "cname text NOT NULL ,"
				+ "tid text , "
				+ "sourcetext text , "
				+ "epgid text , "
				+ "huibo text , "
				+ "quality text , "
				+ "pinyin text , "
				+ "updatetime integer ,"
				+ "hidemark integer DEFAULT 0" + ")");

		// LEFT JOIN keeps channels that have no live_recode row; their favorit, hide, lastsource
		// and duration come back NULL, which Cursor.getInt/getLong read as 0.
		db.execSQL("CREATE VIEW IF NOT EXISTS "
				+ "channel_info_view AS select * from "
				+ "channels_info LEFT JOIN  "
				+ "live_recode ON "
				+ "cname="
				+ "rename and "
				+ "tid = retid");
	}

	/**
	 * Chooses one of four queries by t_id and maps each row to a LiveChannelInfo; returns null
	 * both when nothing matches and when a password-locked custom type is requested.
	 */
	public ArrayList<LiveChannelInfo> getChannelListByTid(String t_id) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<LiveChannelInfo> channels = null;
		if (t_id.equals("favorite")) {
			// Favourites span all types; the hide filter is not applied in this branch, and
			// records whose tid is "last" are left out.
			cursor = db.rawQuery("select * from "
					+ "channel_info_view where "
					+ "favorit like  ? and "
					+ "tid not like ? ", new String[] {
					"1", "last" });
		} else if (t_id.contains("uid")) {

			// Prefix match: any t_id containing "uid" matches every tid that starts with it, e.g.
			// "uid7" also matches "uid70".
			cursor = db
					.rawQuery(
							"select * from "
									+ "channel_info_view"
									+ " where "
									+ "tid"
									+ " like  ? "
									+ " and  "
									+ "(Hide is null or Hide !=1)",
							new String[] { t_id + "%" });
		} else if (t_id.equals("last") && MyApp.getShowLast()) {
			// Only taken when MyApp.getShowLast() is true, otherwise "last" falls through to the
			// generic branch; returns the 15 most recently watched, non-hidden channels of any
			// type.
			cursor = db.rawQuery("select * from "
					+ "channel_info_view where "
					+ "watchtime > 0  and  "
					+ "(Hide is null or Hide !=1)"
					+ " order by "
					+ "watchtime desc limit 15", null);
		} else {
			// LIKE with no wildcard acts as an equality test, except that SQLite compares ASCII
			// case-insensitively and treats '_' in t_id as a single-character wildcard.
			cursor = db.rawQuery(
					"select * from channel_info_view"
							+ " where tid like  ? "
							+ " and  " + "(Hide is null or Hide !=1)",
					new String[] { t_id });
		}

		// A custom type is locked when its password is non-empty and the matching
		// StartActivity.PwN flag is still false; the caller then gets null, the same as for an
		// empty type.
		if (cursor.getCount() > 0) {
			if ("custom01".equals(t_id)) {
				HdpLog.e("pw", "-" + MyApp.getPassWord(1));
				HdpLog.e("b", StartActivity.Pw1 + "");
				if (!StringUtils.isEmpty(MyApp.getPassWord(1))
						&& !StartActivity.Pw1) {
					cursor.close();
					return null;
				}
			} else if ("custom02".equals(t_id)) {
				if (!StringUtils.isEmpty(MyApp.getPassWord(2))
						&& !StartActivity.Pw2) {
					cursor.close();
					return null;
				}
			} else if ("custom03".equals(t_id)) {
				if (!StringUtils.isEmpty(MyApp.getPassWord(3))
						&& !StartActivity.Pw3) {
					cursor.close();
					return null;
				}
			}
			channels = new ArrayList<LiveChannelInfo>();

			while (cursor.moveToNext()) {
				// In the "last" list, rows are filtered one by one using retid, the type the watch
				// record belongs to; watchtime > 0 implies a joined live_recode row, so retid is
				// not null here.
				if (t_id.equals("last")) {
					String tid = cursor.getString(cursor
							.getColumnIndex("retid"));
					if (tid.equals("custom01")) {
						if (!StringUtils.isEmpty(MyApp.getPassWord(1))
								&& !StartActivity.Pw1) {
							continue;
						}
					} else if (tid.equals("custom02")) {
						if (!StringUtils.isEmpty(MyApp.getPassWord(2))
								&& !StartActivity.Pw2) {
							continue;
						}
					} else if (tid.equals("custom03")) {
						if (!StringUtils.isEmpty(MyApp.getPassWord(3))
								&& !StartActivity.Pw3) {
							continue;
						}
					}
				}

				LiveChannelInfo info = new LiveChannelInfo();
				// A NULL hide (no live_recode row) reads as 0 and so means visible.
				int h = cursor.getInt(cursor
						.getColumnIndex("hide"));
				info.hide = (h == 0) ? false : true;

				info.vid = cursor.getInt(cursor
						.getColumnIndex("_id"));
				info.num = cursor.getInt(cursor
						.getColumnIndex("num"));
				info.vname = cursor.getString(cursor
						.getColumnIndex("cname"));
				// tid is set to the requested list id rather than the row's stored tid. So entries
				// from "favorite" or "last" carry that id, and updateChannelFav and
				// updateLastSoure later use it as retid.
				info.tid = new String[] { t_id };
				info.epgid = cursor.getString(cursor
						.getColumnIndex("epgid"));
				info.huibo = cursor.getString(cursor
						.getColumnIndex("huibo"));
				info.quality = cursor.getString(cursor
						.getColumnIndex("quality"));
				info.pinyin = cursor.getString(cursor
						.getColumnIndex("pinyin"));
				// sourcetext holds every source URL joined with '#'; splitting yields one entry
				// per source, and an empty string yields a single empty entry.
				info.liveSources = cursor
						.getString(
								cursor.getColumnIndex("sourcetext"))
						.split("#");
				// lastsource, duration and favorit come from live_recode via the view and are 0
				// when the channel has no record.
				info.lastSource = cursor.getInt(cursor
						.getColumnIndex("lastsource"));
				info.duration = cursor.getLong(cursor
						.getColumnIndex("duration"));
				info.favorite = cursor.getInt(cursor
						.getColumnIndex("favorit")) == 0 ? false
						: true;

				channels.add(info);
			}
		}
		cursor.close();
		return channels;

	}

	/**
	 * Lists channels for the management screen: the general branch also returns hidden channels so
	 * they can be shown again; favourites are not managed here and return null.
	 */
	public ArrayList<LiveChannelInfo> ManageByTid(String tid) {
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<LiveChannelInfo> channels = null;
		if (tid.equals("favorite")) {
			return null;
		} else if (tid.equals("last")) {
			cursor = db.rawQuery(
					"select * from channel_info_view where " 
			+ "watchtime > 0  and  "
					+ "(Hide is null or Hide !=1)"
					+ " order by "
					+ "watchtime desc limit 15", null);
		} else {
			cursor = db.rawQuery("select * from "
					+ "channel_info_view where "
					+ "tid like  ?",
					new String[] { tid });
		}
		if (cursor.getCount() > 0) {
			channels = new ArrayList<LiveChannelInfo>();
			while (cursor.moveToNext()) {

				LiveChannelInfo info = new LiveChannelInfo();
				info.vid = cursor.getInt(cursor
						.getColumnIndex("_id"));
				info.num = cursor.getInt(cursor
						.getColumnIndex("num"));
				info.vname = cursor.getString(cursor
						.getColumnIndex("cname"));
				// Only "last" rows need the owning type: updateChannelLast matches on parenttid
				// and vname to clear one watch record.
				if (tid.equals("last")) {
					info.parenttid = cursor.getString(cursor
							.getColumnIndex("retid"));
				}
				info.tid = new String[] { tid };
				info.hide = cursor.getInt(cursor
						.getColumnIndex("hide")) == 0 ? false
						: true;

				channels.add(info);
			}
		}
		cursor.close();

		return channels;
	}

	/**
	 * One-time migration of custom channels from the older channel_info table. It returns null if
	 * that table is absent or channels_info already has rows; otherwise it reads the custom% rows
	 * and drops the old table. Any exception is swallowed and whatever was built so far is
	 * returned.
	 */
	public ArrayList<LiveChannelInfo> GetCustomList() {
		ArrayList<LiveChannelInfo> channels = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {

			Cursor cursor = db
					.rawQuery(
							"select * from sqlite_master WHERE type = 'table' and name='channel_info'",
							null);
			// sqlite_master lists every table, so a count of zero means the old channel_info table
			// does not exist.
			if (cursor.getCount() == 0) {
				cursor.close();
				return channels;
			}
			cursor.close();

			// custom channels are only carried over from the old table while the new one is empty
			cursor = db.rawQuery("select * from channels_info", null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.close();
				return channels;
			}
			cursor.close();

			cursor = db.rawQuery("select * from channel_info"
					+ " where tid like  ?",
					new String[] { "custom%" });
			if (cursor != null && cursor.getCount() > 0) {
				channels = new ArrayList<LiveChannelInfo>();
				while (cursor.moveToNext()) {

					LiveChannelInfo info = new LiveChannelInfo();
					info.vid = cursor.getInt(cursor
							.getColumnIndex("_id"));
					info.num = cursor.getInt(cursor
							.getColumnIndex("num"));
					info.vname = cursor.getString(cursor
							.getColumnIndex("cname"));

					// Unlike getChannelListByTid, this keeps the row's own tid; insertCustomForUp
					// writes tid[0] back unchanged.
					info.tid = new String[] { cursor.getString(cursor
							.getColumnIndex("tid")) };
					info.epgid = cursor.getString(cursor
							.getColumnIndex("epgid"));
					info.huibo = cursor.getString(cursor
							.getColumnIndex("huibo"));
					info.quality = cursor.getString(cursor
							.getColumnIndex("quality"));
					info.pinyin = cursor.getString(cursor
							.getColumnIndex("pinyin"));
					info.liveSources = cursor
							.getString(
									cursor.getColumnIndex("sourcetext"))
							.split("#");

					channels.add(info);
				}
			}
			// Dropping the old table after reading makes the migration run at most once; it is
			// reached only while channels_info is empty.
			db.execSQL("DROP TABLE IF EXISTS channel_info");
			cursor.close();
		} catch (Exception e) {
		}
		return channels;
	}

	/**
	 * Looks up by channel number through getChannelInfoByNum; null when no channel has that
	 * number.
	 */
	public String getCnum(int num) {

		LiveChannelInfo info = getChannelInfoByNum(num);
		return info != null ? info.vname : null;
	}

	/**
	 * Stores the opposite of channel.favorite, so calling it toggles: favorite=false writes 1. It
	 * first updates the record keyed by tid[0] and name, then inserts one if none matched.
	 */
	public void updateChannelFav(LiveChannelInfo channel) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("favorit", channel.favorite ? 0 : 1);
		int out = db.update("live_recode", values,
				"retid= ? and "
						+ "rename= ?", new String[] {
						channel.tid[0], channel.vname });
		// update returns the number of rows changed; 0 means no record exists yet, so retid and
		// rename are added and a new row is inserted.
		if (out == 0) {
			values.put("retid", channel.tid[0]);
			values.put("rename", channel.vname);
			db.insert("live_recode", null, values);
		}
	}

	/**
	 * Same upsert as updateChannelFav, keyed by type id and channel name; hide=true stores 1, and
	 * the getters then skip the channel.
	 */
	public synchronized void updateChannelHide(String tid, String cname,
			boolean hide) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("hide", !hide ? 0 : 1);
		int out = db.update("live_recode", values,
				"retid= ? and "
						+ "rename= ?", new String[] {
						tid, cname });
		if (out == 0) {
			values.put("retid", tid);
			values.put("rename", cname);
			db.insert("live_recode", null, values);
		}
	}

	public synchronized void updateChannelLast(LiveChannelInfo info, boolean clear) {
		// With clear=true, info may be null since no row key is needed.
		if (info == null && !clear) {
			return;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		// Zeroing watchtime removes rows from the "last" list, whose query requires watchtime > 0;
		// clear=true does this for every record at once.
		values.put("watchtime", 0);

		if (clear) {
			db.update("live_recode", values, null, null);
		} else {

			// info.parenttid is set only by ManageByTid for "last" entries; otherwise it is
			// whatever the caller put there.
			db.update("live_recode", values,
					"retid= ? and "
							+ "rename= ?", new String[] {
							info.parenttid, info.vname });
		}

	}
	/**
	 * Applies hide to every live_recode row with hidemark=1, meaning channels initLiveDB did not
	 * place in one of its listed type names. Only channels that already have a record are
	 * affected, and initLiveDB writes one per channel.
	 */
	public synchronized void hideChannelMore(int hide) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("hide", hide);
		db.update("live_recode", values, "hidemark"
				+ "=1", null);
	}
	
	/**
	 * Renames the custom03 type; null or empty input restores the default name. The update changes
	 * nothing when type_info has no row with tid custom03.
	 */
	public void updateTypeinfo(String tname) {
		if (tname == null || tname.equals("")) {
			tname = "自定义03";
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("tname", tname);
		db.update("type_info", values, "tid=?",
				new String[] { "custom03" });
	}

	/**
	 * Returns every type row; the list is empty, never null, when the table has no rows.
	 */
	public ArrayList<LiveTypeInfo> getTypeList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<LiveTypeInfo> list = new ArrayList<LiveTypeInfo>();
		Cursor cursor = db.query("type_info", null, null, null,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				LiveTypeInfo info = new LiveTypeInfo();
				info.tid = cursor.getString(cursor
						.getColumnIndex("tid"));
				info.tname = cursor.getString(cursor
						.getColumnIndex("tname"));
				list.add(info);
			}
		}
		cursor.close();
		return list;

	}

	/**
	 * Uses only the first row with that number. It does not filter hidden channels, and it splits
	 * the stored tid text on commas, so a channel can carry several type ids.
	 */
	public LiveChannelInfo getChannelInfoByNum(int num) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		LiveChannelInfo info = null;
		Cursor cursor = db.query("channel_info_view", null,
				"num=?",
				new String[] { num + "" }, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			info = new LiveChannelInfo();
			info.vid = cursor.getInt(cursor
					.getColumnIndex("_id"));
			info.num = cursor.getInt(cursor
					.getColumnIndex("num"));
			info.vname = cursor.getString(cursor
					.getColumnIndex("cname"));
			info.tid = cursor.getString(
					cursor.getColumnIndex("tid")).split(
					",");
			info.epgid = cursor.getString(cursor
					.getColumnIndex("epgid"));
			info.huibo = cursor.getString(cursor
					.getColumnIndex("huibo"));
			info.quality = cursor.getString(cursor
					.getColumnIndex("quality"));
			info.pinyin = cursor.getString(cursor
					.getColumnIndex("pinyin"));
			info.liveSources = cursor.getString(
					cursor.getColumnIndex("sourcetext"))
					.split("#");
			info.lastSource = cursor.getInt(cursor
					.getColumnIndex("lastsource"));

			info.duration = cursor.getLong(cursor
					.getColumnIndex("duration"));

			info.favorite = cursor.getInt(cursor
					.getColumnIndex("favorit")) == 0 ? false
					: true;

			info.hide = (cursor.getInt(cursor
					.getColumnIndex("hide")) == 0) ? false
					: true;

		}
		cursor.close();
		return info;
	}

	/**
	 * Returns null when no plugin has that name.
	 */
	public UpdateInfo.Plugin getPlugin(String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		UpdateInfo.Plugin p = null;
		Cursor cursor = db.query("plugin_lib", null,
				"p_name=?", new String[] { name }, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			p = new UpdateInfo.Plugin();
			p.name = cursor.getString(cursor
					.getColumnIndex("p_name"));
			p.time = cursor.getString(cursor
					.getColumnIndex("p_time"));
			p.url = cursor.getString(cursor
					.getColumnIndex("p_url"));
		}
		cursor.close();
		return p;
	}

	/**
	 * Same lookup as getPlugin but returns only the URL, or an empty string when no plugin
	 * matches.
	 */
	public String getPluginUrl(String name) {
		String url = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("plugin_lib", null,
				"p_name=?", new String[] { name }, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			UpdateInfo.Plugin p = new UpdateInfo.Plugin();
			p.name = cursor.getString(cursor
					.getColumnIndex("p_name"));
			p.time = cursor.getString(cursor
					.getColumnIndex("p_time"));
			p.url = cursor.getString(cursor
					.getColumnIndex("p_url"));
			url = p.url;
		}
		cursor.close();
		return url;
	}

	/**
	 * Upsert keyed by cid instead of retid and rename; rows it inserts hold only cid and duration.
	 */
	public void updatePlayDuration(int id, long duration) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("duration", duration);
		int out = db.update("live_recode", values,
				"cid=?",
				new String[] { id + "" });
		if (out == 0) {
			values.put("cid", id + "");
			db.insert("live_recode", null, values);
		}
	}

	/**
	 * Saves the chosen source index and stamps watchtime with the current time in milliseconds;
	 * that stamp is what orders the "last" list, newest first.
	 */
	public void updateLastSoure(LiveChannelInfo live, int lastsource) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastsource", lastsource);
		values.put("watchtime",System.currentTimeMillis());
		int out = db
				.update("live_recode", values,
						"retid= ? and "
								+ "rename= ?",
						new String[] { live.tid[0], live.vname });
		if (out == 0) {
			values.put("retid", live.tid[0]);
			values.put("rename", live.vname);
			db.insert("live_recode", null, values);
		}

	}

	/**
	 * Resets lastsource to 1 only on an existing record; nothing is inserted when none matches.
	 */
	public void updateLastSoure_Num(LiveChannelInfo live) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("lastsource", 1);
		db
				.update("live_recode", values,
						"retid= ? and "
								+ "rename= ?",
						new String[] { live.tid[0], live.vname });

	}

	/**
	 * Deleting the cid row first means the record is written from scratch. Columns not set here,
	 * such as watchtime, duration, retid and rename, take their defaults.
	 */
	public void updateLastPlay(int id, int lastSource, boolean fav , boolean hide) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("live_recode", "cid=?",
				new String[] { id + "" });
		ContentValues values = new ContentValues();
		values.put("cid", id + "");
		values.put("lastsource", lastSource);
		values.put("favorit", fav ? 1 : 0);
		values.put("hide", hide ? 1 : 0);
		int out = db.update("live_recode", values,
				"cid=?",
				new String[] { id + "" });
		if (out == 0) {
			db.insert("live_recode", null, values);
		}
	}

	/**
	 * Exact tid match with '=', unlike the LIKE used by the readers.
	 */
	public void deleteChannels(String tid) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("channels_info", "tid= ?",
				new String[] { tid });
	}
	
	/**
	 * Keeps one ad-hoc channel under tid "other": the earlier one is deleted, then the given URL
	 * is stored as its only source, with id and number 0.
	 */
	public void LookOther(String url){
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("channels_info", "tid= ?",
				new String[] { "other" });
		
		ContentValues values = new ContentValues();
		values.put("_id", 0);
		values.put("cname", "即时频道");
		values.put("num", 0);
		values.put("tid", "other");
		values.put("sourcetext", url);
		values.put("epgid", "other");
		db.insert("channels_info", null, values);
		
	}

	/**
	 * Single insert without a transaction; getTidText and getSourceText turn the arrays into the
	 * stored text columns.
	 */
	public void insertChannel(LiveChannelInfo channel) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_id", channel.vid);
		values.put("cname", channel.vname);
		values.put("num", channel.num);
		values.put("tid", channel.getTidText(channel.tid));
		values.put("sourcetext",
				channel.getSourceText(channel.liveSources));
		values.put("epgid", channel.epgid);
		values.put("huibo", channel.huibo);
		values.put("quality", channel.quality);
		values.put("pinyin", channel.pinyin);
		db.insert("channels_info", null, values);
	}

	/**
	 * One transaction for the whole list. values is cleared each time so no column carries over
	 * from the previous channel. A failed insert returns -1 and is only logged, so the remaining
	 * rows still commit.
	 */
	public void insertChannels(ArrayList<LiveChannelInfo> channels) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < channels.size(); i++) {
				values.clear();

				LiveChannelInfo channel = channels.get(i);
				values.put("_id", channel.vid);
				values.put("cname", channel.vname);
				values.put("num", channel.num);
				values.put("tid",
						channel.getTidText(channel.tid));
				values.put("sourcetext",
						channel.getSourceText(channel.liveSources));
				values.put("epgid", channel.epgid);
				values.put("huibo", channel.huibo);
				values.put("quality", channel.quality);
				values.put("pinyin", channel.pinyin);

				long out = db.insert("channels_info", null, values);
				HdpLog.v("---插入频道数据--->", out != -1 ? "成功" : "失败");

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Replaces the whole plugin table atomically; p_id is the plugin's index in the list.
	 */
	public void insertPlugins(ArrayList<UpdateInfo.Plugin> plugins) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("plugin_lib", null, null);
			ContentValues values = new ContentValues();
			for (int i = 0; i < plugins.size(); i++) {
				values.clear();

				UpdateInfo.Plugin plugin = plugins.get(i);
				values.put("p_id", i);
				values.put("p_name", plugin.name);
				values.put("p_time", plugin.time);
				values.put("p_url", plugin.url);

				db.insert("plugin_lib", null, values);

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void insertPlugin(UpdateInfo.Plugin plugin) {
		// Looks up the name first to choose between update and insert; new rows get p_id 9. The
		// database is closed at the end.
		UpdateInfo.Plugin p = getPlugin(plugin.name);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("p_name", plugin.name);
		values.put("p_time", plugin.time);
		values.put("p_url", plugin.url);
		if (p != null) {
			db.update("plugin_lib", values,
					"p_name=?", new String[] { p.name });
		} else {
			values.put("p_id", 9);
			db.insert("plugin_lib", null, values);
		}

		db.close();

	}

	/**
	 * Writes back the custom channels returned by GetCustomList. Null input does nothing and an
	 * empty list commits an empty transaction.
	 */
	public void insertCustomForUp(ArrayList<LiveChannelInfo> channels) {
		
		
		if (channels == null)
			return;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			if (channels.size() > 0) {

				for (int i = 0; i < channels.size(); i++) {
					values.clear();

					LiveChannelInfo channel = channels.get(i);
					values.put("_id", channel.vid);
					values.put("cname", channel.vname);
					values.put("num", channel.num);
					values.put("tid",
							channel.tid[0]);
					values.put("sourcetext",
							channel.getSourceText(channel.liveSources));
					values.put("epgid", channel.epgid);
					values.put("huibo", channel.huibo);
					values.put("quality", channel.quality);
					values.put("pinyin", channel.pinyin);
					// Entries with id 0, number 0, an empty name or an empty first source are
					// skipped, so only usable channels come back.
					if(channel.vid==0||channel.num==0||StringUtils.isEmpty(channel.vname)||StringUtils.isEmpty(channel.liveSources[0])){
						
					}else{
						db.insert("channels_info", null, values);	
					}
					
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Appends types without clearing type_info first.
	 */
	public void insertTypes(ArrayList<LiveTypeInfo> types) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < types.size(); i++) {
				values.clear();

				LiveTypeInfo type = types.get(i);
				values.put("tid", type.tid);
				values.put("tname", type.tname);
				db.insert("type_info", null, values);

			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Rebuilds the catalogue from server data in one transaction. Returns false only for null
	 * input; an exception thrown inside propagates, and endTransaction then rolls everything back.
	 */
	public boolean initLiveDB(LiveDataInfo liveData) {
		
		if (liveData == null) {
			return false;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			HdpLog.v(TAG, "开始插入频道操作.....");

			// All types are removed, but channels whose tid starts with "custom" are kept so
			// user-made lists survive a reload.
			db.delete("type_info", null, null);
			db.delete("channels_info", " tid not like ?",
					new String[]{"custom%"});
																			
			ContentValues values = new ContentValues();

			ArrayList<LiveDataInfo.ChannelInfo> channels = liveData.live;
			ArrayList<LiveDataInfo.Typeinfo> typs = liveData.type;
			

			// Collects the ids of types whose names are in this fixed list; channels in any other
			// type get hidemark=1.
			ArrayList<String> shownTids = new ArrayList<String>();
			for (LiveDataInfo.Typeinfo typeinfo : typs) {
				String name = typeinfo.name;
				if (name.equals("中央频道") || name.equals("各省卫视")
						|| name.equals("数字节目") || name.equals("CIBN轮播")
						|| name.equals("高清体验") || name.equals("港澳节目")) {
					shownTids.add(typeinfo.id);
				}
			}
			boolean hasArea=false;

			if (channels.size() > 0) {

				for (LiveDataInfo.ChannelInfo channelInfo : channels) {
					values.clear();
					
					
					// A channel whose area equals CommonCst.LiveArea is moved into the synthetic
					// "area" type. Its original itemid is then not stored in channels_info or
					// live_recode.
					String tid=channelInfo.itemid;
					if(!StringUtils.isEmpty(channelInfo.area)&&!StringUtils.isEmpty(CommonCst.LiveArea)){
					 if(channelInfo.area.equals(CommonCst.LiveArea)){
						tid="area";
						if(!hasArea){
							hasArea=true;
						}
					 }
					}
					
						// hidemark is 0 when the channel's tid matches one of the collected type
						// ids or is "area", and 1 otherwise, including when shownTids is empty.
						// hideChannelMore later sets hide only on rows with hidemark=1.
						if(shownTids.size()!=0){
							// put overwrites the key on each pass. With shownTids ["3","5"] and
							// tid "5", the first pass writes 1, the second writes 0 and breaks, so
							// the stored value is 0.
							for (String shownTid : shownTids) {
								if (tid.equals(shownTid)||tid.equals("area")) {
									values.put("hidemark", 0);
									break;
								} else {
									values.put("hidemark", 1);
								}
							}	
						}else{
							values.put("hidemark", 1);
						}
					
					
					values.put("_id", channelInfo.id);
					values.put("cname", channelInfo.name);
					values.put("num", channelInfo.num);

					values.put("tid", tid);
					
					// sourcetext is stored as returned by DecryUtils.unlockMessage, so the getters
					// split that returned text on '#'.
					values.put("sourcetext", DecryUtils.unlockMessage(channelInfo.urllist) );
					HdpLog.v("urllist",channelInfo.urllist);
					values.put("epgid", channelInfo.epgid);
					values.put("huibo", channelInfo.huibo);
					values.put("quality",
							channelInfo.quality);
					values.put("pinyin", channelInfo.pinyin);
					db.insert("channels_info", null,
							values);
					
					// hidemark is read before values is cleared, then reused as the only column in
					// the live_recode upsert. Existing favourite, hide and watchtime values stay
					// as they were.
					int hidemark=values.getAsInteger("hidemark");
					values.clear();
					values.put("hidemark",hidemark);
					int out=db.update("live_recode", values, "retid"
							+ "= ? and " + "rename" + "= ?",
							new String[] { tid, channelInfo.name });
					
					if (out == 0) {
						values.put("retid", tid);
						values.put("rename", channelInfo.name);
						db.insert("live_recode", null, values);
					}
					
				}
			}
			
			// Type rows are written only when the server sent at least one type. They go in this
			// order: the area type if any channel matched, "last", the server types, then
			// favourite, other, custom01 and custom02.
			if (typs.size() > 0) {
				if(hasArea)
				{
					values.clear();
					values.put("tid", "area");
					values.put("tname", "省内频道");
					db.insert("type_info", null, values);
				}
				

				values.clear();
				values.put("tid", "last");
				values.put("tname", "最近观看");
				db.insert("type_info", null, values);
				
				for (int i = 0; i < typs.size(); i++) {
					values.clear();

					LiveDataInfo.Typeinfo type = liveData.type.get(i);
					values.put("tid", type.id);
					values.put("tname", type.name);
					db.insert("type_info", null, values);

				}

				values.clear();
				values.put("tid", "favorite");
				values.put("tname", "我的收藏");
				db.insert("type_info", null, values);
				
				values.clear();
				values.put("tid", "other");
				values.put("tname", "即时频道");
				db.insert("type_info", null, values);

				values.clear();
				values.put("tid", "custom01");
				values.put("tname", "自定义01");
				db.insert("type_info", null, values);

				values.clear();
				values.put("tid", "custom02");
				values.put("tname", "自定义02");
				db.insert("type_info", null, values);

			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();

		}
		HdpLog.v(TAG, "结束数据库插入频道操作.....");
		return true;

	}

	/**
	 * Removes every uid-prefixed type and channel; their live_recode records are kept.
	 */
	public void deleteLiveDB_Uid() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.delete("type_info", " tid " +" like ? ",
				new String[]{"uid%"});
		db.delete("channels_info", " tid like ? ",
				new String[]{"uid%"});
	}
}
