/*
 * Gson shape: a list of id and label pairs plus one shared preurl string.
 */
package hdp.javabean;

import java.util.ArrayList;

/**
 * 回看的日期或节目列表 (Gson)，preurl 为下一级请求的前缀。
 */
public class HuiboDataInfo {
	public ArrayList<Lable_id> list;
	public String preurl;

	public static class Lable_id {
		public String id;
		public String label;
	}
}
