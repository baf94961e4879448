/*
 * Gson model of the update-check reply. String fields start as empty so absent keys read as empty
 * rather than null; numeric fields default to 0.
 */
package hdp.javabean;

import java.util.ArrayList;

/**
 * 更新检查返回的信息 (Gson)。
 */
public class UpdateInfo {
	public int verCode;
	public String verName = "";
	public String apkurl = "";
	// 推荐应用推送方式
	public int channelpush;
	public AppInfo.NetApp recommendapp;
	public String exitpicmd5 = "";
	public String exitpicurl = "";
	public String picaddr = "";
	public String exitpicaddr = "";
	public String picmd5 = "";
	public String txt = "";
	// 滚动文字显示时长 (毫秒)
	public int txtime;
	/**
	 * Null when the reply has no plugins key, because no default is set.
	 */
	public ArrayList<Plugin> plugins;

	public static class Plugin {
		public String name;
		public String url;
		public String time;
	}
}
