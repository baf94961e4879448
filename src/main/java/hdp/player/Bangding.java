/*
 * Runs the device-binding screen: it requests a check code for this device, shows it with a
 * countdown while polling the server until an account claims the code, and then shows the bound
 * user. onCreate builds the views, opens a spinner dialog and starts the first request on a worker
 * thread. Worker runnables never touch the binding layouts themselves; they send message codes to
 * the handler, which switches layouts and starts the next threads. The countdown thread and the
 * polling thread share the volatile HasTime flag, so clearing it in the handler or onDestroy ends
 * both loops. Unbinding clears the stored account values and relaunches this activity from the
 * start.
 */
package hdp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;

import mitevik.com.R;

import hdp.http.HttpClientHelper;
import hdp.http.MyApp;
import hdp.plugin.CommonCst;
import hdp.javabean.BangDataInfo;
import hdp.util.HdpLog;
import hdp.util.ViewHelper;

import org.json.JSONObject;

public class Bangding extends Activity {

    TextView textView_code;
    TextView textView_time;
    TextView textView_user;
    TextView textView_wangzhi;
    TextView textView_bangok;
    TextView textView_mac;
    LinearLayout layout_bd;
    RelativeLayout layout_ok;
    Button button;

    private ProgressDialog progressDialog;
    
    /**
     * Written by the countdown thread and read on the UI thread, hence volatile; HasTime is the
     * one stop flag for both the countdown loop and the polling loop.
     */
    private volatile int countdown = 300;
    private volatile boolean HasTime = true;
    /**
     * Set by the first request before message 0 is sent, so the handler can show it and the
     * polling thread can store it once binding succeeds.
     */
    private String checkcode = "";
    
    Handler handler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 means a fresh code arrived, 99 is a countdown tick, 100 means the
			// device is bound, and 200 hides both layouts and requests a new code.
			switch (msg.what) {
			case 0:
				textView_code.setText(checkcode);
				// The countdown and polling threads start together so polling stops when the code
				// expires.
				new Thread(runnable_time).start();
				new Thread(runnable_check).start();
				thread_remove.start();
				layout_bd.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
				break;
			// When the countdown reaches 0, both loops stop and the activity relaunches itself,
			// which requests a new code.
			case 99:	
				if (countdown == 0) {
					HasTime = false;
					finish();
					startActivity(new Intent(Bangding.this, Bangding.class));
				}
				textView_time.setText("("
						+ countdown + getText(R.string.bdtimeout).toString());
				break;
			// Can arrive either from the first request (device already bound) or from polling.
			// Clearing HasTime here stops the countdown so the expiry relaunch never fires after
			// success.
			case 100:
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				HasTime = false;
				layout_ok.setVisibility(View.VISIBLE);
				layout_bd.setVisibility(View.GONE);
				textView_user.setText(MyApp.getgimiuser());
				button.requestFocus();
				new Thread(runnable_get).start();
				Toast.makeText(Bangding.this, R.string.wangluo, Toast.LENGTH_SHORT).show();
				break;
			case 200:
				layout_ok.setVisibility(View.GONE);
				layout_bd.setVisibility(View.GONE);
				new Thread(runnable).start();			
				break;		
			}
		};
    };
    
    Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				// The model name has spaces replaced by dashes, so "Mi Box" is sent as "Mi-Box" in
				// the formatted URL.
				String demoUrl = String.format(MyApp.BangDingCode, 
						MyApp.GetUUID(),
						Build.MODEL.replace(" ", "-"));
				
				String dataString = HttpClientHelper.postForNamevalue(demoUrl, null);
				
				JSONObject jsonObject = new JSONObject(dataString);
				int code = jsonObject.getInt("code");
				
				// Code 0 means unbound, so the check code is returned. Code 1 means already bound.
				// Other codes, or any parse or network exception, leave the spinner showing.
				if (code == 0) {
					checkcode = jsonObject.getString("checkcode");
					handler.sendEmptyMessage(0);
				} else if (code == 1) {
					handler.sendEmptyMessage(100);
				}
				
			} catch (Exception e) {
				HdpLog.e("Bangding", e.getMessage());
			}
		}
	};
	
	Runnable runnable_time = new Runnable() {
		
		@Override
		public void run() {
			// Reset on each start, so a relaunched screen counts from 300 again. At one tick per
			// second that gives about five minutes.
			countdown = 300;
			HasTime = true;
			while (HasTime) {				
				// The tick is posted before the decrement. The handler sees the value only when it
				// runs, and expiry is detected on the tick that reads 0.
				handler.sendEmptyMessage(99);
				countdown--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					HdpLog.e("Bangding", e.getMessage());
				}
			}
		}
	};
    
	Runnable runnable_check = new Runnable() {
		
		@Override
		public void run() {
			try {
				// Each pass sends one status request for this device's UUID. The loop ends on code
				// 1, when HasTime is cleared, or on the first exception.
				while (HasTime) {
					String demoUrl = String.format(MyApp.BangCheck, MyApp.GetUUID());
					String DataString = HttpClientHelper.postForNamevalue(demoUrl, null);
					JSONObject jsonObject = new JSONObject(DataString);
					int code = jsonObject.getInt("code");
					if (code == 1) {
						// Username, uid and the check code are saved in MyApp before message 100,
						// which then reads the username for display.
						MyApp.setgimiuser(jsonObject.getString("username"));				
						MyApp.setgimiuid(jsonObject.getString("uid"));
						MyApp.setgimicode(checkcode);
						handler.sendEmptyMessage(100);
						break;
					}
				}
			} catch (Exception e) {
				HdpLog.e("Bangding", e.getMessage());
			}
		}
	};
	
	Runnable runnable_clear = new Runnable() {
		
		@Override
		public void run() {
			try {
				// The unbind request carries the stored check code. The local values are reset to
				// "-1" whatever the server replies, unless the request throws first.
				String demoUrl = String.format(MyApp.JieBang, MyApp.GetUUID() , MyApp.getgimicode());
				HttpClientHelper.postForNamevalue(demoUrl, null);
				MyApp.setgimiuser("-1");				
				MyApp.setgimiuid("-1");
				MyApp.setgimicode("-1");
				finish();
				startActivity(new Intent(Bangding.this, Bangding.class));
			} catch (Exception e) {
				HdpLog.e("Bangding", e.getMessage());
			}
		}
	};
	
	Runnable runnable_get = new Runnable() {
		
		@Override
		public void run() {
			try {
				// The button is disabled during the fetch and re-enabled on both the success and
				// exception paths.
				button.setClickable(false);
				String demoUrl = String.format(CommonCst.USER_NET_CHANNEL_COLLECT_URL, MyApp.getgimiuid());
				String DataString = HttpClientHelper.postForNamevalue(demoUrl, null);
				Gson gson = new Gson();
				BangDataInfo bangListInfo=gson.fromJson(DataString, BangDataInfo.class);
				
				button.setClickable(true);
				// Marks the live channel list as changed once the bound user's collection has been
				// fetched and parsed.
				LiveChannelList.NewType = true;
			} catch (Exception e) {
				button.setClickable(true);
				HdpLog.e("Bangding", e.getMessage());
			}
		}
	};
	
	Runnable runnable_remove = new Runnable() {
		public void run() {
			MyApp.dataHelper.deleteLiveDB_Uid();
		}
	};
	
	Thread thread_remove = new Thread(runnable_remove);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = getLayoutInflater().inflate(R.layout.bangdingjiemian, null);
		ViewHelper.get(this).addView(view, "bandding--view");
		setContentView(view);
		
		init();
		// A UUID shorter than 8 characters is replaced by the MAC address without colons, for
		// example "00:11:22:33:44:55" becomes "001122334455". If the MAC is also short, only a
		// toast is shown and no request starts, so the spinner stays up.
		if (MyApp.GetUUID().length() < 8) {
			if (MyApp.getmacAddress().length() < 8) {
				Toast.makeText(this, R.string.devicedown, Toast.LENGTH_SHORT).show();
			} else {
				MyApp.SetUUID(MyApp.getmacAddress().replace(":", ""));
				new Thread(runnable).start();
			}
		} else {
			new Thread(runnable).start();
		}
		
		
	}
	
	private void init() {
		textView_code = (TextView)findViewById(R.id.bd_code);
		textView_time = (TextView)findViewById(R.id.bd_time);
		textView_user = (TextView)findViewById(R.id.bd_tv_user);
		textView_wangzhi = (TextView)findViewById(R.id.Bang_tvwz);
		textView_bangok = (TextView)findViewById(R.id.Bangoktv);
		textView_mac = (TextView)findViewById(R.id.textView_mac_uid);
		
		layout_bd = (LinearLayout)findViewById(R.id.bd_layout);
		layout_ok = (RelativeLayout)findViewById(R.id.bd_layout_ok);
		button = (Button)findViewById(R.id.jiechubangding);
		
		textView_mac.setText("MAC: " + MyApp.getmacAddress() + "\nUID: " + MyApp.GetUUID());
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getText(R.string.bd_check).toString());
		progressDialog.setIndeterminate(false);
		
		// Cancelling the spinner, for example with the back key, closes the screen instead of
		// leaving an empty layout.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		progressDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and polling loops so they do not keep running after the screen is
		// gone.
		HasTime = false;
	}

	/**
	 * Unbinding only runs after the user confirms in the dialog; the negative button just closes
	 * it.
	 */
	public void ReBang(View v) {
		new AlertDialog.Builder(Bangding.this).setTitle(R.string.rebang_re)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(runnable_clear).start();
					}
				}).setNegativeButton(R.string.cans, null).create().show();
	}
	
	public void Cancel(View v) {
		finish();
	}
	

}
