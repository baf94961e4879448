/*
 * A pop-up settings menu for the live player screens, driven by both the remote's D-pad and clicks
 * on arrow images. Each row (mute, auto channel change, picture scale, decoder, start-up live,
 * menu size) reads and writes its setting in the shared MyApp state and updates its own label.
 * Changing the decoder either restarts the player activity or first offers to download the
 * soft-decode library. A Handler-posted runnable hides the menu after a fixed idle time, and each
 * key or click re-arms it. The menu also offers helpers for the local port and IPv4 address and
 * for importing a custom channel list from external storage.
 */
package hdp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import mitevik.com.R;

import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;
import hdp.util.DialogUtil;
import hdp.util.FileUtils;
import hdp.util.HdpLog;
import hdp.util.LiveDataHelper;
import hdp.util.ViewHelper;
import hdp.widget.OnDialogListener;
import hdp.widget.VitamioSoDownloadDialog;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Needs an Activity as its context, since several paths cast the context to Activity to finish it
 * or start activities for a result.
 */
public class PlayerMenuContrl extends PopupWindow implements View.OnKeyListener,
		View.OnClickListener {

	private LinearLayout vollayout;
	private LinearLayout Turn;
	private LinearLayout scalor;
	private LinearLayout jiema;
	private LinearLayout starts;
	private LinearLayout textsize;
	private Context context;
	private TextView volTv;
	private ImageView volLeft;
	private ImageView volRight;
	private TextView TurnTv;
	private ImageView turnLeft;
	private ImageView turnRight;
	private TextView scalorTv;
	private ImageView scalorLeft;
	private ImageView scalorRight;
	private TextView jiemaTv;
	private ImageView jiemaLeft;
	private ImageView jiemaRight;
	private TextView startsTv;
	private ImageView startsRight;
	private ImageView startsLeft;
	private TextView sizeTv;
	private ImageView sizeLeft;
	private ImageView sizeRight;

	private AudioManager mAudioManager;
	private int maxvol;
	private double tranvol;
	int currentvol, volset;
	private LinearLayout changeup;
	private LiveChannelInfo channel;

	private LinearLayout huikan;
	private LinearLayout clear;

	/**
	 * Idle time in milliseconds before autoHide dismisses the menu; it is re-armed on each handled
	 * key and most clicks.
	 */
	private final int autoDismiss = 8000;

	/**
	 * Created on the constructing thread, which is the UI thread for an Activity-owned popup, so
	 * autoHide and the post-download dialog run where views may be touched.
	 */
	private Handler handler = new Handler();

	boolean check_lib = false;

	/**
	 * init must run before initData, because initData writes labels into the views that init
	 * inflates.
	 */
	public PlayerMenuContrl(Activity context) {
		super(context);
		this.context = context;
		init();
		initData();
	}

	private LinearLayout manchannels;
	private LinearLayout timeout;
	/**
	 * Field initializers run before the constructor body, so this count is ready before any
	 * decoder cycling; it assumes MyApp.jiemaContent is already filled.
	 */
	private int jmLength = MyApp.jiemaContent.length;
	private LinearLayout bangding;
	private LinearLayout appline;
    private static String TAG_MENU="player_menu--->";
    public static String sodownhdp="http://download.example/vt/422/libarm.so";
	// 设置弹出窗口的宽高
	private void init() {
		
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View root = null;
		// The layout variant follows the stored menu size; any value other than "small" or "large"
		// uses the middle layout, so a size changed with setFontType shows only when a new menu is
		// built.
		if(MyApp.getTvSize().equals("small"))
		{
			 root = inflater.inflate(R.layout.player_menu_contrl_small, null);
			
		}else if(MyApp.getTvSize().equals("large"))
		{
			 root = inflater.inflate(R.layout.player_menu_contrl_large, null);
	
		}else
		{
			 root = inflater.inflate(R.layout.player_menu_contrl_middle, null);
	
		}
		vollayout = (LinearLayout) root.findViewById(R.id.player_menu_advol);
		volTv = (TextView) vollayout.findViewById(R.id.player_menu_vol_tv);
		volLeft = (ImageView) vollayout
				.findViewById(R.id.player_menu_vol_left);
		volRight = (ImageView) vollayout
				.findViewById(R.id.player_menu_vol_right);
		vollayout.setOnKeyListener(this);
		volLeft.setOnClickListener(this);
		volRight.setOnClickListener(this);

		Turn = (LinearLayout) root.findViewById(R.id.player_menu_turn);
		TurnTv = (TextView) Turn.findViewById(R.id.player_menu_turn_tv);
		turnLeft = (ImageView) Turn.findViewById(R.id.player_menu_turn_left);
		turnRight = (ImageView) Turn.findViewById(R.id.player_menu_turn_right);
		Turn.setOnKeyListener(this);
		turnLeft.setOnClickListener(this);
		turnRight.setOnClickListener(this);
		
		// 拉伸
		scalor = (LinearLayout) root.findViewById(R.id.player_menu_sclar);
		scalorTv = (TextView) scalor.findViewById(R.id.player_menu_sclar_tv);
		scalorLeft = (ImageView) scalor
				.findViewById(R.id.player_menu_sclar_left);
		scalorRight = (ImageView) scalor
				.findViewById(R.id.player_menu_sclar_right);
		scalor.setOnKeyListener(this);
		scalorLeft.setOnClickListener(this);
		scalorRight.setOnClickListener(this);
		// 解码
		jiema = (LinearLayout) root.findViewById(R.id.player_menu_jiema);
		jiemaTv = (TextView) jiema.findViewById(R.id.player_menu_jiema_tv);
		jiemaLeft = (ImageView) jiema.findViewById(R.id.player_menu_jiema_left);
		jiemaRight = (ImageView) jiema
				.findViewById(R.id.player_menu_jiema_right);
		jiema.setOnKeyListener(this);
		jiemaLeft.setOnClickListener(this);
		jiemaRight.setOnClickListener(this);

		starts = (LinearLayout) root.findViewById(R.id.player_menu_tvstart);
		startsTv = (TextView) starts.findViewById(R.id.player_menu_tvstart_tv);
		startsLeft = (ImageView) starts
				.findViewById(R.id.player_menu_tvstart_left);
		startsRight = (ImageView) starts
				.findViewById(R.id.player_menu_tvstart_right);
		starts.setOnKeyListener(this);
		startsLeft.setOnClickListener(this);
		startsRight.setOnClickListener(this);

		textsize = (LinearLayout) root.findViewById(R.id.player_menu_tvsize);
		sizeTv = (TextView) textsize.findViewById(R.id.player_menu_tvsize_tv);
		sizeLeft = (ImageView) textsize
				.findViewById(R.id.player_menu_tvsize_left);
		sizeRight = (ImageView) textsize
				.findViewById(R.id.player_menu_tvsize_right);
		textsize.setOnKeyListener(this);
		sizeLeft.setOnClickListener(this);
		sizeRight.setOnClickListener(this);

		huikan = (LinearLayout) root.findViewById(R.id.menu_huikan);
		huikan.setOnClickListener(this);
		huikan.setOnKeyListener(this);
		huikan.setVisibility(View.GONE);
		
		manchannels = (LinearLayout) root.findViewById(R.id.player_set);
		manchannels.setOnClickListener(this);
		timeout = (LinearLayout) root.findViewById(R.id.player_timeout);
		timeout.setOnClickListener(this);
		
		bangding = (LinearLayout) root.findViewById(R.id.menu_bangding);
		bangding.setOnClickListener(this);
		bangding.setVisibility(View.GONE);
		
		appline = (LinearLayout) root.findViewById(R.id.menu_tui_app);
		appline.setOnClickListener(this);
		clear = (LinearLayout) root.findViewById(R.id.menu_clear);
		clear.setOnClickListener(this);
		clear.setOnKeyListener(this);
		clear.setVisibility(View.VISIBLE);
		
		// 切换节目源
		changeup = (LinearLayout) root.findViewById(R.id.menu_change);
		changeup.setOnClickListener(this);
		changeup.setVisibility(View.GONE);

		setContentView(root);
		ViewHelper.get(context).addView(root,"menu--view--");
		huikan.requestFocus();

	}
     
	// 初始化数据
	private void initData() {
		 mAudioManager = (AudioManager) context
	    				.getSystemService(Context.AUDIO_SERVICE);
	        maxvol = mAudioManager
	    				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    		tranvol = 100 / ((double) maxvol);
		
		// Labels are set from stored settings so the menu opens showing the current state rather
		// than the layout defaults.
		if(MyApp.getAutoLive())
			startsTv
			.setText(R.string.open);
		else
			startsTv
					.setText(R.string.close);
		
		// A decoder value outside AUTO, HARD and SOFT leaves the label as the layout text.
		if(MyApp.getJiemaType().equals("AUTO"))
		{
			jiemaTv.setText(R.string.zhineng);
			
		}else if(MyApp.getJiemaType().equals("HARD"))
		{
			jiemaTv.setText(R.string.yingjie);
			
		}
		else if(MyApp.getJiemaType().equals("SOFT"))
		{
			jiemaTv.setText(R.string.ruanjie);
		}
		if(MyApp.getTurn())
			TurnTv.setText(R.string.channel_turn);
		else
			TurnTv.setText(R.string.channel_nom);
		
		// Any unknown scale value shows the same default label as "quanping".
		if (MyApp.getTvScale().equals("yuanshi")) {
			scalorTv.setText(context.getText(R.string.yuanshibilie).toString());
		} else if (MyApp.getTvScale().equals("16X9")) {
			scalorTv.setText("16:9");
		} else if (MyApp.getTvScale().equals("4X3")) {
			scalorTv.setText("4:3");
		} else if (MyApp.getTvScale().equals("quanping")) {
			scalorTv.setText(context.getText(R.string.def).toString());
		} else {
			scalorTv.setText(context.getText(R.string.def).toString());
		}
	}

	// 声音的调节
	private void VolAd(int ad) {
		if (ad == 0) {
			if (volset == 0) {
				return;
			}
			volset--;
			volTv.setText(volset + "");
		} else {
			if (volset == 100) {
				return;
			}
			volset++;
			volTv.setText(volset + "");
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (volset / tranvol), 0);

	}

	// 静音与播放
	private void setVolSet() {
		// Mute is a two-state toggle, so the left and right arrows both call this and get the same
		// result.
		MyApp.setVolSet(!MyApp.getVolSet());
		if (MyApp.getVolSet())
			volTv.setText(R.string.setVol);
		else
			volTv.setText(R.string.setSou);

	}
	// 开机直播
	public void setStartLive() {
		// The label is written before the flag flips, so it shows the state being switched to; for
		// example, a stored true shows "close" and stores false.
		if(MyApp.getAutoLive())
		{
			startsTv.setText(R.string.close);
			MyApp.setAutoLive(false);
		}else
		{
			startsTv.setText(R.string.open);
			MyApp.setAutoLive(true);}

	}
	//自动换台
	public void setTurn() {
		// Same flip pattern as setStartLive: the new label matches the value stored next.
		if(MyApp.getTurn())
		{
			TurnTv.setText(R.string.channel_nom);
			MyApp.setTurn(false);
		}else
		{
			TurnTv.setText(R.string.channel_turn);
			MyApp.setTurn(true);}

	}

	// 切换拉伸值
	private void changScale_Live(int i) {
		// Left (-1) runs yuanshi → 16X9 → 4X3 → quanping → yuanshi and right (1) runs the same
		// ring backwards; an unknown stored value matches no branch and is left as it is.
		switch (i) {  

		case -1:
			if (MyApp.getTvScale().equals("quanping")) {
				MyApp.setTvScale("yuanshi");
				scalorTv.setText(context.getText(R.string.yuanshibilie).toString());
			} else if (MyApp.getTvScale().equals("4X3")) {
				MyApp.setTvScale("quanping");

				scalorTv.setText(context.getText(R.string.def).toString());
			} else if (MyApp.getTvScale().equals("16X9")) {
				MyApp.setTvScale("4X3");
				scalorTv.setText("4:3");
			} else if (MyApp.getTvScale().equals("yuanshi")) {
				MyApp.setTvScale("16X9");
				scalorTv.setText("16:9");
			}
			break;
		case 1:
			if (MyApp.getTvScale().equals("quanping")) {
				MyApp.setTvScale("4X3");
				scalorTv.setText("4:3");
			} else if (MyApp.getTvScale().equals("4X3")) {
				MyApp.setTvScale("16X9");
				scalorTv.setText("16:9");
			} else if (MyApp.getTvScale().equals("16X9")) {
				MyApp.setTvScale("yuanshi");
				scalorTv.setText(context.getText(R.string.yuanshibilie).toString());
			} else if (MyApp.getTvScale().equals("yuanshi")) {
				MyApp.setTvScale("quanping");
				scalorTv.setText(context.getText(R.string.def).toString());
			}
			break;
		}

		// Only the two known player activities are told to apply the new scale; in any other host
		// the setting is stored but nothing is redrawn.
		if(context instanceof LivePlayer)
		((LivePlayer) context).changScale();
		else if(context instanceof LivePlayerS)
		((LivePlayerS) context).changScale();
	}

	// 切换软硬解
	public void ChangeJiemaType(String direction) {
		// The loop index a is one ahead of the matching array index, so a - 1 is the current entry
		// and a % jmLength is the next one, wrapping at the end.
		int a;
		if ("LEFT".equals(direction)) {
			for (a = 1; a <= jmLength; a++) {
				if (MyApp.getJiemaType().equals(MyApp.jiemaContent[a - 1])) {
					// For a three-entry list, (a + 1) % 3 lands one step back: with the current
					// entry at index 1 (a = 2), LEFT picks index 3 % 3 = 0 while RIGHT below picks
					// 2 % 3 = 2. If the stored type is not in the list, no branch matches and
					// nothing changes.
					MyApp.setJiemaType(MyApp.jiemaContent[(a + 1) % jmLength]);

					if (MyApp.getJiemaType().equals("AUTO")) {
						jiemaTv.setText(R.string.zhineng);
					} else if (MyApp.getJiemaType().equals("HARD")) {
						jiemaTv.setText(R.string.yingjie);
					} else if (MyApp.getJiemaType().equals("SOFT")) {
						jiemaTv.setText(R.string.ruanjie);

					}
					break;
				}
			}

		}
		if ("RIGHT".equals(direction)) {
			for (a = 1; a <= jmLength; a++) {
				if (MyApp.getJiemaType().equals(MyApp.jiemaContent[a - 1])) {
					MyApp.setJiemaType(MyApp.jiemaContent[a % jmLength]);

					if (MyApp.getJiemaType().equals("AUTO")) {
						jiemaTv.setText(R.string.zhineng);
					} else if (MyApp.getJiemaType().equals("HARD")) {
						jiemaTv.setText(R.string.yingjie);
					} else if (MyApp.getJiemaType().equals("SOFT")) {
						jiemaTv.setText(R.string.ruanjie);

					}
					break;
				}
			}

		}
		


	}

	// 切换软硬解
	public void ChangeJiemaModel() {
		// Any type other than HARD needs the soft-decode library, so until MyApp records it as
		// present the user is offered a download instead of a restart.
		if (!MyApp.getVitamioStatic() && !MyApp.getJiemaType().equals("HARD")) {
			Dialog_DownvitamioSo();
		} else {
		// The player is rebuilt by starting a new activity with the current channel's id, first
		// type id and last source, then finishing this one; channel must already be set by
		// SetState.
		Intent intent = new Intent();
		intent.putExtra("vid", channel.vid);
		intent.putExtra("tid", channel.tid[0]);
        intent.putExtra("csid", channel.lastSource);
        if("SOFT".equals(MyApp.getJiemaType()))
        {
				intent.setClass(context, LivePlayerS.class);
			}
        else
        	{	
			intent.setClass(context, LivePlayer.class);
		}
		
		context.startActivity(intent);
		((Activity) context).finish();
		}
	}
	// 切换软硬解
		public void ChangeJiemaModel(String jiematype) {
			// Called after a finished download with "SOFT"; it checks only the library flag, since
			// the requested type is passed in rather than read from MyApp.
			if (!MyApp.getVitamioStatic()) {
				Dialog_DownvitamioSo();
			} else {
			Intent intent = new Intent();
			intent.putExtra("vid", channel.vid);
			intent.putExtra("tid", channel.tid[0]);
	        intent.putExtra("csid", channel.lastSource);
	        // SOFT opens the Vitamio-based LivePlayerS and AUTO opens LivePlayer.
	        if("SOFT".equals(jiematype))
	        {
					intent.setClass(context, LivePlayerS.class);
				}
	        else if("AUTO".equals(jiematype))
	        	{	
				intent.setClass(context, LivePlayer.class);
			}
			context.startActivity(intent);
			((Activity) context).finish();
			}
		}
	private void Dialog_DownvitamioSo()
	{
		// A confirm prompt: cancel does nothing, and OK starts the library download into Vitamio's
		// library path and closes the menu so only the progress dialog stays on screen.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.ruanjiesomeiyou).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int makesure) {
								
								HdpLog.v(TAG_MENU,"--enter---下载插件soft.so－－->");
								String filePath = Vitamio.getLibraryPath(context);
								CreatDownDialog(context, sodownhdp,filePath);
								PlayerMenuContrl.this.dismiss();
								
							}
						}).setNegativeButton(R.string.cans, null).create().show();
	}
	
	private void CreatDownDialog(Context con,String url,String filePath)
	{
		try {
			// Download progress comes back through the listener: 1000 marks completion and -1
			// marks failure, and any other value is only logged.
			final VitamioSoDownloadDialog progressDialog = new VitamioSoDownloadDialog(context,url,filePath);
			VitamioSoDownloadDialog.OnProgressListener progressListener = new VitamioSoDownloadDialog.OnProgressListener() {	
			@Override
				public void onProgressChange(int progress) {
					HdpLog.v(TAG_MENU,"--enter---软解－－->"+progress);
					
					// 1000 表示下载完成
					if (progress == 1000) {
						   progressDialog.dismiss();
						   // The flag is recorded before the follow-up dialog is shown, so the
						   // ChangeJiemaModel("SOFT") call from that dialog passes its library
						   // check.
						   MyApp.setVitamioStatic(true);
						   // The follow-up dialog is posted 100 ms later instead of being shown at
						   // once, after the progress dialog has been dismissed.
						   handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ChangeJiemaDialog();
							}
						}, 100);

					} else if (progress == -1) {// -1 表示下载失败
						   progressDialog.dismiss();
						   Toast.makeText(context, R.string.app_load_error, Toast.LENGTH_SHORT).show();
					}
				}

			};
			progressDialog.setOnProgressListener(progressListener);
			// Lets the dialog's own button close it; a download already running is not told to
			// stop here.
			progressDialog.setOnDialogListener(new OnDialogListener() {
				
				@Override
				public void onHandle(Dialog dialog, int id) {
				   progressDialog.dismiss();
				}
				});
			
			progressDialog.show();	
			
			} catch (Exception e) {
			// Any failure while building or showing the download dialog is only logged, so the
			// user sees nothing happen.
			HdpLog.v(TAG_MENU,"exception--->"+e.getMessage());
			}
		
		
	}
	private void ChangeJiemaDialog()
	{
		// Offers the switch to soft decoding once the library is in place; confirming restarts the
		// player through ChangeJiemaModel("SOFT").
		final Dialog dialog = DialogUtil.getDialog(context, R.string.def_dialog_title,
        		R.string.downsook, R.string.ok,
                new OnDialogListener() {
                    @Override
                    public void onHandle(Dialog dialog, int id) {
		        ChangeJiemaModel("SOFT");
            }});
		dialog.show();
		
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// MENU closes the menu when pressed, so the same key that opens the menu also closes it.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
				dismiss();
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// The left and right branches act only on the first down event (repeat count 0), so
			// holding a key does not keep cycling a setting.
			switch (v.getId()) {
			case R.id.player_menu_advol:
				setVolSet();
				break;
			case R.id.player_menu_turn:
				setTurn();
				break;
			case R.id.player_menu_sclar:
				changScale_Live(-1);
				break;
			case R.id.player_menu_jiema:
				
				// The decoder choice is applied at once: the type is cycled and then the player is
				// restarted or the download is offered.
				ChangeJiemaType("LEFT");
				ChangeJiemaModel();
		
				break;
			case R.id.player_menu_tvstart:
				setStartLive();

				break;

			case R.id.player_menu_tvsize:
				
				setFontType(-1);
				break;

			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			
			switch (v.getId()) {
			case R.id.player_menu_advol:
				setVolSet();
				break;
			case R.id.player_menu_turn:
				setTurn();
				break;
			case R.id.player_menu_sclar:
				changScale_Live(1);
				break;
			case R.id.player_menu_jiema:

				ChangeJiemaType("RIGHT");
				ChangeJiemaModel();
				break;
			case R.id.player_menu_tvstart:
				setStartLive();

				break;

			case R.id.player_menu_tvsize:
				
				setFontType(1);
				break;
			}
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			// DOWN from the last row wraps focus to the volume row, and returning true stops the
			// default focus search from running as well.
			switch (v.getId()) {
			case R.id.menu_clear:
				vollayout.requestFocus();
				handler.removeCallbacks(autoHide);
				handler.postDelayed(autoHide, autoDismiss);
				return true;
			}
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
				// UP from the volume row wraps focus to the clear row, the mirror of the DOWN
				// case.
				switch (v.getId()) {
				case R.id.player_menu_advol:
					clear.requestFocus();
					handler.removeCallbacks(autoHide);
					handler.postDelayed(autoHide, autoDismiss);
					return true;
				}
				
			}
			
			// Every other key resets the idle timer and returns false, so normal focus movement
			// and other handling still happen.
			handler.removeCallbacks(autoHide);
			handler.postDelayed(autoHide, autoDismiss);
		return false;
	}

	public void setFontType(int direction) {

		// Left runs middle → small → large → middle and right runs the reverse ring; only the
		// stored value and label change here, and init reads the stored value when a menu is
		// built.
		switch (direction) {
		case -1:
			if (MyApp.getTvSize().equals("middle")) {
				MyApp.setTvSize("small");
				sizeTv.setText(R.string.size_small);
			} else if (MyApp.getTvSize().equals("large")) {
				MyApp.setTvSize("middle");
				sizeTv.setText(R.string.size_middle);
			} else if (MyApp.getTvSize().equals("small")) {
				MyApp.setTvSize("large");
				sizeTv.setText(R.string.size_large);
			}
			break;
		case 1:
			if (MyApp.getTvSize().equals("small")) {
				MyApp.setTvSize("middle");
				sizeTv.setText(R.string.size_middle);
			} else if (MyApp.getTvSize().equals("middle")) {
				MyApp.setTvSize("large");
				sizeTv.setText(R.string.size_large);
			} else if (MyApp.getTvSize().equals("large")) {
				MyApp.setTvSize("small");
				sizeTv.setText(R.string.size_small);
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Set for entries that leave the menu, so the timer is cleared and not re-armed for a
		// popup that is already gone.
		boolean nothide=false;
		switch (v.getId()) {
		case R.id.player_menu_vol_left:
			setVolSet();
			break;
		case R.id.player_menu_vol_right:
			setVolSet();
			break;
		case R.id.player_menu_turn_left:
			setTurn();
			break;
		case R.id.player_menu_turn_right:
			setTurn();
			break;
		case R.id.player_menu_sclar_left:
			changScale_Live(-1);
			break;
		case R.id.player_menu_sclar_right:
			changScale_Live(1);
			break;
		case R.id.player_menu_jiema_left:
			ChangeJiemaType("LEFT");
			ChangeJiemaModel();
			break;
		case R.id.player_menu_jiema_right:
			ChangeJiemaType("RIGHT");
			ChangeJiemaModel();
			break;
		case R.id.player_menu_tvstart_left:
			setStartLive();
			break;
		case R.id.player_menu_tvstart_right:
			setStartLive();
			break;
		case R.id.player_menu_tvsize_left:
			
			setFontType(-1);
			break;
		case R.id.player_menu_tvsize_right:
			
			setFontType(1);
			break;
		case R.id.menu_huikan:
			nothide=true;
			// Playback is offered only when the channel carries a non-empty huibo value; the list
			// is opened for a result with request code 0.
			if (channel.huibo != null && channel.huibo.length() >= 1) {
				Intent i = new Intent(context, HuiboList.class);
				i.putExtra("huibo", channel.huibo);
				i.putExtra("type", channel.vname);
				((Activity) context).startActivityForResult(i,0);
				
			} else {

				Toast.makeText(context, R.string.meihuibo, Toast.LENGTH_SHORT)
						.show();
			}
			PlayerMenuContrl.this.dismiss();
			break;
		case R.id.player_set:
			nothide=true;
			context.startActivity(new Intent(context, ManChannel.class));
			PlayerMenuContrl.this.dismiss();
			break;
		case R.id.player_timeout:
			nothide=true;
			((Activity) context).startActivity(new Intent(context, TimeActivity.class));
			PlayerMenuContrl.this.dismiss();
			break;
		case R.id.menu_bangding:
			nothide=true;
			((Activity) context).startActivity(new Intent(context, Bangding.class));
			PlayerMenuContrl.this.dismiss();
			break;
		case R.id.menu_tui_app:
			nothide=true;
			((Activity) context).startActivity(new Intent(context, AppActivity.class));
			PlayerMenuContrl.this.dismiss();
			break;
		case R.id.menu_change:
			nothide=true;
			ChangeUser();
			PlayerMenuContrl.this.dismiss();
			break;
		case R.id.menu_clear:
			nothide=true;
			Clear_app();
			PlayerMenuContrl.this.dismiss();
			break;

		}
		
		// Removing before posting keeps a single pending autoHide, so each click pushes the
		// timeout a full 8 seconds from now.
		handler.removeCallbacks(autoHide);
		if(!nothide)
		handler.postDelayed(autoHide, autoDismiss);

	}

	/**
	 * Static, so the last value from checkPort is shared by every instance and readable without
	 * one.
	 */
	public static int _port=0;
	/**
	 * The port comes from a string resource and is test-bound with a throwaway ServerSocket; only
	 * a BindException switches to the second resource value, other IO errors keep the first, and
	 * the second value is returned without being tested.
	 */
	public int checkPort() {
		_port=Integer.parseInt(context.getText(R.string.hdpserver_port_value1).toString());
		try {
  			// 判断端口是否可用（本机的）
			ServerSocket s = new ServerSocket(_port);
			s.close();
		} catch (IOException e) {
			if (e instanceof BindException) {
				_port=Integer.parseInt(context.getText(R.string.hdpserver_port_value2).toString());
			}
		}
		return _port;
	}

	public String getIPAdress() {

		try {
			// Returns the first IPv4 address that is not loopback, in the order the interfaces and
			// addresses are listed; IPv6 addresses are skipped.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						String ip = inetAddress.getHostAddress().toString();
						return ip;
					}
				}
			}
		} catch (Exception e) {

		}

		// Both "no address found" and any exception end here and return the four-letter text
		// "null", not a null reference.
		return "null";

	}
	
	
	public void MyUploadTv()
	{
		// A missing file gives a lastModified of 0, and the exists check makes that return early;
		// an unchanged time stamp means this file was already imported.
		String filePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/mytv.txt";
		File file=new File(filePath);
		long modifiedTime=file.lastModified();
		if(!file.exists()||modifiedTime==MyApp.getMytvtime())
		{
			return;
		}
		// Each parsed row is read as name at index 0 and URL at index 1.
		ArrayList<String[]> list=MyApp.parseTxt(file);
		if(list!=null&&list.size()>0)
		{
			String name;
			String url;
			ArrayList<LiveChannelInfo> channels = new ArrayList<LiveChannelInfo>();
			for(int m=0;m<list.size();m++)
			{
		    	 name=list.get(m)[0];
		    	 // Semicolons in a URL become '#', the same separator used below to join the
		    	 // sources of channels that share a name.
		    	 url=list.get(m)[1].replace(";", "#");
		    	
		    	 boolean isnew=true;
		    	 // Rows with a name already seen are merged into that channel as extra sources;
		    	 // for example, rows "A,u1" and "A,u2" give one channel whose single source string
		    	 // is "u1#u2".
		    	 for(LiveChannelInfo liveChannel:channels)
					{
						if(name.equals(liveChannel.vname))
						{
							isnew=false;
							
							liveChannel.liveSources=new String[]{liveChannel.liveSources[0]+"#"+url};
							break;
						}
					}
		    	 if(isnew)
		    	 {
			    	 LiveChannelInfo live=new LiveChannelInfo();
			    	 // Numbers start at 20001 plus the row index, so a merged row leaves a gap;
			    	 // with rows A, A, B, channel B gets 20003.
			    	 live.num=20001+m;
			    	 live.vid=live.num;
			    	 live.vname=name;
			    	 live.liveSources=new String[]{url};
			    	 live.tid=new String[]{"custom01"};
			    	 live.epgid="custom01";
			    	 channels.add(live);
		    	 }
	    	}
			// The custom channel group is replaced as a whole: existing "custom01" channels are
			// deleted before the new list is inserted.
			LiveDataHelper.getInstance(context).deleteChannels("custom01");
			LiveDataHelper.getInstance(context).insertChannels(channels);
			Toast.makeText(context, "导入自定义节目成功！", Toast.LENGTH_LONG).show();
		}else
		{
			Toast.makeText(context, "导入失败,可能有格式错误！", Toast.LENGTH_LONG).show();
		}
		// The time stamp is saved after a failed parse too, so the same bad file is not tried
		// again until it is modified.
		MyApp.setMytvtime(modifiedTime);
	}

	@Override
	public void dismiss() {
		// Also cancels any pending autoHide, so the timer cannot fire after a manual or
		// click-driven dismiss.
		super.dismiss();
		handler.removeCallbacks(autoHide);
	}
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The timer is armed before the window is shown, so an unused menu closes by itself after
		// autoDismiss.
		handler.removeCallbacks(autoHide);
		handler.postDelayed(autoHide, autoDismiss);
		super.showAtLocation(parent, gravity, x, y);
	}
	
	
	/**
	 * Goes through the overridden dismiss, which also clears the callbacks.
	 */
	Runnable autoHide=new Runnable() {
		
		@Override
		public void run() {
			PlayerMenuContrl.this.dismiss();
		}
	};

	/**
	 * Must be called before the decoder or playback entries are used, since they read this
	 * channel's fields; it also refreshes the mute label, which may have changed since
	 * construction.
	 */
	public void SetState(LiveChannelInfo channelInfo) {
		this.channel = channelInfo;

		if (MyApp.getVolSet()) {
			volTv.setText(R.string.setVol);
		} else {
			volTv.setText(R.string.setSou);
		}
		
		
	}

	private void SetVol() {
		currentvol = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volset = (int) (currentvol * tranvol);
		volTv.setText(volset + "");
	}
	private void ChangeUser() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
		builder.setMessage(context.getText(R.string.sure_change).toString()).setNegativeButton(context.getText(R.string.cans).toString(),
						null);
		builder.setPositiveButton(context.getText(R.string.ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int makesure) {
						
						// After confirmation this drops the database, deletes the app's files
						// folder contents, clears preferences and relaunches StartActivity,
						// finishing the player so no screen keeps the wiped data.
						MyApp.dataHelper.DropDB();
						FileUtils.deleteFolderFile(context.getFilesDir().getAbsolutePath(), false);
						MyApp.ClearPre();
						((Activity) context).startActivity(new Intent(context, StartActivity.class));
						((Activity) context).finish();
						
					}
				});
		builder.show();
	}
	/**
	 * Performs the same wipe and restart as ChangeUser; only the confirmation message differs.
	 */
	private void Clear_app() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
		builder.setMessage(context.getText(R.string.qingchushuju).toString()).setNegativeButton(context.getText(R.string.cans).toString(),
						null);
		builder.setPositiveButton(context.getText(R.string.ok).toString(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int makesure) {
						
						MyApp.dataHelper.DropDB();
						FileUtils.deleteFolderFile(context.getFilesDir().getAbsolutePath(), false);
						MyApp.ClearPre();
						((Activity) context).startActivity(new Intent(context, StartActivity.class));
						((Activity) context).finish();
					
					}
				});
		builder.show();
	}
}
