/*
 * Shows a popup list of live channels for one channel type at a time, and lets the user step
 * through the types with the arrow images or the left and right keys. refreshView loads the
 * channels for a type id from MyApp.dataHelper, sets which sections are visible and builds a new
 * adapter. If the type is empty, has no data or is "other", refreshView moves on through
 * changeList or changeList_onLive in the direction given by flag. Picking a channel posts
 * MSG_CHANGECHANNEL with that channel to the caller's handler. A long press toggles the channel's
 * favourite or offers to clear the recent list. The hide runnable, posted on that same handler,
 * closes the popup after six seconds with no selection, scroll, type change or new show.
 */
package hdp.player;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import mitevik.com.R;

import hdp.adapter.ChannelListAdapter;
import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;
import hdp.javabean.LiveTypeInfo;
import hdp.util.HdpLog;
import hdp.util.ViewHelper;

import java.util.ArrayList;

public class LiveChannelList extends PopupWindow {

	/**
	 * When true, the next refreshView reloads the type list from dataHelper and then clears this
	 * flag.
	 */
	public static boolean NewType = false;

	private Context mContext;
	private ArrayList<LiveChannelInfo> liveInfos;
	private View view;
	private ChannelListAdapter adapter;

	private TextView txtChannelType;   //类型显示
	private ListView channellist;  //频道列表
	private ArrayList<LiveTypeInfo> channelTypeList;

	private LinearLayout channel_list_last;

	/**
	 * Index into channelTypeList of the type being shown. updateIndex sets it from a tid, and the
	 * changeList methods move it with wrap-around.
	 */
	private int tidIndex;  //记录tid当前指向

	private final int autoHideDelay = 6 * 1000;
	/**
	 * Owned by the caller. It receives the channel-change message and also runs the hide runnable.
	 */
	private Handler mHandler;

	public LiveChannelList(Context con, Handler handler) {
		super(con);
		mContext = con;
		mHandler = handler;
		init();
	}

	public ArrayList<LiveChannelInfo> getChannelsInfo() {
		return liveInfos;
	}

	public void init() {

		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		// Left and right keys are caught on this root, so they switch type wherever focus is
		// inside the popup.
		MyLinearLayout root = new MyLinearLayout(mContext);
		// Any size other than "small" or "large" gets the middle layout.
		if (MyApp.getTvSize().equals("small")) {
			view = LayoutInflater.from(mContext).inflate(R.layout.live_channel_list_layout_small, root);
		} else if (MyApp.getTvSize().equals("large")) {
			view = LayoutInflater.from(mContext).inflate(R.layout.live_channel_list_layout_large, root);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.live_channel_list_layout_middle, root);
		}
		setContentView(root);
		ViewHelper.get(MyApp.getContext()).addView(root, "LiveChannel-diag.");
		//设置PopupWindow进入和退出动画  
		this.setAnimationStyle(R.style.popwin_anim_style);

		// Loaded once here. After this it is reloaded only when NewType is set.
		channelTypeList = MyApp.dataHelper.getTypeList();

		//初始化控件
		txtChannelType = (TextView) view.findViewById(R.id.live_channellist_layout_channeltype_txt);
		final ImageView typeLeft = (ImageView) view.findViewById(R.id.changetype_left);
		final ImageView typeRight = (ImageView) view.findViewById(R.id.changetype_right);
		channellist = (ListView) view.findViewById(R.id.live_channellist_layout_channel_list);
		channel_list_last = (LinearLayout) view.findViewById(R.id.channel_list_last);

		typeLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeList(-1);
			}
		});

		typeRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeList(1);
			}
		});

		channellist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
				// The position indexes liveInfos, which is the list the current adapter was built
				// from.
				Message msg = mHandler.obtainMessage();
				msg.what = LivePlayer.MSG_CHANGECHANNEL;
				msg.obj = liveInfos.get(position);
				mHandler.sendMessage(msg);
				dismiss();
			}
		});

		channellist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
				// Each selection change restarts the six-second timer, so the popup stays open
				// while the user moves through the list.
				mHandler.removeCallbacks(hide);
				mHandler.postDelayed(hide, autoHideDelay);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		channellist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

				// favCurrentChannel may flip the item's favorite flag, and notifyDataSetChanged
				// redraws the rows. Returning true consumes the long press.
				favCurrentChannel(liveInfos.get(position));
				adapter.notifyDataSetChanged();

				return true;
			}
		});

		channellist.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Gives wrap-around by comparing the selected item id with the index ends:
					// down on the last row goes to the first, and up on the first goes to the
					// last. Returning false still lets the ListView handle the key.
					if (channellist.getSelectedItemId() == liveInfos.size() - 1) {
						channellist.setSelection(0);
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (channellist.getSelectedItemId() == 0) {
						channellist.setSelection(liveInfos.size() - 1);
					}
				}
				return false;
			}
		});

		channellist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				// Any scroll also restarts the auto-hide timer.
				mHandler.removeCallbacks(hide);
				mHandler.postDelayed(hide, autoHideDelay);
			}
		});
	}

	Runnable hide = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	@Override
	public void dismiss() {
		// Removes a pending hide so it cannot fire after the popup has closed, whoever closed it.
		mHandler.removeCallbacks(hide);
		super.dismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		mHandler.removeCallbacks(hide);
		// Each way of showing the popup starts the auto-hide countdown.
		mHandler.postDelayed(hide, autoHideDelay);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		mHandler.removeCallbacks(hide);
		mHandler.postDelayed(hide, autoHideDelay);
	}

	//获取频道列表数据并填充UI
	//type:tid
	public void refreshView(String type, int position, final int flag) {
		if (NewType) {
			channelTypeList = MyApp.dataHelper.getTypeList();
			NewType = false;
		}

		HdpLog.e("tid为----", type);
		// If the type is not in the list, tidIndex keeps its old value, so the label names the
		// previous type.
		updateIndex(type);
		txtChannelType.setText(channelTypeList.get(tidIndex).tname);
		liveInfos = MyApp.dataHelper.getChannelListByTid(type);
		//是否显示最近
		if (type.equals("more")) {
			// "more" at position 0 hides both lists and returns before any data or adapter change.
			// Other positions go on to the emptiness check.
			if (position == 0) {
				channel_list_last.setVisibility(View.GONE);
				channellist.setVisibility(View.GONE);
				return;
			}
		} else if (type.equals("last")) {
			channel_list_last.setVisibility(View.VISIBLE);
			channellist.setVisibility(View.VISIBLE);
		} else if (type.equals("favorite")) {
			channel_list_last.setVisibility(View.GONE);
			channellist.setVisibility(View.VISIBLE);
		} else {
			channel_list_last.setVisibility(View.GONE);

			if (type.contains("custom")) {

			}
			channellist.setVisibility(View.VISIBLE);
		}

		// An empty type is skipped in the direction of flag. For example, with flag 1 and position
		// 0, an empty type at index 3 leads to changeList(1), which calls refreshView on index 4.
		// A nonzero position goes through changeList_onLive instead, which passes position -1 on.
		if (liveInfos == null || type.equals("other") || liveInfos.isEmpty()) {
			if (position == 0) {
				changeList(flag);
			} else {
				changeList_onLive(flag);
			}
		} else {
			// A new adapter is built on every refresh, and the list takes focus at the requested
			// row.
			adapter = new ChannelListAdapter(mContext, liveInfos);
			channellist.setAdapter(adapter);
			channellist.requestFocus();
			channellist.setSelection(position);
		}
	}

	//更新tid index值
	public void updateIndex(String type) {

		// Linear scan in which the first matching tid wins.
		for (int i = 0; i < channelTypeList.size(); i++) {
			if (channelTypeList.get(i).tid.equals(type)) {
				tidIndex = i;
				break;
			}
		}
	}
	//左右键时刷新列表
	public void changeList(int i) {
		// Wraps a single step past either end, which is enough for ±1. With 5 types, index 0 and i
		// = -1 gives -1, which becomes 4. Index 4 and i = 1 gives 5, which becomes 0.
		tidIndex = tidIndex + i;
		if (tidIndex < 0) {
			tidIndex = channelTypeList.size() - 1;
		}
		if (tidIndex > channelTypeList.size() - 1) {
			tidIndex = 0;
		}
		// Position 0 opens the new type at its first row.
		refreshView(channelTypeList.get(tidIndex).tid, 0, i);
		//重置自动隐藏计时
		mHandler.removeCallbacks(hide);
		mHandler.postDelayed(hide, autoHideDelay);
	}

	/**
	 * Same wrap as changeList, but it passes position -1 and leaves the auto-hide timer as it is.
	 */
	public void changeList_onLive(int i) {
		tidIndex = tidIndex + i;
		if (tidIndex < 0) {
			tidIndex = channelTypeList.size() - 1;
		}
		if (tidIndex > channelTypeList.size() - 1) {
			tidIndex = 0;
		}
		refreshView(channelTypeList.get(tidIndex).tid, -1, i);
	}

	//收藏当前频道
	public void favCurrentChannel(final LiveChannelInfo channelInfo) {

		// Only tid[0] is checked. Channels whose first type contains "custom" or "favorit" cannot
		// be toggled and only get a toast.
		if (channelInfo.tid[0].contains("custom") || channelInfo.tid[0].contains("favorit")) {
			Toast.makeText(mContext, mContext.getString(R.string.notfav), Toast.LENGTH_SHORT).show();
			return;
		} else if (channelInfo.tid[0].equals("last")) {
			// In the recent list, a long press asks to clear it instead. OK calls
			// updateChannelLast(null, true). The popup is dismissed right away, whichever button
			// is later pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.shanchuzuijin);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					MyApp.dataHelper.updateChannelLast(null, true);
				}
			}).setNegativeButton(R.string.cans, null);
			builder.create().show();
			dismiss();

		} else {
			// Stores the change through dataHelper, then flips the in-memory flag the adapter
			// draws from.
			MyApp.dataHelper.updateChannelFav(channelInfo);
			channelInfo.favorite = !channelInfo.favorite;
		}
	}

	/**
	 * Root layout that turns the first DPAD left or right key-down into a type change. Repeats are
	 * ignored, so holding a key switches only once. Every event is still passed on to the
	 * children.
	 */
	class MyLinearLayout extends LinearLayout {

		public MyLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyLinearLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			int keyCode = event.getKeyCode();

			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				changeList(1);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				changeList(-1);
			}

			return super.dispatchKeyEvent(event);
		}
	}
}
