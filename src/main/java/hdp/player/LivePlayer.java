/*
 * Plays live TV channels full screen: it loads the channel list for a category from the local
 * database, selects the channel whose vid matches the launch intent, and plays that channel's
 * current source. Control runs through mHandler on the main looper. MSG_PLAY_LIVE picks the source
 * URL and posts runnable, which rewrites p2p or site URLs and triggers MSG_PLAYVIDEO; that message
 * resolves the URL on a worker thread and then sets the video path. Each attempt also arms the
 * runnextsource watchdog, which, if nothing is playing when it fires, first falls back to software
 * decoding and then moves to the next source or channel. Key presses, taps and swipes change
 * channel, source, volume or scale; a long press opens the replay list, whose result turns on
 * replay mode (IsHuiBo) driven by HUIBOTAI. The exit dialog can open a link, or download and
 * install a package, with progress reported through the same handler.
 */
package hdp.player;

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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import hdp.util.DensityUtil;
import hdp.util.HdpLog;
import hdp.util.LiveDataHelper;
import hdp.util.SoMain;
import hdp.util.StringUtils;
import hdp.util.ViewHelper;
import hdp.widget.MarqueeTextView;
import hdp.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LivePlayer extends BaseActivity implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,
GestureDetector.OnGestureListener,BaseActivity.NumKeyClickListener,MediaPlayer.OnInfoListener{
	
    private String TAG = LivePlayer.class.getSimpleName();
	
    /**
     * Position of the current channel in channels. updateData resets it to 0 and then moves it to
     * the entry whose vid matches.
     */
    private int channelIndex=0;                                      // 频道索引
    /**
     * Source index read from the "csid" extra (default 1). onStart copies it into
     * channelInfo.lastSource, and the exit button stores it through MyApp.setChannelSourceIndex.
     */
    private int channel_souces_id = 0;                               // 当前频道源ID
    /**
     * Number of the previously watched channel, used by key 0. A value of -1 or 0 means there is
     * none, because Back_LiveNum acts only when it is above 0.
     */
    private int tvback_num = -1;                                     // 回看频道
    /**
     * Shared between the main thread and worker threads. It is rewritten in stages: raw source,
     * p2p or site-parsed URL, then the getVideoUrl result.
     */
    private String LiveUrl = "";                                          // 直播地址    
    private VideoView mVideoView;
	/**
	 * Speaker image and caption shown only for channels with vid strictly between 4500 and 4600;
	 * MSG_PLAY_LIVE toggles them.
	 */
	private ImageView video_img;
	private TextView video_tv;
    
    private LiveControl control = null;     
    private WindowManager wm;     
    private PlayerMenuContrl menuContrl;
    private TextView welText;

    /**
     * Floating-window parameters for tipText. The scale and number-key paths widen it to 300x100
     * before showing.
     */
    private WindowManager.LayoutParams wm_layout_tiptext = null;  		// 台标参数
    private TextView tipText = null;                                    //台标文本
    private ProgressBar loading;
    /**
     * The loading spinner is added to and removed from the WindowManager directly, so each add or
     * remove first checks getParent to avoid a duplicate add or a remove of an unattached view.
     */
    private WindowManager.LayoutParams wm_layout_loading = null;  		
    private LiveDataHelper dbHelper;
      
    private LinearLayout layoutl;
    
    //频道列表
    private LiveChannelList channellist_Pop=null;
    private GestureDetector detector;
    /**
     * Channels of the current category. ChangeChannel and updateData can replace it with the list
     * held by channellist_Pop when stepping past either end.
     */
    private ArrayList<LiveChannelInfo> channels;                      // 频道列表
    private LiveChannelInfo channelInfo;                                       // 当前频道信息

    
    
    private int screenwidth,screenheight;
    
    //音量
    private AudioManager mAudioManager;
    /**
     * Maximum music-stream volume. step becomes maxvol/10 with a floor of 1, so 15 gives 1 and 100
     * gives 10.
     */
    private int maxvol;
    
    /**
     * Message codes handled by mHandler. They share one switch with the TVBUS_* codes, so all
     * values must stay distinct.
     */
    public static final int MSG_CHANGECHANNEL=0;			 
    public static final int MSG_CHANGESOURCE=1;    
    public static final int MSG_PLAYVIDEO=5;
    public static final int MSG_SOURCELIST=6;
    public static final int MSG_PLAY_LIVE=7;
    public static final int MSG_ERROR=8;
    public static final int MSG_HIDE_SCAL=10;
    public static final int VPROGRESSBAR=11;
    public static final int HUIBOTAI=13;
    /**
     * Replay URLs returned by HuiboList; they replace the channel's live sources in
     * onActivityResult.
     */
    String[] huibolist=null;
    public static final int MSG_HIDE_WELTXT=20;
    public static final int NEXT_SOU=9;
    public static final int KONGURL=29;
    // 下载退出程序
    private static final int EXIT_PB_SETVISIBLE = 30;
    private static final int EXIT_PB_SETPROGRESS = 31;
    private static final int EXIT_PB_SETPGONE = 32;
    private static final int EXIT_APP_DOWNLOAD_ERROR = 33;
    private static final int EXIT_APP_INSTALLING = 34;
    private static final int EXIT_APP_CLEAN_FILE = 35;
    private ProgressBar exit_download_pb;
    HuiboDataInfo dateInfo;
    HuiboDataInfo jiemuInfo;
  //退出对话框
    private Dialog Exit_dialog;
    
    /**
     * Makes the "ChannelNum" intent jump in MSG_PLAY_LIVE happen only once per activity.
     */
    private boolean IsOtherOk = false;
    private int step = 1;
    
    /**
     * Watchdog posted with the source timeout or with 300 ms on failures. Each arming removes the
     * pending copy first, so at most one is queued.
     */
    Runnable runnextsource = new Runnable() {// 超时仍未播放时，切换软解或换下一个源
		@Override
		public void run() {
			// Does nothing if video started in the meantime. Otherwise, with auto decode on, the
			// first firing clears the flag and retries in SOFT mode, and the next firing sets it
			// back and sends NEXT_SOU.
			if(!mVideoView.isPlaying()){
				if(MyApp.AUTO_CHANGE_ENCODE_MODEL&&"AUTO".equals(MyApp.getJiemaType())){
		          mVideoView.stopPlayback();
		          ClearView();
		          MyApp.AUTO_CHANGE_ENCODE_MODEL=false;
		          menuContrl.SetState(channelInfo);
		          Toast.makeText(LivePlayer.this,R.string.changeruanjie, Toast.LENGTH_SHORT).show();
		          menuContrl.ChangeJiemaModel("SOFT");
		        }else{
		          MyApp.AUTO_CHANGE_ENCODE_MODEL=true;   
		          mHandler.sendEmptyMessage(NEXT_SOU);
		        }
			} else {
				HdpLog.e(TAG, "No need to run next source");
			}
		}
	};

	/**
	 * Resolves LiveUrl for the current source and hands off to MSG_PLAYVIDEO. MSG_PLAY_LIVE posts
	 * it 300 ms after stopping playback.
	 */
	Runnable runnable = new Runnable(){// 解析并播放当前源
		@Override
		public void run() {
			// Must run first: it may replace a "p2p:" URL and it sets IsP2P, which selects the
			// timeout and lets an empty URL pass in MSG_PLAYVIDEO.
			P2pSet();// 判断P2P则使用盒子自带解析插件进行解析
			// URLs containing one of these hosts are parsed through budingParseUrl on a new thread
			// because it does network work; any other URL goes straight to MSG_PLAYVIDEO.
			if (!StringUtils.isEmpty(LiveUrl)) {
				// 判断URL特征决定是否进行解析，如果包含此特征则进行解析
				if (LiveUrl.contains("youku.com") || LiveUrl.contains("tudou.com") 
						|| LiveUrl.contains("iqiyi.com") || LiveUrl.contains("sohu.com") 
						|| LiveUrl.contains("letv.com") || LiveUrl.contains("kankan.com") 
						|| LiveUrl.contains("1905.com") || LiveUrl.contains("pptv.com") 
						|| LiveUrl.contains("qq.com") || LiveUrl.contains("56.com") 
						|| LiveUrl.contains("fun.tv") || LiveUrl.contains("hunantv.com") 
						|| LiveUrl.contains("ku6.com")) {
					
					// 新开线程进行网络操作
					new Thread() {
						@Override
						public void run() {
							try {
								// A thrown exception or an empty result arms the watchdog at 300
								// ms, so a failed parse moves on quickly instead of waiting for
								// the full timeout.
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
	 * Replay sources are already playable URLs, so they skip parsing. An empty URL shows the label
	 * "0/N" and a toast, and nothing plays.
	 */
	Runnable runnable_huibo = new Runnable(){// 播放回看源
		@Override
		public void run() {
			if (StringUtils.isEmpty(LiveUrl)) {
				control.setSource(getText(R.string.d)+ "" + 0 + "/" + channelInfo.getSourceNum());
				Toast.makeText(LivePlayer.this,R.string.nosource, Toast.LENGTH_LONG).show();	
			} else {
			   mVideoView.setVideoPath(LiveUrl);
			}
		}

	};


    /**
     * Layers are added in drawing order: video at the bottom, then the radio image and caption,
     * then the welcome marquee on top.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        HdpLog.d(TAG, "Enter live player!!!!!");
        mVideoView = new VideoView(this, mHandler);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        
        mVideoView.setOnInfoListener(this);
        
        video_img = new ImageView(this);
		video_img.setBackgroundResource(R.drawable.radio);
		video_img.setVisibility(View.INVISIBLE);
		
        video_tv = new TextView(this);
        video_tv.setTextSize(30);
        video_tv.setSingleLine();
        video_tv.setTextColor(Color.YELLOW);
        video_tv.setVisibility(View.INVISIBLE);
        
        layoutl = new LinearLayout(this);
        
        FrameLayout layout = new FrameLayout(this);
        LayoutParams lytp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lytp.gravity = Gravity.CENTER;
        layout.addView(mVideoView, lytp);
        layout.addView(video_img, lytp);
        layout.addView(video_tv);
        
        // Welcome banner built from MyApp.SHowTxt_b plus MyApp.SHowTxt; MSG_HIDE_WELTXT hides it
        // after MyApp.SHowTime milliseconds.
        welText = new MarqueeTextView(this);
        welText.setText(MyApp.SHowTxt_b+MyApp.SHowTxt);
        welText.setTextSize(25);
        welText.setSingleLine(true);// 是否在一行中
        welText.setEllipsize(TruncateAt.MARQUEE);
        welText.setHorizontallyScrolling(true);// 不支持换行
        welText.setTextColor(getResources().getColor(R.color.white));
        welText.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams fptxt = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        layout.addView(welText, fptxt);
        
        
        setContentView(layout);
        ViewHelper.get(this).addView(layout, this.getClass().getSimpleName());
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        dbHelper = LiveDataHelper.getInstance(this);
        detector = new GestureDetector(this);   
        
        screenwidth = DensityUtil.ScreenWidth(this);
        screenheight = DensityUtil.ScreenHeight(this);
        
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_WELTXT, MyApp.SHowTime);
        setOnNumKeyClickListener(this);
        // initController must come before initData, because updateData may call channellist_Pop
        // when the database returns no channels for the tid.
        Init_LayoutParams();
        initController();
        initData();
        
        
      //音量
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        maxvol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Each left or right press in volume mode moves the volume by one tenth of the range, at
        // least 1.
        step = maxvol/10;
        if(step==0) step = 1;//防止为0
    }


    /**
     * Reads the launch extras: tid selects the category, vid (default 1) selects the channel, csid
     * the source and backNum the previous channel.
     */
    private void initData() {
        Intent mintent = getIntent();
        String tid = mintent.getStringExtra("tid");
        int vid = mintent.getIntExtra("vid", 1);
       channel_souces_id = mintent.getIntExtra("csid", 1);
       tvback_num=mintent.getIntExtra("backNum", -1);
       updateData(tid, vid);
    }


    /**
     * The tip text sits 25 px from the right and 20 px from the top. The not-focusable and
     * not-touchable flags keep key and touch input with the activity.
     */
    private void Init_LayoutParams() {      
    	                                         
       tipText=new TextView(this);                                         //台标文本
       tipText.setTextColor(0XFFFCD208);
       tipText.setBackgroundColor(Color.TRANSPARENT);
       tipText.setGravity(Gravity.CENTER);
       
       wm_layout_tiptext = new  WindowManager.LayoutParams();               //台标参数
       wm_layout_tiptext.gravity=Gravity.TOP|Gravity.RIGHT;
       wm_layout_tiptext.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
       wm_layout_tiptext.format = PixelFormat.TRANSPARENT;
       wm_layout_tiptext.width = 100;
       wm_layout_tiptext.height = 80;
       wm_layout_tiptext.y = 20;
       wm_layout_tiptext.x =25;
       wm_layout_tiptext.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
   		         | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
   		         | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

       
       
       wm_layout_loading = new WindowManager.LayoutParams();
       wm_layout_loading.format = PixelFormat.TRANSPARENT;
       wm_layout_loading.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
       wm_layout_loading.width = LayoutParams.WRAP_CONTENT;
       wm_layout_loading.height = LayoutParams.WRAP_CONTENT;
       wm_layout_loading.gravity = Gravity.CENTER;
       loading = (ProgressBar)LayoutInflater.from(this).inflate(R.layout.player_buf_pro, null);

       	
    }
    
    
    /**
     * createExitDialog also assigns exit_download_pb, so it must run before any EXIT_PB_* message
     * is handled.
     */
    private void initController() {
    	 
    	Exit_dialog = createExitDialog(LivePlayer.this);
    	control=new LiveControl(this);
        menuContrl = new PlayerMenuContrl(LivePlayer.this);
        channellist_Pop = new LiveChannelList(this, mHandler);
        
    }

   /**
    * An empty or null database result moves channellist_Pop to the next list and uses its channels
    * with index 0. A vid that is not found also leaves index 0; a vid found at position 3 gives
    * channelIndex 3.
    */
   private void updateData(String tid, int vid) {
        channelIndex = 0;
	   	channels = dbHelper.getChannelListByTid(tid);
	   	
	   	if ( channels == null || channels.isEmpty()) {
	       	channellist_Pop.changeList_onLive(1);
	       	channels = channellist_Pop.getChannelsInfo();
	   	} else {
	   		for (int i = 0; i < channels.size(); i++) {
	   			if (channels.get(i).vid == vid) {
	   				channelIndex = i;
	   				return;
	   			}
	   		}
	   	}
    }


    /**
     * Bound to the main looper so worker threads can send UI work such as setVideoPath and
     * progress updates.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
    	public void handleMessage(Message msg) {

			switch(msg.what)
			{
				case MSG_HIDE_WELTXT://欢迎词消失
                {
                  welText.setVisibility(View.GONE);
				  break;
                }
				
				case MSG_HIDE_SCAL://隐藏提示文本
				{
					if(tipText.getParent()!=null)wm.removeView(tipText);
					break;
				}
				case VPROGRESSBAR:{
                    
					  // arg1 0 means buffering ended: hide the spinner and cancel the watchdog.
					  // arg1 1 means buffering started: show it and rearm the watchdog for
					  // getTimeout seconds. arg1 2 only hides the spinner.
					  if(msg.arg1==0){
                          if(loading.getParent()!=null)wm.removeView(loading);
                          mHandler.removeCallbacks(runnextsource);
					  }else if(msg.arg1==1){
						  if(loading.getParent()==null)wm.addView(loading, wm_layout_loading);
						  mHandler.removeCallbacks(runnextsource);
						  mHandler.postDelayed(runnextsource,(MyApp.getTimeout(IsP2P)*1000));
					  }else if(msg.arg1==2){
						  if(loading.getParent()!=null)wm.removeView(loading);
					  }
					break;
                  }
					
				case MSG_CHANGECHANNEL:	// 切换频道
				{
					channelInfo=(LiveChannelInfo)msg.obj;
					// Resyncs channels and channelIndex to the target channel's category before
					// the history update.
					updateData(channelInfo.tid[0], channelInfo.vid);
					
					// backnumlist keeps the last two channel numbers, and tvback_num becomes the
					// second to last. Example: [8,9] plus 8 gives [8,9,8], so tvback_num is 9 and
					// the list trims to [9,8].
					MyApp.backnumlist.add(channelInfo.num);
					if(MyApp.backnumlist.size()>1){
					tvback_num=MyApp.backnumlist.get(MyApp.backnumlist.size()-2);
					if(MyApp.backnumlist.size()>2) MyApp.backnumlist.remove(0);
					}
					// Switching to the channel already playing is skipped, because it then equals
					// tvback_num; switching from [8,9] to 9 again gives tvback_num 9. Replay mode
					// always restarts live play.
					if(IsHuiBo||(channelInfo.num!=tvback_num)){
						MyApp.AUTO_CHANGE_ENCODE_MODEL=true;
				        mHandler.sendEmptyMessage(MSG_PLAY_LIVE);
			
				}
					break;
				
				}
				case MSG_PLAYVIDEO: {
					// getVideoUrl may block, so it runs off the main thread and the result is
					// posted back to the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							LiveUrl = getVideoUrl(LiveUrl);
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									// An empty URL fails fast through the watchdog unless the
									// source is P2P, in which case the path is set anyway.
									if (StringUtils.isEmpty(LiveUrl) && !IsP2P) {
										mHandler.removeCallbacks(runnextsource);
										mHandler.postDelayed(runnextsource, 300);
									}else{
										mVideoView.setVideoPath(LiveUrl);
									}
								}
							});

						}
					}).start();
					break;
				}
				// Sent by onCompletion. In replay the next replay source is tried through
				// HUIBOTAI; in live mode playback just stops and the watchdog decides what happens
				// next.
				case MSG_ERROR:{
						if(IsHuiBo){
							channelInfo.lastSource++;
							mHandler.sendEmptyMessage(HUIBOTAI);
						}else{
					if(mVideoView.isPlaying())				
					mVideoView.stopPlayback();
					}
					break;
				}
				case NEXT_SOU:{
						if(!IsHuiBo){
							
							// On the last source, or when a channel has only one source, the
							// player moves to the next channel. Example: with 3 sources and
							// lastSource 2, 2+1 equals 3, so ChangeChannel(1) runs; with
							// lastSource 0, ChangeSource(1) selects source 1.
							if(channelInfo.getSourceNum()>1){
							if(channelInfo.lastSource+1==channelInfo.getSourceNum()){
								Toast.makeText(LivePlayer.this,R.string.kanqita, Toast.LENGTH_LONG).show();
								ChangeChannel(1);
							}else{
								Toast.makeText(LivePlayer.this,R.string.changsm, Toast.LENGTH_SHORT).show();
								ChangeSource(1);
							}
							}else{
								Toast.makeText(LivePlayer.this,R.string.kanqita, Toast.LENGTH_LONG).show();
								ChangeChannel(1);
							}
						}
					break;
				}
				case MSG_PLAY_LIVE: // 播放频道
				{
					// Leaving replay here removes the persistent replay tip that TipTextShowHui
					// left on screen.
					StopGetinJar();
					if(IsHuiBo){
						IsHuiBo = false;
						if(tipText.getParent()!=null)wm.removeView(tipText);
						}
					
					if((channelInfo.vid > 4500) && (channelInfo.vid < 4600)) {
						HdpLog.i(TAG, "true!");
		                video_tv.setText("您正在收听的是："+channelInfo.vname);
		                video_tv.setVisibility(View.VISIBLE);
		                video_img.setVisibility(View.VISIBLE);
					} else {
						HdpLog.i(TAG, "false!");
						video_tv.setVisibility(View.INVISIBLE);
						video_img.setVisibility(View.INVISIBLE);
					}
					
					channel_souces_id = channelInfo.lastSource;
					
                    // An out-of-range source index is passed to updateLastSoure_Num and then reset
                    // to 0. For example, lastSource 2 on a 2-source channel plays source 0.
                    if(channel_souces_id>=channelInfo.getSourceNum()){
                        MyApp.dataHelper.updateLastSoure_Num(channelInfo);
                        channelInfo.lastSource=0;
                        channel_souces_id=0;
                    }
                    
                    LiveUrl = channelInfo.getSourceUrl(channel_souces_id);
                    if(!StringUtils.isEmpty(LiveUrl)){
                      control.SetchannelInfo(channelInfo);//显示当前台标
                      control.show();
                      // On the first play after launch with a "ChannelNum" extra, it jumps to that
                      // number instead of starting the current channel.
                      if(getIntent().getIntExtra("ChannelNum", -1)!=-1&&!IsOtherOk){
                    	  multeKeyDown(getIntent().getIntExtra("ChannelNum", -1));
                    	  IsOtherOk = true;
                    	  welText.setVisibility(View.GONE);
                      }else{
                    	  
                    	  // Pending play and watchdog posts are cleared first, so rapid channel
                    	  // changes do not start several loads. The watchdog then limits how long
                    	  // this source may take to load.
                    	  mHandler.removeCallbacks(runnable);
                    	  mHandler.removeCallbacks(runnextsource);
                      
                    	  mVideoView.stopPlayback();
				          mHandler.postDelayed(runnable, 300);
				          mHandler.postDelayed(runnextsource, (MyApp.getTimeout(IsP2P)*1000));//控制视频加载时间
                      }
                   }else{
							// With no URL for this source, only the watchdog is armed; when it
							// fires, it moves to the next source or channel.
							mHandler.removeCallbacks(runnable);
					  		mHandler.removeCallbacks(runnextsource);
					  		mHandler.postDelayed(runnextsource, (MyApp.getTimeout(IsP2P)*1000));//控制视频加载时间
					}
                   	
					break;

				
				}
				
				case HUIBOTAI:
				{
				    	if(getWindow()!=null){
	                      control.setState(LiveControl.PREPARING);
	                      control.show();
				    	}
				          // Shows a 1-based label such as "1/3" for lastSource 0 of 3, prefixed
				          // with the R.string.d text.
				          control.setSource(getText(R.string.d)+""+(channelInfo.lastSource+1) + "/" + channelInfo.getSourceNum());
				          LiveUrl = channelInfo.getSourceUrl(channelInfo.lastSource);
				        
				          mHandler.post(runnable_huibo);
				           
					break;
				}
				
				case EXIT_PB_SETVISIBLE:
					exit_download_pb.setVisibility(View.VISIBLE);
					break;
				case EXIT_PB_SETPROGRESS:
					exit_download_pb.setProgress(msg.arg1);
					break;
				case EXIT_PB_SETPGONE:
					exit_download_pb.setVisibility(View.GONE);
					break;
				case EXIT_APP_DOWNLOAD_ERROR:
					Toast.makeText(LivePlayer.this, "下载失败", Toast.LENGTH_LONG).show();
					delExitAPK();
					break;
				case EXIT_APP_INSTALLING:
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					// Points the installer at the file saved by exitImgLink under app_save_adress
					// with name appname.
					intent.setDataAndType(Uri.fromFile(new File(MyApp.app_save_adress, MyApp.appname)), "application/vnd.android.package-archive");
					startActivity(intent);
					break;
					
				case TVBUS_MEDIA_PLAYBEGIN:
					try {
                    // obj carries the playable URL. An empty value arms the 300 ms watchdog
                    // instead.
                    if(msg.obj!=null&&!TextUtils.isEmpty(String.valueOf(msg.obj))){
                        String url=(String)msg.obj;
                        LiveUrl = url;
                        HdpLog.v(TAG, "开始播放tvbus-->"+url);
                        mVideoView.setVideoPath(LiveUrl);
					}else {
						mHandler.removeCallbacks(runnextsource); 
					    mHandler.postDelayed(runnextsource, 300);
					}
					} catch (Exception e) {
						HdpLog.printException(e);
					}
					break;
				case TVBUS_MEDIA_PLAYERROR:
					try {
                    // Errors and timeouts only arm the watchdog; it rechecks isPlaying before
                    // switching.
                    HdpLog.v(TAG, "tvbus错误－－准备换源");
					mHandler.removeCallbacks(runnextsource); 
				    mHandler.postDelayed(runnextsource, 300);
					} catch (Exception e) {
						HdpLog.printException(e);
					}
					break;
				case TVBUS_MEDIA_UPDATE:
					try {
                    HdpLog.v(TAG, "tvbus－－update-->");
					//未在播放时替换源
                    if(msg.obj!=null&&!TextUtils.isEmpty(String.valueOf(msg.obj))&&!mVideoView.isPlaying()){
                        String url=(String)msg.obj;
                        LiveUrl = url;
                        HdpLog.v(TAG, "replay--开始播放tvbus-->"+url);
                        mVideoView.setVideoPath(LiveUrl);
					}else {
						mHandler.removeCallbacks(runnextsource); 
					    mHandler.postDelayed(runnextsource, 300);
					}
					} catch (Exception e) {
						HdpLog.printException(e);
					}
					break;
				case TVBUS_MEDIA_TIMEOUT:
					try {
                    HdpLog.v(TAG, "tvbus错误－－准备换源");
					mHandler.removeCallbacks(runnextsource); 
				    mHandler.postDelayed(runnextsource, 300);
					} catch (Exception e) {
						HdpLog.printException(e);
					}
					break;

			}

		}
    };
    


    /**
     * In replay the same replay source is replayed, and the queued HUIBOTAI is removed first to
     * avoid a double start. In live mode the channel list is resynced when returning, and
     * channel_souces_id overrides the remembered source.
     */
    public void onStart() {
        super.onStart();
        if(IsHuiBo) {// 回看时接着播回看源，不换回直播频道
        	mHandler.removeMessages(HUIBOTAI);
        	mHandler.sendEmptyMessage(HUIBOTAI);
        	return;
        }
        if(channelInfo != null) {
        	updateData(channelInfo.tid[0], channelInfo.vid);
        }

        channelInfo = channels.get(channelIndex);
        channelInfo.lastSource=channel_souces_id;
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
     * Stops playback and cancels pending load and watchdog posts, so nothing restarts while the
     * activity is hidden.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	if(control.isShown())control.dismiss();
    	if(mVideoView.isPlaying())mVideoView.stopPlayback();
    	mHandler.removeCallbacks(runnable);
		mHandler.removeCallbacks(runnextsource);
    }
  
    
    @Override
    protected void onDestroy() {
        super.onDestroy();  
        mVideoView.stopPlayback();
        ClearView();
        if(hdpget!=null)hdpget.StopGet();
        HdpLog.e("onde", "live_ondes");
        // Passing null removes every pending post and message, including download progress
        // updates.
        mHandler.removeCallbacksAndMessages(null);
    }



    		@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only ACTION_DOWN is handled here. Branches that return ret consume the key; the rest,
    	// including MENU and the yellow key, also reach super.onKeyDown.
    	boolean ret = true;
    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
    	if((keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER)&&event.getRepeatCount()==0)
	    {
    	        channellist_Pop.refreshView(channelInfo.tid[0], channelIndex, 1);
    	        channellist_Pop.showAtLocation(mVideoView, Gravity.LEFT,0,0);
    	         if (control.isShown()) control.dismiss();
    		return ret;
	    }else if(keyCode==KeyEvent.KEYCODE_MENU)
	    {	      
	    	if(menuContrl.isShowing())menuContrl.dismiss();
	    	else
	    	{
	    		if(control.isShown())control.dismiss();
	    		// The menu is recreated on each open so it reads the current settings.
	    		menuContrl = new PlayerMenuContrl(LivePlayer.this);//为了加入读取设置
	              call_openmenu();
	    	}
	    	
	    }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {                  // 上键切换频道
	      if (event.getRepeatCount() == 0) {
	    	ChangeChannel(1);
	    	return ret;
	      	}
	    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {              // 下键切换频道
	      if (event.getRepeatCount() == 0) {
	        ChangeChannel(-1);
	        return ret;
	      }
	      
	    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {              //减小音量或切换到上一个源
	    	  // In volume mode the step is subtracted and clamped at 0, so volume 3 with step 1
	    	  // gives 2. In source mode the first press only shows the control bar, and a press
	    	  // while it is shown changes the source unless it follows too quickly.
	    	  if(MyApp.getVolSet()){
	    		    int currentvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    			currentvol -= step;
	    			if(currentvol<=0) currentvol=0;
	    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentvol, AudioManager.FLAG_SHOW_UI);
	    			return ret;
	        }else {
		      if (event.getRepeatCount() == 0 && getWindow()!=null) {
		    	    if(control.isShown()){
	                    if(!AppUtils.isFastDoubleClick()){
	                    ChangeSource(-1);
	                    }else{
                          Toast.makeText(this,R.string.clickfast, Toast.LENGTH_SHORT).show();
	                    }
                        return ret;
		    	    }else{
		    	    	control.show();
		    	    }
		      	}
		      return ret;
	        }
	    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//增加音量或切换到下一个源
	    	  // Mirror of the left key: the volume is clamped at maxvol, and the next source is
	    	  // selected when the control bar is already shown.
	    	  if(MyApp.getVolSet()){
	    		    int currentvol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    			currentvol += step;
	    			if(currentvol>=maxvol) currentvol=maxvol;
	    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentvol, AudioManager.FLAG_SHOW_UI);
	    			return ret;
	        }else {
			      if (event.getRepeatCount() == 0 && getWindow()!=null) {	  
			    	    if(control.isShown()){
			    	    	if(!AppUtils.isFastDoubleClick()){
			                ChangeSource(1);
			                }else{
	                          Toast.makeText(this,R.string.clickfast, Toast.LENGTH_SHORT).show();
	                        }
	                        return ret;
			    	    }else{
			    	    	control.show();
			    	    }
			      		}
			      return ret;
	    }
	    } else if (keyCode == KeyEvent.KEYCODE_0) {//数字0键返回上一个频道
	      
	      if (tipText == null)
	      {
	    	  Back_LiveNum();
	    	  return ret;
	      }
	    } else if (keyCode == KeyEvent.KEYCODE_PROG_RED || keyCode == KeyEvent.KEYCODE_STAR) {      // 响应收藏键或*键，设置当前频道为收藏
	      if (!control.isShown())
	        favCurrentChannel(this, channelInfo);
	      return ret;
	    } else if (keyCode == KeyEvent.KEYCODE_PROG_GREEN || keyCode == KeyEvent.KEYCODE_POUND) {          // 显示或隐藏频道信息
	    	if(getWindow()!=null){
	        if (control.isShown()) 	control.dismiss();
	        else control.show();
	    	}
	      return ret;
	      
	    } else if (keyCode == KeyEvent.KEYCODE_PROG_YELLOW) {          // 切换画面比例
	       changScale();   
	    }
    	}
	    
	    ret = super.onKeyDown(keyCode, event);
	    
	    return ret;
    }    

    /**
     * The spinner is removed so it does not sit above the menu, and SetState runs before
     * showAtLocation so the menu opens with the current channel's state.
     */
    private void call_openmenu(){
    	
    	if(loading.getParent()!=null)wm.removeView(loading);
    	menuContrl.SetState(channelInfo);
    	menuContrl.showAtLocation(mVideoView, Gravity.CENTER, 0, 0);
    }
    

      /**
       * 切换画面比例并显示提示
       */

    protected void changScale() {     
    	// The label is taken from the current MyApp.getTvScale value before selectScales runs; an
    	// unknown value leaves it null.
    	String tv_show_text=null;
		if (MyApp.getTvScale().equals("quanping"))
			tv_show_text = getText(R.string.def).toString();
		else if (MyApp.getTvScale().equals("4X3"))
			tv_show_text = "4:3";
		else if (MyApp.getTvScale().equals("16X9"))
			tv_show_text = "16:9";
		else if (MyApp.getTvScale().equals("yuanshi"))
			tv_show_text = getText(R.string.yuanshibilie).toString();

		
		mVideoView.selectScales();
		wm_layout_tiptext.width=300;
		wm_layout_tiptext.height=100;
        TipTextShow(tv_show_text, 25F);
    }

    /**
     * Adds the tip window if it is detached; otherwise it widens it by one and updates the layout.
     * The hide timer is restarted, so the tip disappears 3 s after the last call.
     */
    private void TipTextShow(String text,float size){
    	 tipText.setText(text);
    	 tipText.setTextSize(size);
       if (tipText.getParent() == null) {
      	if(getWindow()!=null)wm.addView(tipText, wm_layout_tiptext);
       }
       else
       {	         
	       wm_layout_tiptext.width++;
	       wm.updateViewLayout(tipText, wm_layout_tiptext);
       }
       mHandler.removeMessages(MSG_HIDE_SCAL);
       mHandler.sendEmptyMessageDelayed(MSG_HIDE_SCAL, 3000);
    }
    
    /**
     * Shown at about 47% opacity, and the pending hide is removed, so the replay tip stays until
     * MSG_PLAY_LIVE removes it on leaving replay.
     */
    private void TipTextShowHui(){
   	 tipText.setText(R.string.tiphuikan);
   	 tipText.setTextSize(22F);
   	 tipText.setAlpha(120 / 255f);
      if (tipText.getParent() == null) {
      	if(getWindow()!=null)wm.addView(tipText, wm_layout_tiptext);
      }
      else
      {	         
	       wm_layout_tiptext.width++;
	       wm.updateViewLayout(tipText, wm_layout_tiptext);
      }
      mHandler.removeMessages(MSG_HIDE_SCAL);
   }
    
      
   /**
    * 切换频道
    * @param i 频道索引偏移量
    */   
    
    private void ChangeChannel(int i)
    {
      	// The list position is taken from the current channel's category before stepping;
      	// MyApp.getTurn reverses the direction.
      	channellist_Pop.updateIndex(channelInfo.tid[0]);// 换类型从当前类型算起
      	if(MyApp.getTurn())channelIndex -= i;
      	else channelIndex += i;
        // Stepping past either end moves channellist_Pop to the neighbouring list. Example: in a
        // 10-channel list, index 9 plus 1 gives 10, so the next list opens at index 0; index 0
        // minus 1 opens the previous list at its last index.
        if(channelIndex < 0) // 频道数组中，没有小于下标为0的频道了
        {
        		channellist_Pop.changeList_onLive(-1);
        		channels = channellist_Pop.getChannelsInfo();
            	channelIndex = channels.size()-1;
        }
        if(channelIndex == channels.size())
        {
        		channellist_Pop.changeList_onLive(1);
        		channels = channellist_Pop.getChannelsInfo();
              channelIndex = 0;
        }
  	channelInfo=channels.get(channelIndex);
    
  	Message msg=mHandler.obtainMessage();
		msg.what = MSG_CHANGECHANNEL;
		msg.obj = channelInfo;
		mHandler.sendMessage(msg);
  	
       
    }
    
    /**
     * 切换频道的某一个源
     * @param i 源索引偏移量
     */
    private void ChangeSource(int i){
    	// Source indices wrap both ways. With 3 sources, lastSource 2 plus 1 gives 3 % 3 = 0, and
    	// lastSource 0 minus 1 gives -1, which becomes 2.
    	if(IsHuiBo){
    		int index =channelInfo.lastSource+i;
            if(index<0) {
            	channelInfo.lastSource = channelInfo.getSourceNum()-1;
            } else {
            	channelInfo.lastSource = index%channelInfo.getSourceNum();
            }
                mHandler.sendEmptyMessage(HUIBOTAI);
    	}else{
    	
      int num=channelInfo.getSourceNum();
      // In live mode switching needs more than one source; one source only shows a toast, and zero
      // does nothing.
      if(num>1){
    	  int index =channelInfo.lastSource+i;
    	  if(index<0) {
              	channelInfo.lastSource = num-1;
              } else {
              	channelInfo.lastSource = index%num;
              }
    	  mHandler.sendEmptyMessage(MSG_PLAY_LIVE);
      }else if(num==1){
    	  Toast.makeText(this,R.string.onesource, Toast.LENGTH_SHORT).show();  // 只有一个源时提示
      }
    	}
    }
        
    
    /**
     * Starts playback once the stream is ready. Unless the category tid is "other", it saves the
     * channel as last watched and, outside replay, saves the working source index for next time.
     */
    public void onPrepared(MediaPlayer mp) {
        mVideoView.start();
        initScale();
        control.setState(LiveControl.PREPARED);
        if(!channelInfo.tid[0].equals("other"))
			MyApp.setMychannelInfo(channelInfo.tid[0], channelInfo.vid);
   		if(!IsHuiBo&&!channelInfo.tid[0].equals("other"))dbHelper.updateLastSoure(channelInfo, channelInfo.lastSource);
    }
    
    
    private void initScale(){
        HdpLog.i(TAG, "initScale");
        HdpLog.i(TAG, "MyApp.getScale is: " + MyApp.getTvScale());
        mVideoView.selectScales();
    }
    
    private void P2pSet()
    {
        // A "p2p:" prefix is resolved through SoMain, and IsLeTv is set when the URL starts with
        // "letv0" or the channel name contains a fixed marker.
        IsP2P = LiveUrl.startsWith("p2p:");
        if(IsP2P)
        	LiveUrl = SoMain.get(getBaseContext()).getUrl(LiveUrl); 
        boolean is_Letv = LiveUrl.startsWith("letv0");
       if(channelInfo.vname.contains("乐视")||is_Letv)
       	IsLeTv=true;
       else 
       	IsLeTv=false;
    }
    
    /**
     * Returns a fixed placeholder text when the package lookup throws.
     */
    private String getVersionName() 
	{ 
		String VersionName = "获取失败";
		try { 
		PackageManager pm = this.getPackageManager(); 
		PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
		VersionName = pi.versionName; 
		} catch (Exception e) { 
 
		} 
		return VersionName; 
	} 
    
    /**
     * Builds the exit dialog once; initController keeps it. It also fills MyApp.bgImg with
     * files/exitpic.jpg when that file exists, and taps on the image go to exitImgLink.
     */
    private Dialog createExitDialog(Context context) {
    	
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.exit_dialog, null);
        
        MyApp.bgImg  = (ImageView)layout.findViewById(R.id.player_exist_bg);
		exit_download_pb = (ProgressBar)layout.findViewById(R.id.downapp_progressBar);
        final Button playBtn = (Button) layout.findViewById(R.id.player_exist_play_bt);
	    final Button exitBtn = (Button) layout.findViewById(R.id.player_exist_exit_bt);
	    TextView exitmessage=(TextView) layout.findViewById(R.id.exit_message);
	    exitmessage.setText("版本:"+getVersionName()+"\n\n官网:www.site.example\n\nQQ群:123456789\n");
	    
        // Default focus goes to the exit button.
        exitBtn.requestFocus();//对话框默认光标放在退出按钮
        String ExitTuPath = getFilesDir()+"/exitpic.jpg";
		HdpLog.e("ExitTuPath", ExitTuPath);
		File exittu = new File(ExitTuPath);
		if(exittu.exists()){
			Bitmap bm = BitmapFactory.decodeFile(ExitTuPath);
		    MyApp.bgImg.setImageBitmap(bm);
		}
	    MyApp.bgImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	exitImgLink();
            }

		
		});
        exitBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View arg0) {
                
            	// The source index is saved and the downloaded package and text files are removed
            	// before finish; System.exit(0) then ends the whole process.
            	MyApp.setChannelSourceIndex(channel_souces_id);
            	delExitAPK();
            	deleteTxt();
                dialog.dismiss();
                finish();
                System.exit(0);
            }
            
        });
        
        // Play toggles the settings menu the same way the MENU key does, then closes the dialog.
        playBtn.setOnClickListener(new android.view.View.OnClickListener() {        	
            public void onClick(View arg0) {  
            	if(menuContrl.isShowing())menuContrl.dismiss();
    	    	else
    	    	{
    	    		if(control.isShown())control.dismiss();
    	    		menuContrl = new PlayerMenuContrl(LivePlayer.this);//为了加入读取设置
    	              call_openmenu();
    	    	}
                dialog.dismiss();    
            }
        });
        
        dialog.setContentView(layout);
        ViewHelper.get(this).addView(layout, "exit-hard-diag!");
        return dialog;
        
    }
    
    
    /**
     * Skipped when either the save directory or the file name is empty, for example before any
     * download started.
     */
    public void delExitAPK() {
		// 删除已经下载的apk
    	if(!MyApp.app_save_adress.isEmpty()&&!MyApp.appname.isEmpty()){
		File app_save_file = new File(MyApp.app_save_adress, MyApp.appname);
		HdpLog.i(TAG, app_save_file.getAbsolutePath());
		if (app_save_file.exists()) {
			app_save_file.delete();
			HdpLog.i(TAG, "app_save_file is delete!");
		}
    	}

	}
    
  //退出对话框广告图片
	public void exitImgLink(){
		
		// A URL that is empty or does not end in ".apk" is opened with ACTION_VIEW. Failures such
		// as no matching activity are ignored, and the dialog stays open.
		if(MyApp.ExitPicUrl.isEmpty()||!MyApp.ExitPicUrl.endsWith(".apk")){
			try {    
				Uri uri = Uri.parse(MyApp.ExitPicUrl);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
			    Exit_dialog.dismiss();
			  } catch (Exception e) {
			  }
			 return;
		}
		
		
		// The file name is the text after the last '/', so ".../dl/x.apk" is saved as "x.apk" in
		// the private Net_App directory.
		int i_url = MyApp.ExitPicUrl.lastIndexOf("/");  // 获取url最后的／，里面有apk名字
		
		
		MyApp.appname = MyApp.ExitPicUrl.substring(i_url+1);
		MyApp.app_save_adress = this.getDir("Net_App", MODE_PRIVATE).getAbsolutePath();
		File app_save_file = new File(MyApp.app_save_adress, MyApp.appname);// 如果已经存在
		// An already downloaded file is installed right away without downloading again.
		if (app_save_file.exists()) {
				mHandler.sendEmptyMessage(EXIT_APP_INSTALLING); // 如果本地已经存在，直接安装
			return;
		} else {// 如果没有，新建线程下载apk
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(EXIT_PB_SETVISIBLE);// 设置下载可见
					try {
						HttpGet httpGet = new HttpGet(MyApp.ExitPicUrl);// 新建 httpget 请求
						DefaultHttpClient defaultHttpClient = new DefaultHttpClient();// 新建 httpclient 对象
						HttpResponse httpResponse = defaultHttpClient.execute(httpGet);
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// 通过响应头，得到请求实体长度
							InputStream is = httpResponse.getEntity().getContent();
							long applength = httpResponse.getEntity().getContentLength();

							File ApkFile = new File(MyApp.app_save_adress, MyApp.appname);
							if (ApkFile.exists()) {
								ApkFile.delete();// 如果两次下载的是用一个名字，就把上一个删掉
							}
							
							FileOutputStream fos = new FileOutputStream(ApkFile);

							byte[] buffer = new byte[1024];
							int count = 0;
							int countnow = 0;
							while ((count = is.read(buffer)) != -1) {
								countnow += count;
								// Percentage of the declared length. For example, 1024 of 2048
								// bytes gives 50, sent as arg1 of EXIT_PB_SETPROGRESS.
								int progress = (int) (((float) countnow / applength) * 100);
								Message msg = new Message();
								msg.arg1 = progress;
								msg.what = EXIT_PB_SETPROGRESS;
								mHandler.sendMessage(msg);
								fos.write(buffer, 0, count);
							}
							fos.close();
							is.close();
							// When the server declared a length, a short read throws, so the catch
							// treats it as a download error.
							if (applength >= 0 && countnow != applength) {
								throw new IOException("incomplete download");
							}
							// 安装程序需要读取该文件，只开放读权限
							ApkFile.setReadable(true, false);
							mHandler.sendEmptyMessage(EXIT_PB_SETPGONE);// 下载完后设置下载框不可见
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
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches startActivityForResult(i, 0) in onLongPress. A result without an "array" extra
        // just shows the control bar.
        if(requestCode==0&&resultCode==0){
     		   if(data==null||data.getStringArrayExtra("array")==null){
   				   if(getWindow()!=null){
   					   control.show();
   				   }
     			   
   			   }else{
               IsHuiBo=true;
           	huibolist=data.getStringArrayExtra("array");
     		   
     		  
     		   // The replay URLs replace the channel's sources, starting at index 0, and HUIBOTAI
     		   // starts the first one.
     		   channelInfo.liveSources=huibolist;
     		   channelInfo.lastSource=0;
           	control.HuiBoTv(data.getStringExtra("epg"));
           	mHandler.sendEmptyMessage(HUIBOTAI);
           	TipTextShowHui();
     		   }
     	   
        }
     
    }
    
	@Override
	public void onBackPressed() {
		// Back never leaves directly; it opens the exit dialog.
		if(control.isShown())control.dismiss();
		if(getWindow()!=null) Exit_dialog.show();
	}


    

    public void Back_LiveNum()
    {
    	// The channel is recorded in backnumlist even if the lookup fails. Playback restarts only
    	// when updateData lands on a different vid than before, and tvback_num then becomes the
    	// second to last entry.
    	if(tvback_num>0)
		{
    		MyApp.backnumlist.add(tvback_num);
			LiveChannelInfo backInfo = dbHelper.getChannelInfoByNum(tvback_num);
			if (backInfo == null) return;
			channelInfo = backInfo;
			int tempvid=channels.get(channelIndex).vid;
		    updateData(channelInfo.tid[0], channelInfo.vid);
		    
			if (channels.get(channelIndex).vid != tempvid) {
			  String url = channelInfo.getSourceUrl(channelInfo.lastSource);
				mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAY_LIVE, url));
				}
			if(MyApp.backnumlist.size()>1){
			tvback_num=MyApp.backnumlist.get(MyApp.backnumlist.size()-2);
			}
		}
    }

	@Override
	public void singleKeyDown(int keyCode) {

		// Typed digits are shown large at 300x100. Key 0 with no previous channel, or a value
		// above 999999, shows an empty tip.
		wm_layout_tiptext.width=300;
		wm_layout_tiptext.height=100;
		if(keyCode == 0){
			if(tvback_num>0){
				
				Back_LiveNum();
				
			}
			else {
				
				TipTextShow("", 60);
			}
		}else if (keyCode>999999){
			TipTextShow("", 60);
			
		}else{
			
			TipTextShow(keyCode+"", 60);
		}
		
	}



	@Override
	public void multeKeyDown(int keyCode) {
		// Channel numbers below 999999 are looked up and reuse the MSG_CHANGECHANNEL path; an
		// unknown number is ignored.
		if(keyCode<999999){
			LiveChannelInfo live = dbHelper.getChannelInfoByNum(keyCode);
			
			if (live != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = MSG_CHANGECHANNEL;//跳台用切换频道
				msg.obj = live;
				mHandler.sendMessage(msg);
				
			}	
			}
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
	public void onShowPress(MotionEvent e) {}

	/**
	 * A tap hides the control bar and opens the channel list at the current position.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		 if(control.isShown())control.dismiss();
		 channellist_Pop.refreshView(channelInfo.tid[0], channelIndex, 1);
		 channellist_Pop.showAtLocation(mVideoView, Gravity.LEFT,0,0);
		return false;
	}


	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		   // Channels with replay data open HuiboList for a result; the others only show the
		   // control bar.
		   if(channelInfo.huibo!=null&&channelInfo.huibo.length()>0){
       	   Intent i = new Intent(this,HuiboList.class);
          i.putExtra("huibo", channelInfo.huibo);
          i.putExtra("type", channelInfo.vname);
          startActivityForResult(i,0);
          }else{
       	   if(getWindow()!=null) control.show();
          }
		
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float x = e2.getX() - e1.getX();
		float y = e2.getY() - e1.getY();
		// Needs at least 30 px of travel on one axis and less than 30 px on the other. For
		// example, x +80 and y 10 selects the next source; a diagonal fling does nothing but is
		// still consumed.
		if (x > 30 && Math.abs(y) < 30) {
			ChangeSource(1);// 向右滑动
		} else if (x < -30 && Math.abs(y) < 30) {
			ChangeSource(-1);// 向左滑动
		} else if (y > 30 && Math.abs(x) < 30) {
			ChangeChannel(1);// 向下滑动
		} else if (y < -30 && Math.abs(x) < 30) {
			ChangeChannel(-1);// 向上滑动
		}

		return true;
	}


	
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		 switch (what) {                                                //响应缓冲事件
	      // Buffering start and end are turned into VPROGRESSBAR messages, which show or hide the
	      // spinner and arm or cancel the watchdog.
	      case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	    	  HdpLog.e("xxx", "kazhul");
	    	  mHandler.sendMessage(mHandler.obtainMessage(VPROGRESSBAR,1, 0));
	        break;
	        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	        	HdpLog.e("xxx", "huiful");
		    	  mHandler.sendMessage(mHandler.obtainMessage(VPROGRESSBAR,0, 0));
		        break;	   
	    }
		return true;
	}

    /**
     * Removes every overlay. Each WindowManager removal checks getParent, because removing a view
     * that is not attached throws.
     */
    private void ClearView(){ 
        welText.setVisibility(View.GONE);
        if(tipText.getParent()!=null)wm.removeView(tipText);
		if(control.isShown())control.dismiss();
		if(menuContrl.isShowing())menuContrl.dismiss(); 
		if(loading.getParent()!=null)wm.removeView(loading);
		 
    }
	
    @Override
    public void onCompletion(MediaPlayer mp) //媒体播放完成回调
    {
    	// The end of a stream is handled like an error, so replay moves on and live playback
    	// stops.
    	mHandler.sendEmptyMessage(MSG_ERROR);
    }
  
    
    /**
     * Returns three random lowercase letters; Math.random()*26 gives indices 0 to 25. "hdp" is
     * returned only if building them throws.
     */
    public static String genenrateApla() {
		String ret = "hdp";
		try {
		    String chars = "abcdefghijklmnopqrstuvwxyz";
		    char c1 = chars.charAt((int)(Math.random()*26));
		    char c2 = chars.charAt((int)(Math.random()*26));
		    char c3 = chars.charAt((int)(Math.random()*26));
			ret = String.valueOf(c1) + String.valueOf(c2) + String.valueOf(c3); 
		} catch (Exception e) {
			HdpLog.printException(e);
		}
		return ret;
	}
    
}
