/*
 * Renders channel rows for the channel-list popup. The constructor picks one of three row layouts
 * from the configured TV size, and rows are reused through a ViewHolder stored in the tag. Each
 * bind writes the number and name and toggles the catch-up and favourite icons from the channel's
 * fields.
 */
package hdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mitevik.com.R;

import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;

import java.util.ArrayList;

/**
 * 频道列表弹窗的行：台号、台名、回看标记、收藏标记。
 */
public class ChannelListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<LiveChannelInfo> channels;
	/**
	 * Chosen once in the constructor, so changing the size setting does not affect an adapter that
	 * already exists.
	 */
	private int itemLayout;

	public ChannelListAdapter(Context context, ArrayList<LiveChannelInfo> channels) {
		this.inflater = LayoutInflater.from(context);
		this.channels = channels;
		String size = MyApp.getTvSize();
		// equals is called on the literal, so a null size is allowed; any value other than small
		// or large, including null, falls back to the middle layout.
		if ("small".equals(size)) {
			itemLayout = R.layout.live_channel_list_item_small;
		} else if ("large".equals(size)) {
			itemLayout = R.layout.live_channel_list_item_large;
		} else {
			itemLayout = R.layout.live_channel_list_item_middle;
		}
	}

	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are never reached for it.
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	// LiveChannelList 把选中项的 id 当位置用
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, parent, false);
			holder = new ViewHolder();
			holder.num = (TextView) convertView.findViewById(R.id.live_channellist_item_num_txt);
			holder.name = (TextView) convertView.findViewById(R.id.live_channellist_item_name_txt);
			holder.huikan = (ImageView) convertView.findViewById(R.id.live_channellist_item_huikan_img);
			holder.fav = (ImageView) convertView.findViewById(R.id.live_channellist_item_fav_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveChannelInfo info = channels.get(position);
		holder.num.setText(String.valueOf(info.num));
		holder.name.setText(info.vname);
		// A channel counts as having catch-up when huibo is non-null and non-empty; no trim is
		// applied, so a single space still shows the icon.
		boolean huibo = info.huibo != null && info.huibo.length() > 0;
		// INVISIBLE rather than GONE keeps the icon's space, so text in every row starts at the
		// same place whether or not an icon shows.
		holder.huikan.setVisibility(huibo ? View.VISIBLE : View.INVISIBLE);
		holder.fav.setVisibility(info.favorite ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView num;
		TextView name;
		ImageView huikan;
		ImageView fav;
	}
}
