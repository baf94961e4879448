package hdp.javabean;

/**
 * 视频网站地址解析结果 (Gson)。
 */
public class BuDingData {
	/**
	 * Stays null when the JSON has no video_url key.
	 */
	public String video_url;
}
