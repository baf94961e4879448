/*
 * Lets the user manage channels one channel type at a time. Left and right step through the type
 * list from MyApp.dataHelper, and each step goes through refreshView, which loads that type's
 * channels into liveInfos, binds them to a fresh ManListAdapter and decides which buttons and
 * counters are shown. Clicking a row flips its hidden flag, or, for the "last" type, removes the
 * entry. Background hide-all and show-all threads post message 0 to the handler so the counts are
 * redrawn on the UI thread. The custom types are gated by per-slot passwords together with the
 * StartActivity.Pw1..Pw3 flags.
 */
package hdp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;

import mitevik.com.R;

import hdp.adapter.ManListAdapter;
import hdp.http.DecodeKey;
import hdp.http.MyApp;
import hdp.javabean.BangDataInfo;
import hdp.javabean.LiveChannelInfo;
import hdp.javabean.LiveTypeInfo;
import hdp.util.HdpLog;
import hdp.util.StringUtils;
import hdp.util.ViewHelper;

import java.util.ArrayList;

public class ManChannel extends Activity{
	private ArrayAdapter<String> arrayAdapter;
	/**
	 * Type list indexed by tidIndex. It must be loaded before the first refreshView, because
	 * updateIndex and changeList index straight into it.
	 */
	private ArrayList<LiveTypeInfo> channelTypeList;
	/**
	 * Channels of the current type. Each refreshView replaces this with a new list from
	 * dataHelper, or with null when the type is locked, empty or suppressed. The adapter is built
	 * on this same object, so changes made in place appear after notifyDataSetChanged.
	 */
	protected ArrayList<LiveChannelInfo> liveInfos=null;
	private ManListAdapter adapter;
	private ArrayList<String> strings=new ArrayList<String>();
	private ListView channellist;
	/**
	 * Position of the current type in channelTypeList. It is set only by updateIndex and
	 * changeList.
	 */
	private int tidIndex;
	/**
	 * Tid of the last type that updateIndex actually found. It keeps its old value when a tid is
	 * not in the list.
	 */
	private String retid;
	private Gson gson;
	
	Button channelname;
	Button hide_type;
	Button show_type;
	Button daoru;
	Button hideshow_lasttype;
	Button custompass;
	ImageView chleft;
	ImageView chright;
	TextView allcocunt;
	TextView hidenum;
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, and handleMessage
	 * runs there. That is why the worker threads in HideChannels and ShowChannels send message 0
	 * here instead of touching views themselves.
	 */
	Handler handler=new Handler (){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				BangDataInfo dataInfo=(BangDataInfo) msg.obj;
				dataInfo.live.size();
				break;
			case 101:
				Toast.makeText(ManChannel.this, R.string.wangluodown, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// Redraws the rows, then recounts hidden channels. CountNum needs a non-null list,
				// hence the guard.
				adapter.notifyDataSetChanged();
				if (liveInfos!=null) CountNum();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate( R.layout.channelmanage, null);
		// Registers the inflated view with ViewHelper under the class's simple name before it
		// becomes the content view.
		ViewHelper.get(this).addView(view, getClass().getSimpleName());
		setContentView(view);
		InitView();
		InitListener();
		channelTypeList=MyApp.dataHelper.getTypeList();
		// Opens on "custom02" with flag 1. If that tid is not in the list, updateIndex leaves
		// tidIndex at 0 and the name shown is that of the first type.
		refreshView("custom02",1);
		channelname.requestFocus();
	}
	
	private void InitView(){
		channelname = (Button) findViewById(R.id.man_name_btn);
		allcocunt=(TextView) findViewById(R.id.textall);
		hidenum=(TextView) findViewById(R.id.texthide);
		channellist=(ListView) findViewById(R.id.Man_listView);
		daoru=(Button) findViewById(R.id.man_btn_daoru);
		hide_type=(Button) findViewById(R.id.man_btn_typehide);
		show_type=(Button) findViewById(R.id.man_btn_typeshow);
		hideshow_lasttype=(Button) findViewById(R.id.man_btn_hs);
		custompass=(Button) findViewById(R.id.man_btn_custom);
		chleft=(ImageView) findViewById(R.id.mantype_left);
		chright=(ImageView) findViewById(R.id.mantype_right);
	}
	private void InitListener(){
		chleft.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				LeftorRight(-1);

			}
		});
		chright.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				LeftorRight(1);

			}
		});
		channelname.setOnClickListener(new Button.OnClickListener (){
			public void onClick(View v) {
				channellist.requestFocus();
			}
		});
		// A D-pad press on the name button changes type. Only the first, non-repeated event
		// counts, and only ACTION_DOWN acts, but both down and up return true. Consuming them
		// keeps focus from moving sideways off the button.
		channelname.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent kEvent) {
				boolean flag=false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& kEvent.getRepeatCount() == 0) {
					if (kEvent.getAction() == KeyEvent.ACTION_DOWN)
					{
						LeftorRight(1);
					}
					flag = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						   && kEvent.getRepeatCount() == 0) {
						if (kEvent.getAction() == KeyEvent.ACTION_DOWN) 
						{
							LeftorRight(-1);
						}
					flag = true;
				}
				return flag;
			}
		});
		channellist.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// In the "last" type, a click removes that entry through updateChannelLast(...,
				// false). The list is then refilled in place rather than replaced, so the existing
				// adapter stays bound to it.
				if (retid.equals("last")){
					MyApp.dataHelper.updateChannelLast(liveInfos.get(index), false);
					liveInfos.clear();
					ArrayList<LiveChannelInfo> last=MyApp.dataHelper.ManageByTid("last");
					if (last!=null) liveInfos.addAll(last);
					adapter.notifyDataSetChanged();
				}
				else
				{
					HideSHowChannel(index);
					CountNum();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	private void HideSHowChannel(int index){
		LiveChannelInfo live=liveInfos.get(index);
		// The stored flag is written first, keyed by the channel's first tid and its vname. The
		// in-memory copy is then flipped to match, so CountNum and the adapter agree with storage.
		MyApp.dataHelper.updateChannelHide(live.tid[0], live.vname, !live.hide);
		live.hide=!live.hide;
	}
	
	public void HideChannels(View v){
		// Captures the list reference before the thread starts, so a later refreshView that
		// replaces this.liveInfos does not change which list the loop walks. One message is posted
		// per channel actually changed, so already-hidden channels cause no redraw.
		final ArrayList<LiveChannelInfo> liveInfos=this.liveInfos;
		new Thread (new Runnable(){

			public void run() {
				for (int i=0;i<liveInfos.size();i++)
				{
					LiveChannelInfo live=liveInfos.get(i);
					if (!live.hide)
					{
						MyApp.dataHelper.updateChannelHide(live.tid[0], live.vname,true);
						live.hide=true;
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
		channelname.requestFocus();
	}

	
	public void ShowChannels(View v){
		// Like HideChannels, takes the list as it is at the moment of the click.
		final ArrayList<LiveChannelInfo> liveInfos=this.liveInfos;
		new Thread(new Runnable (){
			public void run() {
				for (int i=0;i<liveInfos.size();i++)
				{
					LiveChannelInfo live=liveInfos.get(i);
					if (live.hide)
					{
						MyApp.dataHelper.updateChannelHide(live.tid[0], live.vname,false);
						live.hide=false;
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
		channelname.requestFocus();
	}
	public void hide_show(View v)
	{
		// Toggles the stored show flag. Switching off empties the current list in place. Switching
		// on loads the "last" entries. If refreshView had nulled liveInfos because the flag was
		// off, a new adapter is bound to the loaded list; otherwise the entries are appended to
		// the existing list.
		boolean ishow=MyApp.getShowLast();
		if (ishow){
			HdpLog.i("hide", "hide");
			if (liveInfos!=null){
				liveInfos.clear();
				adapter.notifyDataSetChanged();
			}
			MyApp.setShowLast(false);
			hideshow_lasttype.setText(R.string.manc_hidelastok);
			channelname.requestFocus();
		}
		else{
			HdpLog.i("hide", "show");
			ArrayList<LiveChannelInfo> list=MyApp.dataHelper.ManageByTid("last");
			if (liveInfos==null)
			{
				liveInfos=list;
				adapter=new ManListAdapter(this,liveInfos);
				channellist.setAdapter(adapter);
			}
			else if (list!=null){
				liveInfos.addAll(list);
			}
			adapter.notifyDataSetChanged();
			MyApp.setShowLast(true);
			hideshow_lasttype.setText(R.string.manc_showlastok);
			channelname.requestFocus();
		}
	
	}
public void CustomPass(View v)
{
	// Asks for a password for the current custom slot. An empty entry does nothing. Because the
	// dialog is not cancelable, only the two buttons close it.
	final EditText inputServer = new EditText(this);
	inputServer.setHint(getString(R.string.man_wangji));
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(getString(R.string.man_shurumima)).setView(inputServer).setNegativeButton(
			this.getString(R.string.cans), null);
	DialogInterface.OnClickListener okl = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface arg0, int arg1) {
			String pass = inputServer.getText().toString();
			if (StringUtils.isEmpty( pass)) {
				return;
			}
			// Slot comes from retid: custom01 → 1, custom02 → 2, custom03 → 3, any other tid → 0.
			int slot=0;
			if (retid.equals("custom01")){slot=1;}
			else if (retid.equals("custom02")){slot=2;}
			else if (retid.equals("custom03")){slot=3;}
			// The button's current text selects the mode. In "enter password" mode, matching input
			// is stored again and the type is reloaded with flag 0, so no skipping happens. In the
			// other modes the input becomes the slot's new password.
			if (custompass.getText().equals(ManChannel.this.getString(R.string.man_shumima))){
				if (MyApp.getPassWord(slot).equals(pass)){
					MyApp.setPassWord(slot, pass);
					refreshView(retid,0);
				}
			}
			else{
				MyApp.setPassWord(slot, pass);
				custompass.setText(ManChannel.this.getString(R.string.man_chongmima));
			}
		}
	};
	builder.setPositiveButton(getText(R.string.ok).toString(), okl);
	builder.setCancelable(false);
	builder.show();
}
	//导入
	public void Daoru(View v){
		// Hands the current type's tid to FileList as the "number" extra. Request code 0 is what
		// onActivityResult checks for.
		Intent ItFileList=new Intent(this,FileList.class);
		ItFileList.putExtra("number", channelTypeList.get(tidIndex).tid);
		startActivityForResult(ItFileList, 0);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the current type with flag 0, only when request code and result code are both 0.
		if (requestCode==0&&resultCode==0){
			refreshView(channelTypeList.get(tidIndex).tid,0);
		}
	}
	private void LeftorRight(int flag){
		// Any Exception thrown while changing type is logged under "ManChannel" instead of
		// reaching the click or key listener.
		try {
				changeList(flag);
		} catch (Exception e) {
			HdpLog.e("ManChannel", e.getMessage());
		}
	}
	public void changeList(int flag) {
		// 左右键控制频道切换

		tidIndex += flag;
		// The index wraps at both ends. With 5 types, 0 plus -1 gives -1, which becomes 4; 4 plus
		// 1 gives 5, which becomes 0.
		if (tidIndex < 0) {
			tidIndex = channelTypeList.size()-1;
		}
		if (tidIndex > channelTypeList.size()-1) {
			tidIndex = 0;
		}
		// The flag is passed on so that, if refreshView skips this type, it keeps stepping in the
		// same direction.
		refreshView(channelTypeList.get(tidIndex).tid,flag);
	}
	private void updateIndex(String tid) {
		// Linear search by tid. The first match wins; if there is no match, neither retid nor
		// tidIndex changes.
		for (int i = 0; i < channelTypeList.size(); i++) {
			if (channelTypeList.get(i).tid.equals(tid)) {
				this.retid=tid;
				tidIndex = i;
				break;
			}
		}
	}
	public void refreshView(String tid,int flag)
	{
		updateIndex(tid);
		HdpLog.e("tid", tid);
		// "more" and "other" are never shown. The view moves one more step in the direction of
		// flag.
		if (tid.equals("more")||tid.equals("other"))
		{
			changeList(flag);
		}
		else
		{
			// 先更新UI上的频道
			channelname.setText(channelTypeList.get(tidIndex).tname);
			// 根据tid取出频道列表
			liveInfos = MyApp.dataHelper.ManageByTid(tid);
			// Custom types hide the hide, show and last controls and offer import. The password
			// button appears only when the type has channels.
			if (tid.contains("custom")){
				hide_type.setVisibility(View.GONE);
				show_type.setVisibility(View.GONE);
				hideshow_lasttype.setVisibility(View.GONE);
				daoru.setVisibility(View.VISIBLE);
				if (liveInfos==null)
				{
					custompass.setVisibility(View.GONE);
				}
				else
				{
					custompass.setVisibility(View.VISIBLE);
				}
				// Per slot: with no stored password the list is shown and the button offers to set
				// one. With a password and the matching StartActivity flag set, the list is shown
				// and the button offers a reset. Otherwise the list is nulled and the button asks
				// for the password.
				if (tid.equals("custom01")){
					if (StringUtils.isEmpty(MyApp.getPassWord(1))){
						custompass.setText(this.getString(R.string.man_shezhimima));
					}
					else{
						if (StartActivity.Pw1){
							custompass.setText(this.getString(R.string.man_chongmima));
						}
						else{
							liveInfos=null;
							custompass.setText(getString(R.string.man_shumima));
						}
					}
				}
				else if (tid.equals("custom02")){
					if (StringUtils.isEmpty(MyApp.getPassWord(2))){
						custompass.setText(this.getString(R.string.man_shezhimima));
					}
					else{
						if (StartActivity.Pw2){
							custompass.setText(this.getString(R.string.man_chongmima));
						}
						else{
							liveInfos=null;
							custompass.setText(getString(R.string.man_shumima));
						}
					}
				}
				else if (tid.equals("custom03")){
					if (StringUtils.isEmpty(MyApp.getPassWord(3))){
						custompass.setText(this.getString(R.string.man_shezhimima));
					}
					else{
						if (StartActivity.Pw3){
							custompass.setText(this.getString(R.string.man_chongmima));
						}
						else{
							liveInfos=null;
							custompass.setText(getString(R.string.man_shumima));
						}
					}
				}
			}
			else
			{
				if (liveInfos==null||liveInfos.isEmpty()) //列表为空时跳过这些类别
				{
					// Only empty types whose tid contains "favorite" or "uid", or is shorter than
					// 3 characters, are skipped. Other empty types are still shown.
					if (tid.contains("favorite")||tid.length()<3||tid.contains("uid"))
					{
						changeList(flag);
						return;
					}	
				}
				if (tid.equals("last"))
				{
					// The "last" entries are listed only while the show flag is set. Its counters
					// stay invisible because CountNum is not run for this type.
					boolean ishow=MyApp.getShowLast();
					if (ishow){
						hideshow_lasttype.setText(R.string.manc_hidelast);
					}
					else{
						hideshow_lasttype.setText(R.string.manc_showlast);
						liveInfos=null;
					}
					daoru.setVisibility(View.GONE);
					custompass.setVisibility(View.GONE);
					hideshow_lasttype.setVisibility(View.VISIBLE);
					hide_type.setVisibility(View.GONE);
					show_type.setVisibility(View.GONE);
					allcocunt.setVisibility(View.INVISIBLE);
					hidenum.setVisibility(View.INVISIBLE);
				}
				else if (tid.equals("share")){
					daoru.setVisibility(View.GONE);
					custompass.setVisibility(View.GONE);
					hideshow_lasttype.setVisibility(View.GONE);
					hide_type.setVisibility(View.GONE);
					show_type.setVisibility(View.GONE);
					allcocunt.setVisibility(View.VISIBLE);
					hidenum.setVisibility(View.VISIBLE);
				}
				else
				{
					daoru.setVisibility(View.GONE);
					custompass.setVisibility(View.GONE);
					hideshow_lasttype.setVisibility(View.GONE);
					allcocunt.setVisibility(View.VISIBLE);
					hidenum.setVisibility(View.VISIBLE);
					hide_type.setVisibility(View.VISIBLE);
					show_type.setVisibility(View.VISIBLE);
				}
					
			}
			// A new adapter is bound on every refresh, including with a null list, so the ListView
			// always reflects the type just chosen.
			adapter=new ManListAdapter(this,liveInfos);
			channellist.setAdapter(adapter);
			if (liveInfos!=null){
				allcocunt.setText(new StringBuilder(getString(R.string.man_jiemu)).append(liveInfos.size()).toString());
				if (!tid.equals("last")){
					CountNum();
				}
			}
			else{
				allcocunt.setText(new StringBuilder(getString(R.string.man_jiemu)).append("0").toString());
				hidenum.setText(new StringBuilder(getString(R.string.man_shanchu)).append("0").toString());
				// With no list, CountNum is not run, so the name colour is reset here.
				channelname.setTextColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Counts hidden channels and adjusts the buttons. With 10 channels and 3 hidden, both buttons
	 * show and the name is white. With all 10 hidden, "hide" goes and the name turns gray. An
	 * empty list also counts as all hidden (0 == 0). The list must be non-null.
	 */
	private void CountNum(){
		int hiddenCount=0;
		for (LiveChannelInfo info:liveInfos)
		{
			if (info.hide)
			{
				hiddenCount++;
			}
		}
		hidenum.setText(new StringBuilder(getString(R.string.man_shanchu)).append(hiddenCount).toString());
		if (hiddenCount==0){show_type.setVisibility(View.GONE);}
		else show_type.setVisibility(View.VISIBLE);
		if (hiddenCount==liveInfos.size()){
			channelname.setTextColor(Color.GRAY);
			hide_type.setVisibility(View.GONE);
		}
		else{
			channelname.setTextColor(Color.WHITE);
			hide_type.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onBackPressed() {
		// A first back press from the list returns focus to the name button; a second one leaves
		// the activity.
		if (channellist.hasFocus()){
			channelname.requestFocus();
		}
		else{
			super.onBackPressed();

		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		DecodeKey.getInstance();
		DecodeKey.ValidateInvoke(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
