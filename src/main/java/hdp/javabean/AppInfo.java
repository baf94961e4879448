/*
 * Gson model of recommended apps grouped by topic. Each AppItem holds a topic and its NetApp
 * entries, and AppAdapter renders these entries.
 */
package hdp.javabean;

import java.util.ArrayList;

/**
 * 推荐应用列表 (Gson)。
 */
public class AppInfo {
	public ArrayList<AppItem> apps;

	public static class AppItem {
		// 主题名称
		public String item;
		public ArrayList<NetApp> itemapps;
	}

	public static class NetApp {
		public String name;
		public String icon;
		public String description;
		public String downloadurl;
		public String packagename;
		public String version;
	}
}
