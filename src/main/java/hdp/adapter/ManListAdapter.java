/*
 * Binds channels to management rows inflated from man_channel_list_item and reuses rows through a
 * ViewHolder stored in the tag. Each bind writes the channel name and shows the mark only for
 * channels whose hide flag is set.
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

import hdp.javabean.LiveChannelInfo;

import java.util.ArrayList;

/**
 * 频道管理列表：台名和隐藏标记。列表为 null 时不显示任何行。
 */
public class ManListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<LiveChannelInfo> channels;

	public ManListAdapter(Context context, ArrayList<LiveChannelInfo> channels) {
		this.inflater = LayoutInflater.from(context);
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels == null ? 0 : channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.man_channel_list_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.textView);
			holder.mark = (ImageView) convertView.findViewById(R.id.man_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LiveChannelInfo info = channels.get(position);
		holder.name.setText(info.vname);
		// The hide flag is read at bind time, so a toggled flag only shows after the adapter is
		// notified. INVISIBLE keeps the mark's space, which keeps the row width the same in both
		// states.
		holder.mark.setVisibility(info.hide ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		ImageView mark;
	}
}
