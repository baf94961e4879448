/*
 * Channel record with array fields for categories and sources. Its helpers index sources without
 * throwing and join arrays back into the delimited text used for storage.
 */
package hdp.javabean;

/**
 * 一个频道。数据库里 tid 以 "," 连接，播放源以 "#" 连接（见 LiveDataHelper）。
 */
public class LiveChannelInfo {
	public int vid;
	public int num;
	public String vname;
	public String[] tid;
	public String epgid;
	public String huibo;
	public String quality;
	public String pinyin;
	public String[] liveSources;
	public int lastSource;
	public long duration;
	public boolean favorite;
	public boolean hide;
	// "最近观看" 列表中频道所属的真实类别
	public String parenttid;

	// 播放源个数：从数据库读出时 liveSources 已按 "#" 拆开，每个元素一个源
	public int getSourceNum() {
		return liveSources == null ? 0 : liveSources.length;
	}

	// 第 i 个播放源，越界时返回空串
	public String getSourceUrl(int i) {
		// A null array, a negative or too large index, and a null element all give an empty
		// string. With two sources, getSourceUrl(2) returns empty.
		if (liveSources == null || i < 0 || i >= liveSources.length) {
			return "";
		}
		return liveSources[i] == null ? "" : liveSources[i];
	}

	/**
	 * Joins the argument, not this object's tid, so pass tid explicitly.
	 */
	public String getTidText(String[] tids) {
		return join(tids, ",");
	}

	public String getSourceText(String[] sources) {
		return join(sources, "#");
	}

	/**
	 * Null elements become empty slots, so {a, null, b} joined with "#" gives "a##b". A null array
	 * gives an empty string.
	 */
	private static String join(String[] items, String sep) {
		if (items == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			if (items[i] != null) {
				sb.append(items[i]);
			}
		}
		return sb.toString();
	}
}
