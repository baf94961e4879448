/*
 * Full-screen live TV player built on a Vitamio-backed SoftVideoView. The channel list for a type
 * id comes from LiveDataHelper, and key presses, flings and number keys move channelIndex or
 * channelInfo.lastSource before posting messages to mHandler. mHandler resolves the source URL and
 * starts playback through runnable and MSG_PLAYVIDEO. Each start, and each buffering report with
 * arg1 1, re-arms the runnextsource watchdog; if nothing is playing when it fires, it moves to the
 * next source, the next channel, or a decoder change. Replay lists returned from HuiboList replace
 * the channel's sources and play through HUIBOTAI, and the exit dialog can download and install an
 * APK.
 */
package hdp.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import mitevik.com.R;

import hdp.http.DecodeKey;
import hdp.http.MyApp;
import hdp.javabean.HuiboDataInfo;
import hdp.javabean.LiveChannelInfo;
import hdp.util.AppUtils;
import hdp.util.HdpLog;
import hdp.util.LiveDataHelper;
import hdp.util.SoMain;
import hdp.util.StringUtils;
import hdp.util.ViewHelper;
import hdp.widget.MarqueeTextView;
import hdp.widget.SoftVideoView;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity is its own prepared, completion and gesture listener, and BaseActivity delivers
 * digit input to it through singleKeyDown and multeKeyDown.
 */
public class LivePlayerS extends BaseActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		GestureDetector.OnGestureListener, BaseActivity.NumKeyClickListener {

	private String TAG = "LivePlayerS";

	/**
	 * Codes the exit-dialog download thread posts to mHandler, so the progress bar and the install
	 * intent are handled on the main thread.
	 */
	private static final int EXIT_PB_SETVISIBLE = 30;
	private static final int EXIT_PB_SETPROGRESS = 31;
	private static final int EXIT_PB_SETPGONE = 32;
	private static final int EXIT_APP_DOWNLOAD_ERROR = 33;
	private static final int EXIT_APP_INSTALLING = 34;
	private static final int EXIT_APP_CLEAN_FILE = 35;

	/**
	 * Codes read by mHandler's switch. mHandler is also passed to SoftVideoView and
	 * LiveChannelList, so messages can arrive from those objects as well as from this class.
	 */
	public static final int MSG_PLAY_LIVE = 7;
	public static final int MSG_CHANGECHANNEL = 0;
	public static final int MSG_CHANGESOURCE = 1;
	public static final int MSG_HIDE_SCAL = 10;
	public static final int MSG_HIDE_WELTXT = 20;
	public static final int MSG_ERROR = 8;
	public static final int NEXT_SOU = 9;
	public static final int VPROGRESSBAR = 11;
	public static final int MSG_PLAYVIDEO = 5;
	public static final int HUIBOTAI = 13;
	public static final int KONGURL = 29;
	public static final int MSG_SOURCELIST = 6;

	private TextView welText;
	private TextView tipText;
	private LiveChannelInfo channelInfo;
	private ArrayList<LiveChannelInfo> channels;
	// 当前频道在列表中的位置
	private int channelIndex = 0;
	// 保存退出前播放台的源，以便显示上一次退出前的源
	private int channel_souces_id = 0;
	/**
	 * Number of the channel played before the current one, taken from MyApp.backnumlist. It stays
	 * -1 until a second channel is recorded; key 0 uses it to jump back.
	 */
	private int tvback_num = -1;
	/**
	 * Source URL currently being started. P2pSet, budingParseUrl and getVideoUrl each rewrite it
	 * in turn, and it is written and read both on the main thread and on worker threads.
	 */
	private String LiveUrl = "";
	

	private LiveControl control = null;
	private LiveChannelList channellist_Pop = null;
	private PlayerMenuContrl menuContrl;

	// 退出程序对话框---------
	private Dialog Exit_dialog;
	private ProgressBar exit_download_pb;

	/**
	 * Buffering spinner that is attached straight to the WindowManager as an overlay, so it has to
	 * be removed with wm.removeView and not through the layout.
	 */
	private ProgressBar loading;
	private SoftVideoView mVideoView;
	private LiveDataHelper dbHelper;
	private WindowManager wm;
	private WindowManager.LayoutParams wm_layout_tiptext;
	private WindowManager.LayoutParams wm_layout_loading;
	private GestureDetector detector;
	private AudioManager mAudioManager;
	private int maxvol;
	/**
	 * Volume change per left or right press, one tenth of the music stream maximum and at least 1.
	 * For example, a maximum of 15 gives 15 / 10 = 1.
	 */
	private int  step;

	// 播放视频文字---------------------------
	private TextView video_tv;
	private ImageView video_img;
	HuiboDataInfo dateInfo;
	HuiboDataInfo jiemuInfo;

	/**
	 * Replay URLs returned by HuiboList; while IsHuiBo is set they replace
	 * channelInfo.liveSources.
	 */
	String[] huibolist = null;
	/**
	 * Makes the jump to the intent's ChannelNum extra happen once, on the first MSG_PLAY_LIVE
	 * only.
	 */
	private boolean IsOtherOk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Vitamio 库路径
		String filePath = Vitamio.getLibraryPath(this);
		HdpLog.v(TAG, "softPath-->" + filePath);

		// The handler passed in lets the video view post messages back into this activity's
		// switch.
		mVideoView = new SoftVideoView(this, mHandler);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		// 播放文字------------------
		video_img = new ImageView(this);
		video_img.setBackgroundResource(R.drawable.radio);
		video_img.setVisibility(View.INVISIBLE);
		video_tv = new TextView(this);
		video_tv.setTextSize(30);
		video_tv.setSingleLine(true);
		video_tv.setTextColor(Color.YELLOW);
		video_tv.setVisibility(View.INVISIBLE);
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		lytp.gravity = Gravity.CENTER;

		// Views are stacked in add order: video at the bottom, then the centred image, the text
		// overlay, and the marquee text at the top.
		layout.addView(mVideoView, lytp);
		// 播放文字--------------------------
		layout.addView(video_img, lytp);
		layout.addView(video_tv);

		// 顶部滚动文字
		welText = new MarqueeTextView(this);
		welText.setText(MyApp.SHowTxt_b + MyApp.SHowTxt);
		welText.setTextSize(25);
		welText.setSingleLine(true);
		welText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		welText.setHorizontallyScrolling(true);
		welText.setTextColor(getResources().getColor(R.color.white));
		welText.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams fptxt = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		layout.addView(welText, fptxt);
		setContentView(layout);
		ViewHelper.get(this).addView(layout, getClass().getSimpleName());
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		dbHelper = LiveDataHelper.getInstance(this);
		detector = new GestureDetector(this);
		// Hides the scrolling top text after MyApp.SHowTime milliseconds.
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_WELTXT, MyApp.SHowTime);// 隐藏标题

		setOnNumKeyClickListener(this);
		
		// Order matters here. Init_LayoutParams creates tipText and loading, and initController
		// creates channellist_Pop, which initData needs when the database has no channels for the
		// tid.
		Init_LayoutParams();
		initController();
		initData();
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxvol = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer division can give 0 when the maximum is below 10, which would make the volume
		// keys do nothing, so step is raised to 1.
		step = maxvol / 10;
		if (step == 0) {
			step = 1;
		}
	}

	private void initScale() {
		mVideoView.selectScales();
	}

	private void initData() {
		// tid picks the channel type. vid defaults to 1. The csid default of 1 becomes the
		// starting source index that onStart copies onto channelInfo.lastSource.
		Intent intent = getIntent();
		String tid = intent.getStringExtra("tid");
		int vid = intent.getIntExtra("vid", 1);
		channel_souces_id = intent.getIntExtra("csid", 1);
		updateData(tid, vid);
	}

	/**
	 * 初始化台号提示与缓冲进度的悬浮窗参数
	 */
	private void Init_LayoutParams() {
		tipText = new TextView(this);

		tipText.setTextColor(Color.rgb(252, 210, 8));
		tipText.setBackgroundColor(Color.TRANSPARENT);
		tipText.setGravity(Gravity.CENTER);

		// Tip window anchored at the top right. Its flags make it unfocusable and untouchable, so
		// keys and touches keep reaching the activity; changScale and singleKeyDown later resize
		// it.
		wm_layout_tiptext = new WindowManager.LayoutParams();
		wm_layout_tiptext.gravity = Gravity.RIGHT | Gravity.TOP;
		wm_layout_tiptext.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		wm_layout_tiptext.format = PixelFormat.TRANSPARENT;
		wm_layout_tiptext.width = 100;
		wm_layout_tiptext.height = 80;
		wm_layout_tiptext.y = 20;
		wm_layout_tiptext.x = 25;
		wm_layout_tiptext.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// Centred, wrap-content spinner window that never takes focus.
		wm_layout_loading = new WindowManager.LayoutParams();
		wm_layout_loading.format = PixelFormat.TRANSPARENT;
		wm_layout_loading.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wm_layout_loading.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wm_layout_loading.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wm_layout_loading.gravity = Gravity.CENTER;
		loading = (ProgressBar) LayoutInflater.from(this).inflate(
				R.layout.player_buf_pro, null);

	}

	// 初始化 控制栏
	private void initController() {
		Exit_dialog = createExitDialog(this);
		menuContrl = new PlayerMenuContrl(this);
		control = new LiveControl(this);
		channellist_Pop = new LiveChannelList(this, mHandler);
	}

	/**
	 * Reloads channels for tid and points channelIndex at the first entry whose vid matches. When
	 * nothing matches, the index stays 0. When the database returns null or empty, the list popup
	 * moves to the next type and that list is used from index 0.
	 */
	private void updateData(final String tid, final int vid) {
		channelIndex = 0;
		channels = dbHelper.getChannelListByTid(tid);
		if ((channels == null) || (channels.isEmpty())) {
			channellist_Pop.changeList_onLive(1);
			channels = channellist_Pop.getChannelsInfo();
		} else {
			for (int i = 0; i < channels.size(); i++) {
				if (channels.get(i).vid == vid) {
					channelIndex = i;
					break;
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// While replay is active, coming back to the activity continues the replay source instead
		// of reloading a live channel.
		if (IsHuiBo) {// 回看时接着播回看源，不换回直播频道
			mHandler.removeMessages(HUIBOTAI);
			mHandler.sendEmptyMessage(HUIBOTAI);
			return;
		}
		// On a restart channelInfo is already set, so the list is reloaded to point channelIndex
		// at the current channel again. channel_souces_id, updated in MSG_PLAY_LIVE, then restores
		// the same source.
		if (channelInfo != null) {
			updateData(channelInfo.tid[0], channelInfo.vid);
		}
		channelInfo = channels.get(channelIndex);
		channelInfo.lastSource = this.channel_souces_id;
		MyApp.backnumlist.add(channelInfo.num);
		mHandler.sendEmptyMessage(MSG_PLAY_LIVE);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); 
		DecodeKey.getInstance();
		DecodeKey.ValidateInvoke(this);
	}
	
	@Override
    public void onPause() {
       super.onPause();
       StatService.onPause(this); 
    }

	/**
	 * Stopping playback and cancelling the start and watchdog runnables keeps the watchdog from
	 * switching source or channel while the activity is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (control.isShown()) {
			control.dismiss();
		}
		if (mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}
		mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(runnextsource);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClearView();
		if (hdpget != null)
		hdpget.StopGet();
		HdpLog.e("onde", "live_ondes");
		// A null token removes every pending message and runnable on mHandler, including the
		// watchdog.
		mHandler.removeCallbacksAndMessages(null);
		mVideoView.stopPlayback();

	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled keys return true. Keys that are not handled, plus the menu and yellow keys, fall
		// through to super.onKeyDown. Most keys act only on the first, non-repeated press.
		boolean rs = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
					&& event.getRepeatCount() == 0) {
				channellist_Pop.refreshView(channelInfo.tid[0], channelIndex,
						1);// 更新 列表
				channellist_Pop.showAtLocation(mVideoView, Gravity.LEFT, 0, 0);
				if (control.isShown()) {
					control.dismiss();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (menuContrl.isShowing()) {
					menuContrl.dismiss();
				} else {
					if (control.isShown()) {
						control.dismiss();
					}
					// A fresh PlayerMenuContrl is built on every open instead of reusing the old
					// popup.
					menuContrl = new PlayerMenuContrl(this);
					call_openmenu();
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getRepeatCount() == 0) {
				// Up steps +1 and down steps -1; ChangeChannel flips the direction when
				// MyApp.getTurn is set.
				ChangeChannel(1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getRepeatCount() == 0) {
				ChangeChannel(-1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getRepeatCount() == 0) {// 左
				// With volume mode on, left and right change the music volume. Otherwise the first
				// press only shows the control bar, and a press while the bar is shown switches
				// source, unless AppUtils.isFastDoubleClick reports a rapid repeat, which only
				// shows a toast.
				if (MyApp.getVolSet()) {
					int currentvol = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Example: volume 1 and step 1 give 0; anything below 0 is clamped to 0.
					currentvol = currentvol - step;
					if (currentvol <= 0) {
						currentvol = 0;
					}
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentvol, AudioManager.FLAG_SHOW_UI);
					return true;
				} else {
					if (event.getRepeatCount() == 0 && getWindow() != null) {
						if (control.isShown()) {
							if (!AppUtils.isFastDoubleClick()) {
								ChangeSource(-1);
								return true;
							} else {
								Toast.makeText(this, R.string.clickfast, Toast.LENGTH_SHORT)
										.show();
								return true;
							}
						} else {
							control.show();
						}
					}
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getRepeatCount() == 0) {
				if (MyApp.getVolSet()) {
					int currentvol = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Example: maximum 15, volume 15 and step 1 give 16, which is clamped to 15.
					currentvol = currentvol + step;
					if (currentvol >= maxvol) {
						currentvol = maxvol;
					}
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentvol, AudioManager.FLAG_SHOW_UI);
					return true;
				} else {
					if (event.getRepeatCount() == 0 && getWindow() != null) {
						if (control.isShown()) {
							if (!AppUtils.isFastDoubleClick()) {
								HdpLog.e("connor", "change source!!!!");
								ChangeSource(1);
								return true;
							} else {
								Toast.makeText(this, R.string.clickfast, Toast.LENGTH_SHORT)
										.show();
								return true;
							}
						} else {
							control.show();
						}
					}
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_0) {// 0
				if (tipText == null) {
					Back_LiveNum();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_PROG_RED || keyCode == KeyEvent.KEYCODE_STAR) {
				// The favourite key is ignored while the control bar is visible.
				if (!control.isShown() ) {
					favCurrentChannel(this, channelInfo);
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_POUND) {
				if (getWindow() != null) {
					if (control.isShown()) {
						control.dismiss();
					} else {
						control.show();
					}
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {
				this.changScale();
			}
		}
		rs = super.onKeyDown(keyCode, event);
		return rs;
	}

	private void call_openmenu() {
		// The buffering spinner is a separate window overlay, so it is taken down before the menu
		// popup is shown.
		if (loading.getParent() != null) {
			wm.removeView(loading);
		}
		menuContrl.SetState(channelInfo);
		menuContrl.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
	}

	/**
	 * 改变界面大小比例，并显示比例提示
	 */
	protected void changScale() {
		// The label comes from the scale setting read before selectScales is called. A setting
		// that matches none of the four values leaves the label null.
		String tv_show_text = null;
		if (MyApp.getTvScale().equals("quanping")) {
			tv_show_text = getText(R.string.def).toString();
		} else if (MyApp.getTvScale().equals("4X3")) {
			tv_show_text = "4:3";
		} else if (MyApp.getTvScale().equals("16X9")) {
			tv_show_text = "16:9";
		} else if (MyApp.getTvScale().equals("yuanshi")) {
			tv_show_text = getText(R.string.yuanshibilie).toString();
		}

		this.mVideoView.selectScales();

		// Widens the tip window for the scale label; the 100x80 size set at creation is smaller.
		wm_layout_tiptext.width = 300;
		wm_layout_tiptext.height = 100;
		TipTextShow(tv_show_text, 25);
	}

	/**
	 * Adds the tip window if it is not attached. If it is attached, the width is bumped by one
	 * before updateViewLayout, so repeated calls grow it a pixel each time. Any pending hide is
	 * replaced, so the tip always stays 3000 ms after the latest call.
	 */
	private void TipTextShow(String text, float size) {
		tipText.setText(text);
		tipText.setTextSize(size);
		if (tipText.getParent() == null) {
			if (getWindow() != null) {
				wm.addView(tipText, wm_layout_tiptext);
			}
		} else {
			wm_layout_tiptext.width++;
			wm.updateViewLayout(tipText, wm_layout_tiptext);
		}
		mHandler.removeMessages(MSG_HIDE_SCAL);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_SCAL, 3000);
	}
	
	/**
	 * Same attach or update as TipTextShow, but semi-transparent (alpha 120/255). The pending hide
	 * is removed and none is scheduled, so the replay hint stays until MSG_PLAY_LIVE or ClearView
	 * removes it.
	 */
	private void TipTextShowHui() {
		tipText.setText(R.string.tiphuikan);
		tipText.setTextSize(22);
		tipText.setAlpha(120 / 255f);
		if (tipText.getParent() == null) {
			if (getWindow() != null) {
				wm.addView(tipText, wm_layout_tiptext);
			}
		} else {
			wm_layout_tiptext.width++;
			wm.updateViewLayout(tipText, wm_layout_tiptext);
		}
		mHandler.removeMessages(MSG_HIDE_SCAL);
	}

	private void ChangeChannel(int to) {
		// Syncs the list popup to the current channel's type first, so wrapping moves to the type
		// next to this one.
		channellist_Pop.updateIndex(channelInfo.tid[0]);// 换类型从当前类型算起
		if (MyApp.getTurn()) {
			channelIndex = channelIndex - to;
		} else {
			channelIndex = channelIndex + to;
		}
		// Wraps across types. With index 0 and a step of -1, the index becomes -1, the previous
		// type's list is loaded, and the index becomes its last entry. With index size-1 and a
		// step of +1, the index equals size, the next type is loaded, and the index becomes 0.
		if (channelIndex < 0) {
			channellist_Pop.changeList_onLive(-1);
			channels = channellist_Pop.getChannelsInfo();
			channelIndex = channels.size() - 1;
		}
		if (channelIndex == channels.size()) {
			channellist_Pop.changeList_onLive(1);
			channels = channellist_Pop.getChannelsInfo();
			channelIndex = 0;
		}

		channelInfo = channels.get(channelIndex);
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_CHANGECHANNEL;
		msg.obj = channelInfo;
		mHandler.sendMessage(msg);

	}

	/**
	 * Wraps lastSource modulo the source count. With 3 sources, 2 + 1 gives 3 % 3 = 0, and 0 - 1
	 * gives 2. In replay, HUIBOTAI is always re-posted. A live channel with a single source only
	 * shows a toast and is not restarted.
	 */
	private void ChangeSource(int to) {

		if (IsHuiBo) {
			int index = channelInfo.lastSource + to;
			if (index < 0) {
				channelInfo.lastSource = channelInfo.getSourceNum() - 1;
			} else {
				channelInfo.lastSource = index % channelInfo.getSourceNum();
			}
			mHandler.sendEmptyMessage(HUIBOTAI);
		} else {
			int num = channelInfo.getSourceNum();
			if (num > 1) {
				int index = channelInfo.lastSource + to;
				if (index < 0) {
					channelInfo.lastSource = num - 1;
				} else {
					channelInfo.lastSource = index % num;
				}
				mHandler.sendEmptyMessage(MSG_PLAY_LIVE);
			} else {
				Toast.makeText(this, R.string.onesource, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		mVideoView.start();
		initScale();
		control.setState(LiveControl.PREPARED);
		// Channels of type "other" are never stored as the last channel. The last source is saved
		// only for live playback, not for replay.
		if (!channelInfo.tid[0].equals("other")) {
			MyApp.setMychannelInfo(channelInfo.tid[0], channelInfo.vid);
		}
		if (!IsHuiBo && !channelInfo.tid[0].equals("other"))
			dbHelper.updateLastSoure(channelInfo, channelInfo.lastSource);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// End of stream goes through MSG_ERROR. In replay it advances to the next replay item; in
		// live playback it only stops the view.
		mHandler.sendEmptyMessage(MSG_ERROR);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		float x = e2.getX() - e1.getX();
		float y = e2.getY() - e1.getY();
		// A swipe counts only when it moves more than 30 px on one axis and less than 30 px on the
		// other. Example: dx 50 and dy 10 switch to the next source; dx 5 and dy -40 call
		// ChangeChannel(-1). Diagonal swipes do nothing, but the event is still consumed.
		if (x > 30 && Math.abs(y) < 30) {
			ChangeSource(1);
		} else if (x < -30 && Math.abs(y) < 30) {
			ChangeSource(-1);

		} else if (y > 30 && Math.abs(x) < 30) {
			ChangeChannel(1);
		} else if (y < -30 && Math.abs(x) < 30) {
			ChangeChannel(-1);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Channels with replay data open HuiboList with request code 0, and the chosen item comes
		// back in onActivityResult. Channels without replay data just show the control bar.
		if (channelInfo.huibo != null && channelInfo.huibo.length() > 0) {
			Intent i = new Intent(this, HuiboList.class);
			i.putExtra("huibo", channelInfo.huibo);
			i.putExtra("type", channelInfo.vname);
			startActivityForResult(i, 0);
		} else {
			if (getWindow() != null) {
				control.show();
			}
		}

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (control.isShown()) {
			control.dismiss();
		}
		// A tap opens the channel list at the current position, as Enter does.
		channellist_Pop.refreshView(channelInfo.tid[0], channelIndex,
				1);// 更新 列表
		channellist_Pop.showAtLocation(mVideoView, Gravity.LEFT, 0, 0);
		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_PLAY_LIVE:
				StopGetinJar();
				// Leaving replay for live playback clears the flag and removes the persistent
				// replay hint.
				if (IsHuiBo) {
					IsHuiBo = false;
					if (tipText.getParent() != null) {
						wm.removeView(tipText);
					}
				}
				
				// Vids strictly between 4500 and 4600 show the text overlay and the image with the
				// channel name. All other channels hide both.
				if(channelInfo.vid > 4500 && channelInfo.vid < 4600){
					video_tv.setText("您正在收听的是：" + channelInfo.vname);
					video_tv.setVisibility(View.VISIBLE);
					video_img.setVisibility(View.VISIBLE);
				}else{
					video_tv.setVisibility(View.INVISIBLE);
					video_img.setVisibility(View.INVISIBLE);
				}

				channel_souces_id = channelInfo.lastSource;
				// A stored source index past the end, for example 3 on a channel that now has 2
				// sources, is reset to 0 both here and through updateLastSoure_Num.
				if (channel_souces_id >= channelInfo.getSourceNum()) {
					MyApp.dataHelper.updateLastSoure_Num(channelInfo);
					channelInfo.lastSource = 0;
					channel_souces_id = 0;
				}
				LiveUrl = channelInfo.getSourceUrl(channel_souces_id);
				if (!StringUtils.isEmpty(LiveUrl)) {
					control.SetchannelInfo(channelInfo);
					HdpLog.e("connor", "update channel info and show control");
					control.show();
					HdpLog.e("connor",
							"update channel info and show control finished");
					// The first time, a ChannelNum extra redirects to that channel through
					// multeKeyDown instead of starting the current one.
					if (getIntent().getIntExtra("ChannelNum", -1) != -1
							&& !IsOtherOk) {
						multeKeyDown(getIntent().getIntExtra("ChannelNum", -1));
						IsOtherOk = true;
						welText.setVisibility(View.GONE);
					} else {
						// Cancels the old start and watchdog, stops the view, starts runnable
						// after 300 ms, and arms the watchdog for MyApp.getTimeout(IsP2P) seconds.
						mHandler.removeCallbacks(runnable);
						mHandler.removeCallbacks(runnextsource);
						mVideoView.stopPlayback();
						mHandler.postDelayed(runnable, 300);
						mHandler.postDelayed(runnextsource,
								MyApp.getTimeout(IsP2P) * 1000);
					}
				} else {
					// With no URL, only the watchdog is armed, so after the timeout NEXT_SOU moves
					// on to another source or channel.
					mHandler.removeCallbacks(runnable);
					mHandler.removeCallbacks(runnextsource);
					mHandler.postDelayed(runnextsource,
							MyApp.getTimeout(IsP2P) * 1000);

				}
				break;
			case HUIBOTAI:
			{
				if (getWindow() != null) {
					control.setState(LiveControl.PREPARING);
					control.show();
				}
				// Example: lastSource 1 of 4 sources shows the prefix followed by "2/4".
				control.setSource(getText(R.string.d).toString()
						+ (channelInfo.lastSource + 1) + "/"
						+ channelInfo.getSourceNum());
				LiveUrl = channelInfo.getSourceUrl(channelInfo.lastSource);
				mHandler.post(runnable_huibo);
			}
				break;
			case MSG_PLAYVIDEO:

				// The URL is resolved off the main thread, and setVideoPath is posted back to the
				// main thread. P2P streams start even with an empty URL; any other empty result
				// fires the watchdog after 300 ms.
				new Thread(new Runnable() {

					@Override
					public void run() {

						LiveUrl = getVideoUrl(LiveUrl);
						HdpLog.e("test", "live url: " + LiveUrl);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (!StringUtils.isEmpty(LiveUrl) || IsP2P) {
									mVideoView.setVideoPath(LiveUrl);
								} else {
									mHandler.removeCallbacks(runnextsource);
									mHandler.postDelayed(runnextsource, 300);
								}
							}
						});

					}
				}).start();

				break;

			case MSG_ERROR:
				if (IsHuiBo) {
					// The replay index moves forward and HUIBOTAI restarts the replay with the new
					// index.
					channelInfo.lastSource = channelInfo.lastSource + 1;
					mHandler.sendEmptyMessage(HUIBOTAI);
				} else {
					if (mVideoView.isPlaying()) {
						mVideoView.stopPlayback();
					}

				}
				break;

			case MSG_CHANGECHANNEL:
				channelInfo = (LiveChannelInfo) msg.obj;

				updateData(channelInfo.tid[0], channelInfo.vid);

				// backnumlist keeps at most the two latest numbers. Example: [5, 8] plus 12 sets
				// tvback_num to 8 and leaves [8, 12]. Reselecting the current channel, with [5, 8]
				// plus 8, gives tvback_num 8, which equals the channel's number, so nothing
				// restarts.
				MyApp.backnumlist.add(channelInfo.num);
				if (MyApp.backnumlist.size() > 1) {
					tvback_num = MyApp.backnumlist.get(MyApp.backnumlist.size() - 2);
					if (MyApp.backnumlist.size() > 2) {
						MyApp.backnumlist.remove(0);
					}
				}
				if (IsHuiBo || channelInfo.num != tvback_num) {
					// Re-arms the automatic decoder switch. With the AUTO decoder setting, the
					// channel is handed to LivePlayer and this activity finishes; otherwise it
					// plays here.
					MyApp.AUTO_CHANGE_ENCODE_MODEL = true;
					if ("AUTO".equals(MyApp.getJiemaType())) {
						Intent intent = new Intent();
						intent.putExtra("vid", channelInfo.vid);
						intent.putExtra("tid", channelInfo.tid[0]);
						intent.putExtra("backNum", channelInfo.num);
						intent.setClass(LivePlayerS.this, LivePlayer.class);
						startActivity(intent);
						finish();
					} else {
						mHandler.sendEmptyMessage(MSG_PLAY_LIVE);
					}
				}
				break;
			case NEXT_SOU:

				// Live only. At the last source, or with a single source, playback moves to the
				// next channel; otherwise it moves to the next source.
				if (!IsHuiBo) {
					if (channelInfo.getSourceNum() > 1) {
						if (channelInfo.lastSource + 1 == channelInfo
								.getSourceNum()) {
							Toast.makeText(LivePlayerS.this, R.string.kanqita,
									Toast.LENGTH_LONG).show();
							ChangeChannel(1);
						} else {
							Toast.makeText(LivePlayerS.this, R.string.changsm,
									Toast.LENGTH_SHORT).show();
							ChangeSource(1);
						}
					} else {
						Toast.makeText(LivePlayerS.this, R.string.kanqita, Toast.LENGTH_LONG)
								.show();
						ChangeChannel(1);
					}
				}
				break;
			case MSG_HIDE_SCAL:
				if (tipText.getParent() != null) {
					wm.removeView(tipText);
				}
				break;
			case VPROGRESSBAR:
				// arg1 0 removes the spinner and cancels the watchdog. arg1 1 shows the spinner
				// and restarts the full timeout. arg1 2 only removes the spinner and leaves the
				// watchdog running.
				if (msg.arg1 == 0) {
					if (loading.getParent() != null) {
						wm.removeView(loading);
					}
					mHandler.removeCallbacks(runnextsource);
				} else if (msg.arg1 == 1) {
					if (loading.getParent() == null) {
						wm.addView(loading, wm_layout_loading);
					}
					mHandler.removeCallbacks(runnextsource);
					mHandler.postDelayed(runnextsource,
							MyApp.getTimeout(IsP2P) * 1000);
				} else if (msg.arg1 == 2) {
					if (loading.getParent() != null) {
						wm.removeView(loading);
					}
				}
				break;
			case MSG_HIDE_WELTXT:
				welText.setVisibility(View.GONE);
				break;
			case EXIT_PB_SETPROGRESS:
				exit_download_pb.setProgress(msg.arg1);
				break;
			case EXIT_PB_SETPGONE:
				exit_download_pb.setVisibility(View.GONE);
				break;
			case EXIT_PB_SETVISIBLE:
				exit_download_pb.setVisibility(View.VISIBLE);
				break;
			case EXIT_APP_DOWNLOAD_ERROR:
				Toast.makeText(LivePlayerS.this, "下载失败", Toast.LENGTH_LONG)
						.show();
				delExitAPK();
				break;
			case EXIT_APP_INSTALLING:
				// ACTION_VIEW on the saved file with the package-archive MIME type hands the APK
				// to the system installer. NEW_TASK lets it open as a separate task.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(MyApp.app_save_adress,
								MyApp.appname)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				break;
			}
		}

	};

	/**
	 * Watchdog that does nothing if the video is playing. Otherwise, when the flag is set and the
	 * decoder is AUTO, it clears the overlays, clears the flag, and changes the decoder model
	 * through menuContrl. In every other case it sets the flag and sends NEXT_SOU, so with AUTO,
	 * timeouts alternate between a decoder change and the next source.
	 */
	Runnable runnextsource = new Runnable() {
		public void run() {
			if (!mVideoView.isPlaying()) {
				if (!MyApp.AUTO_CHANGE_ENCODE_MODEL || !MyApp.getJiemaType().equals("AUTO")) {
					MyApp.AUTO_CHANGE_ENCODE_MODEL = true;
					mHandler.sendEmptyMessage(NEXT_SOU);
				} else {
					mVideoView.stopPlayback();
					ClearView();
					MyApp.AUTO_CHANGE_ENCODE_MODEL = false;
					menuContrl.SetState(channelInfo);
					Toast.makeText(LivePlayerS.this, R.string.changeyingjie, Toast.LENGTH_SHORT).show();
					menuContrl.ChangeJiemaModel("AUTO");
				}
				
			}
		}
	};
	/**
	 * P2pSet runs first and may replace LiveUrl. URLs containing any of the listed host names go
	 * through budingParseUrl on a new thread, and an exception or an empty result fires the
	 * watchdog after 300 ms. Other URLs clear IsHttp and go straight to MSG_PLAYVIDEO. An empty
	 * URL does nothing here, because MSG_PLAY_LIVE has already armed the watchdog.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			P2pSet();
			if (!StringUtils.isEmpty(LiveUrl)) {
				if (LiveUrl.contains("youku.com")
						|| LiveUrl.contains("tudou.com")
						|| LiveUrl.contains("iqiyi.com")
						|| LiveUrl.contains("sohu.com")
						|| LiveUrl.contains("letv.com")
						|| LiveUrl.contains("kankan.com")
						|| LiveUrl.contains("1905.com")
						|| LiveUrl.contains("pptv.com")
						|| LiveUrl.contains("qq.com")
						|| LiveUrl.contains("56.com")
						|| LiveUrl.contains("fun.tv")
						|| LiveUrl.contains("hunantv.com")
						|| LiveUrl.contains("ku6.com")) {

					new Thread() {
						@Override
						public void run() {

							try {
								LiveUrl = budingParseUrl(LiveUrl);
							} catch (Exception e) {
								mHandler.removeCallbacks(runnextsource);
								mHandler.postDelayed(runnextsource, 300);
								return;
							}
							if (StringUtils.isEmpty(LiveUrl)) {
								mHandler.removeCallbacks(runnextsource);
								mHandler.postDelayed(runnextsource, 300);
							} else {
								mHandler.sendEmptyMessage(MSG_PLAYVIDEO);
							}
						}
					}.start();
				} else {
					IsHttp = false;
					mHandler.sendEmptyMessage(MSG_PLAYVIDEO);
				}
			}
		}
	};
	/**
	 * Replay arms no watchdog. An empty URL only shows "0/total" and the no-source toast.
	 */
	Runnable runnable_huibo = new Runnable() {
		public void run() {
			if (!StringUtils.isEmpty(LiveUrl)) {
				mVideoView.setVideoPath(LiveUrl);
			} else {
				control.setSource(getText(R.string.d).toString() + 0 + "/"
						+ channelInfo.getSourceNum());
				Toast.makeText(LivePlayerS.this, R.string.nosource,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 判断是否是P2P源，并标记是否为乐视源
	 */
	private void P2pSet() {
		IsP2P = LiveUrl.startsWith("p2p:");
		if (IsP2P) {
			LiveUrl = SoMain.get(getBaseContext()).getUrl(LiveUrl);
		}
		boolean is_Letv = LiveUrl.startsWith("letv0");
		if (channelInfo.vname.contains("乐视") || is_Letv) {
			IsLeTv = true;
		} else {
			IsLeTv = false;
		}
	}

	/**
	 * 获取当前的版本名
	 */
	private String getVersionName() {
		// The fallback text is returned when the package lookup throws.
		String VersionName = "获取失败";
		try {
			// 获取packagemanager的实例
			PackageManager pm = getPackageManager();
			// 读取当前包的信息
			PackageInfo pi;
			pi = pm.getPackageInfo(getPackageName(), 0);
			VersionName = pi.versionName;
		} catch (Exception e) {
		}
		return VersionName;
	}

	/**
	 * 加载退出对话框
	 */
	private Dialog createExitDialog(Context context) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View root = LayoutInflater.from(context).inflate(R.layout.exit_dialog,
				null);
		Button playBtn = (Button) root.findViewById(R.id.player_exist_play_bt);
		Button exitBtn = (Button) root
				.findViewById(R.id.player_exist_exit_bt);
		TextView exitmessage = (TextView) root.findViewById(R.id.exit_message);
		String normaltip = "版本:" + getVersionName() + "\n\n" + "官网:videoapp.example"
				+ "\n\n" + "QQ群:12345678" + "\n";
		exitmessage.setText(normaltip);

		try {
			MyApp.bgImg = (ImageView) root
					.findViewById(R.id.player_exist_bg);
			exit_download_pb = (ProgressBar) root
					.findViewById(R.id.downapp_progressBar);
			exitBtn.requestFocus();

			// exitpic.jpg in the app files directory replaces the dialog background only when it
			// exists.
			String ExitTuPath = getFilesDir() + "/exitpic.jpg";
			File downloadExitPicFile = new File(ExitTuPath);
			if (downloadExitPicFile.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(ExitTuPath);
				MyApp.bgImg.setImageBitmap(bm);
			}

		} catch (Exception e) {
			HdpLog.printException(e);
		}

		MyApp.bgImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitImgLink();
			}
		});
		
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the current source index and deletes the downloaded APK and text file
				// before System.exit ends the whole process.
				MyApp.setChannelSourceIndex(channel_souces_id);
				delExitAPK();
				deleteTxt();
				dialog.dismiss();
				finish();
				System.exit(0);
			}

		});
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Behaves like the menu key, then closes the dialog either way.
				if (menuContrl.isShowing()) {
					menuContrl.dismiss();
				} else {
					if (control.isShown()) {
						control.dismiss();
					}
					menuContrl = new PlayerMenuContrl(LivePlayerS.this);
					call_openmenu();
				}
				dialog.dismiss();
			}

		});
		dialog.setContentView(root);
		ViewHelper.get(this).addView(root, "soft-hard-diag!");

		return dialog;

	}

	/**
	 * 删除已下载的安装包
	 */
	public void delExitAPK() {
		// Deletes only when both the directory and the file name have been set by exitImgLink.
		if (!MyApp.app_save_adress.isEmpty() && !MyApp.appname.isEmpty()) {
			File app_save_file = new File(MyApp.app_save_adress, MyApp.appname);
			HdpLog.i(TAG, app_save_file.getAbsolutePath());
			if (app_save_file.exists()) {
				app_save_file.delete();
				HdpLog.i(TAG, "app_save_file is delete!");
			}
		}
	}

	/**
	 * 打开在线广告链接
	 */
	public void exitImgLink() {

		// For a URL ending in ".apk", the file name is the text after the last '/'; for example
		// "/a/b/app.apk" gives "app.apk". The file is saved in the private Net_App directory. An
		// existing file goes straight to install; otherwise it is downloaded first.
		if (!MyApp.ExitPicUrl.isEmpty() && MyApp.ExitPicUrl.endsWith(".apk")) {
			int i_url = MyApp.ExitPicUrl.lastIndexOf("/");
			MyApp.appname = MyApp.ExitPicUrl.substring(i_url + 1);
			MyApp.app_save_adress = this.getDir("Net_App", MODE_PRIVATE)
					.getAbsolutePath();
			File app_save_file = new File(MyApp.app_save_adress, MyApp.appname);
			if (app_save_file.exists()) {
				mHandler.sendEmptyMessage(EXIT_APP_INSTALLING);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(EXIT_PB_SETVISIBLE);
						try {
							HttpGet httpGet = new HttpGet(MyApp.ExitPicUrl);
							HttpResponse httpResponse = new DefaultHttpClient()
									.execute(httpGet);
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								InputStream is = httpResponse.getEntity()
										.getContent();
								long applength = httpResponse.getEntity()
										.getContentLength();
								File ApkFile = new File(MyApp.app_save_adress,
										MyApp.appname);
								if (ApkFile.exists()) {
									ApkFile.delete();
								}
								try {
									String command = "chmod 777 "
											+ ApkFile.getAbsolutePath();
									Runtime runtime = Runtime.getRuntime();
									runtime.exec(command);
								} catch (IOException e) {
									e.printStackTrace();
								}
								FileOutputStream fos = new FileOutputStream(
										ApkFile);
								byte[] buffer = new byte[1024];
								int countnow = 0;
								// Reads in 1 KB chunks and posts a progress percentage after each
								// one. Example: 512000 of 1024000 bytes gives 50.
								while (true) {
									int count = is.read(buffer);
									if (count == -1)
										break;
									countnow += count;
									int progress = (int) (((float) countnow / applength) * 100);
									Message msg = new Message();
									msg.arg1 = progress;
									msg.what = EXIT_PB_SETPROGRESS;
									mHandler.sendMessage(msg);
									fos.write(buffer, 0, count);
								}
								fos.close();
								is.close();
								// Hides the bar before starting the install. A non-200 status or
								// any exception instead shows the failure toast, which also
								// deletes the partial file.
								mHandler.sendEmptyMessage(EXIT_PB_SETPGONE);
								mHandler.sendEmptyMessage(EXIT_APP_INSTALLING);
							} else {
								mHandler.sendEmptyMessage(EXIT_PB_SETPGONE);
								mHandler.sendEmptyMessage(EXIT_APP_DOWNLOAD_ERROR);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(EXIT_PB_SETPGONE);
							mHandler.sendEmptyMessage(EXIT_APP_DOWNLOAD_ERROR);
						}
					}
				}).start();
			}
		} else {
			try {
				// Any other link is opened in a viewer and the dialog closes. A failure to start
				// the activity is silently ignored.
				Uri uri = Uri.parse(MyApp.ExitPicUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				Exit_dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 接收回看节目列表返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// HuiboList returns through RESULT_CANCELED. With no array, only the control bar is shown.
		// With an array, replay starts at index 0 using the returned URLs as the channel's
		// sources, and the EPG label and the persistent replay hint are shown.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			if (data == null || data.getStringArrayExtra("array") == null) {
				if (getWindow() != null) {
					control.show();
				}

			} else {
				IsHuiBo = true;
				huibolist = data.getStringArrayExtra("array");
				channelInfo.liveSources = huibolist;
				channelInfo.lastSource = 0;
				control.HuiBoTv(data.getStringExtra("epg"));
				mHandler.sendEmptyMessage(HUIBOTAI);
				TipTextShowHui();
			}

		}
	}

	@Override
	public void onBackPressed() {
		if (control.isShown()) {
			control.dismiss();
		}
		if (getWindow() != null) {
			Exit_dialog.show();
		}

	}

	/**
	 * 回退台号
	 */
	public void Back_LiveNum() {
		// Jumps back to tvback_num and records it. If the number is not in the database, nothing
		// happens. The list is reloaded for that channel's type, and MSG_PLAY_LIVE is sent only
		// when the entry at channelIndex has a different vid than before; the handler takes the
		// URL from channelInfo, not from msg.obj.
		if (tvback_num > 0) {
			MyApp.backnumlist.add(tvback_num);

			LiveChannelInfo backInfo = dbHelper.getChannelInfoByNum(tvback_num);
			if (backInfo == null) return;
			channelInfo = backInfo;
			int tempvid = channels.get(channelIndex).vid;
			updateData(channelInfo.tid[0], channelInfo.vid);
			if (channels.get(channelIndex).vid != tempvid) {
				String url = channelInfo.getSourceUrl(channelInfo.lastSource);
				mHandler.sendMessage(mHandler.obtainMessage(
						MSG_PLAY_LIVE, url));
			}
			// The second-latest number becomes the new target, so pressing 0 again toggles between
			// the last two channels.
			if (MyApp.backnumlist.size() > 1) {
				tvback_num = MyApp.backnumlist
						.get(MyApp.backnumlist.size() - 2);
			}
		}

	}

	@Override
	public void singleKeyDown(int num) {
		
		// Digits show in a large 300x100 tip at 60 sp. A lone 0 returns to the previous channel
		// when one is known, and numbers above 999999 show an empty tip.
		wm_layout_tiptext.width = 300;
		wm_layout_tiptext.height = 100;
		if (num == 0) {
			if (tvback_num > 0) {
				Back_LiveNum();
			} else {
				TipTextShow("", 60);
			}
		} else if (num > 999999) {
			TipTextShow("", 60);
		} else {
			TipTextShow(num + "", 60);
		}
	}
	
	@Override
	public void multeKeyDown(int num) {
		// Numbers below 999999 are looked up in the database. Unknown numbers are ignored, and a
		// match goes through MSG_CHANGECHANNEL.
		if (num < 999999) {
			LiveChannelInfo live = dbHelper.getChannelInfoByNum(num);
			if (live != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_CHANGECHANNEL;
				msg.obj = live;
				mHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Removes every window overlay and popup this activity may have attached. Each removal checks
	 * getParent or isShown first, so calling it twice does no harm.
	 */
	private void ClearView() {
		welText.setVisibility(View.GONE);
		if (tipText.getParent() != null) {
			wm.removeView(tipText);
		}
		if (control.isShown()) {
			control.dismiss();
		}
		if (menuContrl.isShowing()) {
			menuContrl.dismiss();
		}
		if (loading.getParent() != null) {
			wm.removeView(loading);
		}

	}

}
