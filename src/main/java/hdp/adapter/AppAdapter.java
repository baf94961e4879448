/*
 * Binds a list of NetApp entries to grid cells inflated from appitem. Recycled cells are reused
 * through a ViewHolder stored in the tag, so findViewById runs only once per inflated cell. Each
 * bind loads the icon URL through the supplied ImageLoader with the given options and sets the
 * name text.
 */
package hdp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import mitevik.com.R;

import hdp.javabean.AppInfo.NetApp;

import java.util.ArrayList;

/**
 * 推荐应用格子：图标 (第 0 个子视图) 和名称 (第 1 个子视图，AppActivity 在此显示下载进度)。
 */
public class AppAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NetApp> apps;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AppAdapter(Context context, ArrayList<NetApp> apps, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.inflater = LayoutInflater.from(context);
		this.apps = apps;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells instead of an exception, so the framework never asks
		// getItem or getView for a position.
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.appitem, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NetApp app = apps.get(position);
		// The image request is issued on every bind because a recycled cell would otherwise keep
		// the previous app's icon.
		imageLoader.displayImage(app.icon, holder.icon, options);
		holder.name.setText(app.name);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
