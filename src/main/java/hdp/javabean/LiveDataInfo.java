/*
 * Gson model of the server's channel list: live holds channels and type holds categories. Each
 * channel's itemid holds the id of its category.
 */
package hdp.javabean;

import java.util.ArrayList;

/**
 * 服务器下发的频道列表 (Gson)。
 */
public class LiveDataInfo {
	public ArrayList<ChannelInfo> live;
	public ArrayList<Typeinfo> type;

	public static class ChannelInfo {
		public int id;
		// 所属类别 id
		public String itemid;
		public int num;
		public String name;
		// 省份，与 CommonCst.LiveArea 相同时归入 "省内频道"
		public String area;
		// 播放源，以 "#" 连接
		public String urllist;
		public String epgid;
		public String huibo;
		public String quality;
		public String pinyin;
	}

	public static class Typeinfo {
		public String id;
		public String name;
	}
}
