/*
 * Lets the user adjust two timeout values kept in MyApp: getTimeout(false), shown in detv, and
 * getTimeout(true), shown in ptv. Each can move in steps of 5 between 5 and 100. The arrow images
 * act through onClick, and D-pad left or right on each row layout acts through onKey. Every change
 * writes through MyApp.setTimeout and then rereads the value to redraw its label with the unit
 * string R.string.m.
 */
package hdp.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import mitevik.com.R;

import hdp.http.MyApp;

/**
 * One listener object serves all four arrow images for clicks and both row layouts for keys,
 * dispatching on the view id.
 */
public class TimeActivity extends Activity implements OnClickListener,OnKeyListener {
	LinearLayout delayout;
	LinearLayout playout;
	TextView detv;
	TextView ptv;
	ImageView deleft;
	ImageView deright;
	ImageView pleft;
	ImageView pright;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeout);
		delayout=(LinearLayout) findViewById(R.id.timex_de);
		playout=(LinearLayout) findViewById(R.id.timex_p);
		detv=(TextView) findViewById(R.id.timex_de_tv);
		ptv=(TextView) findViewById(R.id.timex_p_tv);
		deleft=(ImageView) findViewById(R.id.timex_de_left);
		deright=(ImageView) findViewById(R.id.timex_de_right);
		pleft=(ImageView) findViewById(R.id.timex_p_left);
		pright=(ImageView) findViewById(R.id.timex_p_right);
		deleft.setOnClickListener(this);
		deright.setOnClickListener(this);
		pleft.setOnClickListener(this);
		pright.setOnClickListener(this);
		delayout.setOnKeyListener(this);
		playout.setOnKeyListener(this);
		// Labels start from the stored values, so the screen opens showing what MyApp currently
		// holds.
		detv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(false))).append(getString(R.string.m)).toString());
		ptv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(true))).append(getString(R.string.m)).toString());
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timex_de_left:
			// Left lowers by 5 unless the value is exactly 5. For example 15 → 10 → 5, and further
			// presses do nothing.
			if (MyApp.getTimeout(false)!=5)
			{
			MyApp.setTimeout(MyApp.getTimeout(false)-5, false);
			detv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(false))).append(getString(R.string.m)).toString());
			}
			break;
		case R.id.timex_de_right:
			// Right raises by 5 unless the value is exactly 100. For example 95 → 100, and further
			// presses do nothing.
			if (MyApp.getTimeout(false)!=100)
			{
			MyApp.setTimeout(MyApp.getTimeout(false)+5, false);
			detv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(false))).append(getString(R.string.m)).toString());
			}
			break;
		case R.id.timex_p_left:
			if (MyApp.getTimeout(true)!=5)
			{
			MyApp.setTimeout(MyApp.getTimeout(true)-5, true);
			ptv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(true))).append(getString(R.string.m)).toString());
			}
			break;
		case R.id.timex_p_right:
			if (MyApp.getTimeout(true)!=100)
			{
			MyApp.setTimeout(MyApp.getTimeout(true)+5, true);
			ptv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(true))).append(getString(R.string.m)).toString());
			}
			break;
		default:
			break;
		}		
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts on ACTION_DOWN only, so the matching ACTION_UP does not step the value a second
		// time. The same 5 and 100 limits as in onClick apply.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT&& event.getAction()==KeyEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.timex_de:
				if (MyApp.getTimeout(false)!=5)
				{
				MyApp.setTimeout(MyApp.getTimeout(false)-5, false);
				detv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(false))).append(getString(R.string.m)).toString());
				}
				break;
			case R.id.timex_p:
				if (MyApp.getTimeout(true)!=5)
				{
				MyApp.setTimeout(MyApp.getTimeout(true)-5, true);
				ptv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(true))).append(getString(R.string.m)).toString());
				}
				break;
			default:
				break;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT&& event.getAction()==KeyEvent.ACTION_DOWN){
			switch (v.getId()) {
			case R.id.timex_de:
				if (MyApp.getTimeout(false)!=100)
				{
				MyApp.setTimeout(MyApp.getTimeout(false)+5, false);
				detv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(false))).append(getString(R.string.m)).toString());
				}
				break;
			case R.id.timex_p:
				if (MyApp.getTimeout(true)!=100)
				{
				MyApp.setTimeout(MyApp.getTimeout(true)+5, true);
				ptv.setText(new StringBuilder(String.valueOf(MyApp.getTimeout(true))).append(getString(R.string.m)).toString());
				}
				break;
			default:
				break;
			}
		}
		// Returns false even after changing a value, so the key event still goes on to default
		// handling such as focus movement.
		return false;
	}

}
