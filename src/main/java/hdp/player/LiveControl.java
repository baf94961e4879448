/*
 * Shows a bottom overlay bar with channel number, name, source, programme guide, load time and
 * live download speed, added straight to the WindowManager as a window that takes neither touch
 * nor focus. SetchannelInfo fills the fields and calls setState(PREPARING), which starts a
 * speed-measuring thread and a looping progress animation. setState(PREPARED) fills the bar, shows
 * the elapsed load time and schedules hide. show attaches the view if needed and schedules a guide
 * fetch. hide closes the bar only once the state is PREPARED, and dismiss detaches the view and
 * stops all timed work.
 */
package hdp.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mitevik.com.R;

import hdp.http.HttpWorkTask;
import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.javabean.LiveChannelInfo;
import hdp.util.HdpLog;
import hdp.util.LiveBiz;
import hdp.util.ViewHelper;

import java.text.DecimalFormat;

public class LiveControl extends LinearLayout
{
	private Context context;
	public static final int PREPARING=0;
	public static final int PREPARED=1;
	
	
	/**
	 * Five seconds before the bar hides itself.
	 */
	private final int AUTO_DISMISS=1000*5;  //自动消失

	private TextView channleName;
	private TextView channleSource;
	public TextView channleEPG1;
	public TextView channleEPG2;
	private TextView channleNum;
	public TextView realSpeed;
	public TextView cwTime;
	private ProgressBar bar;
	private WindowManager wm;
	private WindowManager.LayoutParams mDecorLayoutParams;

	
	/**
	 * The speed thread keeps looping while this is true and it is the last one started. dismiss
	 * clears it, or a newer thread takes its place, and the loop then ends after its current 1.5
	 * second sleep.
	 */
	private boolean Can_TestSpeed=true;  //线程是否执行
	/**
	 * Each speed loop runs only while its own thread is the one stored here, so starting a new
	 * thread ends the older ones after their current sleep.
	 */
	private volatile Thread speedThread;  //最新的测速线程
	private final int Speedkb=1;
	private int Progress_int=0;
	private String EPG=null;
	
	private LiveChannelInfo channelInfo;

	/**
	 * Time that PREPARING was entered, used to work out the load time shown on PREPARED.
	 */
	private long currentTime;

	
	/**
	 * Last state passed to setState. hide reads it to decide whether it may close the bar.
	 */
	private int flag=0;
	
	/**
	 * Speedkb messages carry speed strings from the worker thread to this handler, which sets the
	 * TextView. The same handler runs the progress, hide and guide runnables.
	 */
	Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case Speedkb:
				realSpeed.setText((String) msg.obj);
				break;

			default:
				break;
			}
		};
		
	};
	private Runnable speed = new Runnable() {
		
		@Override
		public void run() {
			Can_TestSpeed=true;
			while (Can_TestSpeed && Thread.currentThread()==speedThread)
			{
	    		long time_begin = 0;
	    		long time_end = 0;
	    		long Byte_begin = 0;
	    		long Byte_end = 0;
				time_begin = System.currentTimeMillis();
				Byte_begin = TrafficStats.getTotalRxBytes();
				// 此处用于阻塞，时间差由前后相减获得
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					HdpLog.e("LiveControl", e.getMessage());
				}
				time_end = System.currentTimeMillis();
				Byte_end = TrafficStats.getTotalRxBytes();
				// Integer math throughout. For example, 300000 bytes in 1500 ms gives 200 per ms,
				// then 200000 per second, then 195 after dividing by 1024, which shows as
				// "195k/s".
				long DownloadByte = ((Byte_end - Byte_begin) / (time_end - time_begin)) * 1000 / 1024;
				String KbToMb = "k/s";
				// At 1000 k/s or more the value is divided by 1024 and shown as "m/s", so 2048
				// shows as "2m/s" and any fraction is dropped.
				if (DownloadByte < 1000) {

				} else {
					DownloadByte = DownloadByte / 1024;
					KbToMb = "m/s";
				}
				String speed = DownloadByte + KbToMb;
				Message message = new Message();
				message.what = Speedkb;
				message.obj = speed;
				handler.sendMessage(message);
			}
		}
	};


	Runnable proRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Starting from -10, each 100 ms tick shows the value and adds 10: -10, 0, …, 100.
			// Once it passes 100 it goes back to -10, so the bar keeps looping until its callbacks
			// are removed.
			if (Progress_int>100)
			{
				Progress_int=-10;
			}
			bar.setProgress(Progress_int);
			Progress_int+=10;
			handler.postDelayed(proRunnable, 100);
			
		}
	};
	
	public LiveControl(Context context) {
		super(context);
		this.context=context;
		init();
	
		
	}

	//初始化
	private void init()
	{
		initFloatingWindowLayout();
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflater.inflate(R.layout.main, this);
		channleName=(TextView) view.findViewById(R.id.live_control_new_channle_name);
		channleSource=(TextView) view.findViewById(R.id.live_control_new_channle_source);
		channleEPG1=(TextView) view.findViewById(R.id.live_control_new_epg_current);
		channleEPG2=(TextView) view.findViewById(R.id.live_control_new_epg_next);
		channleNum=(TextView) view.findViewById(R.id.live_control_new_channle_index);
		realSpeed=(TextView) view.findViewById(R.id.live_control_new_speed);
		cwTime=(TextView) view.findViewById(R.id.live_control_new_cwtime);
		// The bar lives in the same inflated tree, so this view's own lookup finds it.
		bar=(ProgressBar) findViewById(R.id.progressBar);
		ViewHelper.get(getContext()).addView(view,"control--view");
	}
	/**
	 * Puts the replay programme name on both guide lines.
	 */
	public void HuiBoTv(String name)
	{//显示回播节目
		channleEPG1.setText(name);
		channleEPG2.setText(name);
	}
	//初始化WindowManager布局参数
	private void initFloatingWindowLayout() 
	{
		wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		mDecorLayoutParams = new WindowManager.LayoutParams();
		WindowManager.LayoutParams p = mDecorLayoutParams;
		p.gravity = Gravity.BOTTOM;

		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.format = PixelFormat.TRANSLUCENT;

		// The window is neither touchable nor focusable, so keys and touches reach the window
		// beneath it.
		p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		p.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		
		p.windowAnimations = android.R.style.Animation_Toast;
	}
	
	public void setState(int state)
	{
		this.flag=state;
		switch (state) {
		case PREPARING:
			(speedThread=new Thread(speed)).start();
			bar.setProgress(0);
			
			// Clears every pending callback and message, including hide and the guide fetch,
			// before restarting the progress loop from -10.
			handler.removeCallbacksAndMessages(null);
			Progress_int=-10;
			handler.post(proRunnable);
			currentTime=System.currentTimeMillis();
			break;
		case PREPARED:
			bar.setProgress(100);
			// Stops the progress loop, then schedules the five-second hide.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(hide, AUTO_DISMISS);
			// For example, 2345 ms shows as "2.3" followed by R.string.m.
			cwTime.setText(longToSec(System.currentTimeMillis()-currentTime));
			break;
		default:
			break;
		}
	}
	
	//显示
	public void show()
	{
		handler.removeCallbacks(hide);
		handler.postDelayed(hide, AUTO_DISMISS);
		
		handler.removeCallbacks(getEpg);
		// Any earlier pending fetch is replaced, so repeated shows within 500 ms fetch the guide
		// once. No fetch is made while BaseActivity.IsHuiBo is set.
		if (!BaseActivity.IsHuiBo)
		{
			handler.postDelayed(getEpg, 500);
		}
		
		// The view is added only when not already attached. A failure in addView is logged and not
		// rethrown.
		if(getParent() == null){
			try {
				wm.addView(this, mDecorLayoutParams);
			} catch (Exception e) {
				HdpLog.e("LiveControl", e.getMessage());
			}
		}
	}
	private Runnable getEpg=new Runnable() {
		
		@Override
		public void run() {
			getEpg();
		}
	};
	private Runnable hide=new Runnable() {
		
		@Override
		public void run() {
			// While still loading, hide checks again every two seconds instead of closing.
			if (flag==PREPARED)
			{
				dismiss();
			}
			else
			{
				handler.postDelayed(hide, 2000);
			}
		}
	};
	
	private void getEpg()
	{

		// onParse asks LiveBiz for the guide of the stored epg id and gives null when the id is
		// empty or the lookup throws. onPost then writes the result to both guide lines.
		new HttpWorkTask<Bundle>(new HttpWorkTask.ParseCallBack<Bundle>() {

			@Override
			public Bundle onParse() {
				Bundle dqjm = null;
				if (!TextUtils.isEmpty(EPG)) {
					try {
						dqjm = LiveBiz.getLiveEPG(context, EPG);
					} catch (Exception e) {
						HdpLog.e("LiveControl", e.getMessage());
					}
				}
				return dqjm;
			}
		}, new HttpWorkTask.PostCallBack<Bundle>() {

			@Override
			public void onPost(Bundle result) {
				if (result == null) 
				{
					// Falls back to the CommonCst values. If either one is "-", both lines show
					// R.string.look instead.
					if (!"-".equals(CommonCst.LiveEpg)&&!"-".equals(CommonCst.LiveNextEpg))
					{
						channleEPG1.setText(CommonCst.LiveEpg);
						channleEPG2.setText(CommonCst.LiveNextEpg);
					}else
					{
						channleEPG1.setText(context.getText(R.string.look));
						channleEPG2.setText(context.getText(R.string.look));
					}
				}
				else {
					channleEPG1.setText(result.getString("dqjm"));
					channleEPG2.setText(result.getString("xgjm"));
				}
			}
		}).execute();
	}
	
	//消失
	public void dismiss()
	{
		if(getParent() != null){
			wm.removeView(this);
		}
		// Ends the speed loop after its current sleep. Clearing the handler also stops the
		// progress loop, pending hide, pending guide fetch and queued speed updates.
		Can_TestSpeed=false;
		handler.removeCallbacksAndMessages(null);
	}
	
	//设置频道信息
	public void SetchannelInfo(LiveChannelInfo channelInfo)
	{
		
		// A null channel is ignored and the state is not changed.
		if (channelInfo!=null)
		{
			channleNum.setText(channelInfo.num+"");
			channleName.setText(channelInfo.vname);
			// lastSource counts from zero. For example, lastSource 0 with 3 sources shows "1/3"
			// after R.string.s.
			channleSource.setText(context.getText(R.string.s).toString()+(channelInfo.lastSource+1)+"/"+channelInfo.getSourceNum());
			this.EPG=channelInfo.epgid;
			setState(PREPARING);
		}
		
	}
	
	//设置当前线路
	public void setSource(String name)
	{
		channleSource.setText(name);
	}
	/**
	 * Converts milliseconds to seconds with at most one decimal and appends R.string.m. For
	 * example, 1500 becomes "1.5" and 2000 becomes "2".
	 */
	String longToSec(long ms)
	{
		float floatMs=ms;
		floatMs/=1000;
		
		DecimalFormat df=new DecimalFormat("#.#");
		String tmp=df.format(floatMs);
		tmp+=context.getText(R.string.m).toString();
		return tmp;
	}
	
}
