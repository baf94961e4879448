/*
 * Holds only a live list that reuses LiveDataInfo's channel shape.
 */
package hdp.javabean;

import java.util.ArrayList;

/**
 * 绑定用户的频道列表 (Gson)。
 */
public class BangDataInfo {
	public ArrayList<LiveDataInfo.ChannelInfo> live;
}
