/*
 * Lets the user pick a date, then a programme, for the channel key passed as "huibo", and returns
 * that programme's play sources. runnable_date, runnable_jiemu and runnable_bofang each fetch one
 * step on a new thread and report to handler: message 0 fills the date list and loads the first
 * date, 1 fills the programme list, 2 shows the failure toast. Each step's URL is built from the
 * "preurl" of the step before. The chosen sources and a "date-programme" label go back as the
 * result extras "array" and "epg" before the screen closes.
 */
package hdp.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;

import mitevik.com.R;

import hdp.http.HttpClientHelper;
import hdp.javabean.HuiboDataInfo;
import hdp.javabean.HuiboDataInfo.Lable_id;
import hdp.util.HdpLog;
import hdp.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HuiboList extends Activity {
	private ListView channellist, listviewjiemu;
	private String type, type_info, type_date;
	String epg_date = null;
	private String type_name;
	private TextView txtChannelType;
	ProgressBar bar;
	private int listitem;
	private Gson gson;
	private SimpleAdapter adapter, adapter_date;
	HuiboDataInfo dateInfo, jiemuInfo;
	/**
	 * The key passed as "huibo" is appended to this in GetHuiBO.
	 */
	private String burl = "http://live.tvback-host.example/tvback.php?key=";
	private String burlriqi = null, burljiemu = null, burljiemu_url = null;
	public int tidIndex;
	private int count = 0;
	ArrayList<Lable_id> datelist = null, jiemulist = null;
	JSONArray bofangurl = null;
	String[] sources = null;
	String jiemuname = null;
	/**
	 * Retry counter shared by all three runnables: fails at 0 and 1 retry, the third failure in a
	 * row shows the toast; each handler message resets it to 0.
	 */
	int cacount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = this.getLayoutInflater().inflate(R.layout.backlist, null);
		ViewHelper.get(this).addView(root, this.getClass().getSimpleName());
		setContentView(root);
		Intent i = getIntent();
		type = i.getStringExtra("huibo");
		type_name = i.getStringExtra("type");
		Intent intent = new Intent();
		// sources and epg_date are still null here, so leaving without a choice returns null
		// extras.
		intent.putExtra("array", sources);
		intent.putExtra("epg", epg_date);
		setResult(0, intent);
		gson = new Gson();
		txtChannelType = (TextView) findViewById(R.id.back_name);
		bar = (ProgressBar) findViewById(R.id.progressBar_b);
		channellist = (ListView) findViewById(R.id.back_lsit);
		listviewjiemu = (ListView) findViewById(R.id.back_jiemu);
		channellist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listitem = position;
				// Picking a date fetches its programmes; the bar stays visible until message 1
				// hides it.
				type_date = datelist.get(listitem).id;
				epg_date = datelist.get(listitem).label;
				new Thread(runnable_jiemu).start();
				bar.setVisibility(View.VISIBLE);
			}
		});
		listviewjiemu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes jiemulist directly, which matches the rows only because message
				// 1 removed the short labels from it.
				type_info = jiemulist.get(position).id;
				jiemuname = jiemulist.get(position).label;
				new Thread(runnable_bofang).start();
			}
		});
		txtChannelType.setText(type_name);
		GetHuiBO(type);
	}

	public void GetHuiBO(String type) {
		burlriqi = burl + type;
		new Thread(runnable_date).start();
	}
 /**
  * Set by back so that messages arriving from worker threads after leaving do not touch the views.
  */
 boolean quit=false;
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (quit)return;
			switch (msg.what) {
			case 0:
				count = 0;
				cacount = 0;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Lable_id li : datelist) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("datetext", li.label);
					list.add(map);
				}
				adapter_date = new SimpleAdapter(HuiboList.this, list,
						R.layout.backdateitem, new String[] { "datetext" },
						new int[] { R.id.tv001 });
				channellist.setAdapter(adapter_date);
				// The first date is loaded automatically (an empty date list shows the failure
				// toast instead, see runnable_date).
				type_date = datelist.get(0).id;
				epg_date = datelist.get(0).label;
				new Thread(runnable_jiemu).start();
				break;
			case 1:
				count = 1;
				cacount = 0;
				// The title becomes the channel type name plus the date label.
				txtChannelType.setText(type_name + "-" + epg_date);
				List<Map<String, Object>> listjiemu = new ArrayList<Map<String, Object>>();
				// Labels of six characters or fewer are not listed; they leave jiemulist too, so
				// that a click's position indexes the programme shown.
				for (int k = jiemulist.size() - 1; k >= 0; k--)
					if (jiemulist.get(k).label.length() <= 6) jiemulist.remove(k);
				for (Lable_id li : jiemulist) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("datetext", li.label);
					if (li.label.length() > 6)
						listjiemu.add(map);
				}
				adapter = new SimpleAdapter(HuiboList.this, listjiemu,
						R.layout.backitem, new String[] { "datetext" },
						new int[] { R.id.tv001 });
				listviewjiemu.setAdapter(adapter);
				bar.setVisibility(View.GONE);
				break;
			case 2:
				cacount = 0;
				Toast.makeText(HuiboList.this, R.string.huiboca, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	Runnable runnable_date = new Runnable() {
		@Override
		public void run() {
			try {
				String json = HttpClientHelper.sendGet(burlriqi);
				dateInfo = gson.fromJson(json, HuiboDataInfo.class);
				datelist = dateInfo.list;
				burljiemu = dateInfo.preurl;
				// An empty date list goes straight to the failure toast, so message 0 can read
				// element 0.
				handler.sendEmptyMessage(datelist.isEmpty() ? 2 : 0);
			} catch (Exception e) {
				HdpLog.e("HuiboList", e.getMessage());
				if (cacount++>1) {
					handler.sendEmptyMessage(2);
				}else {
					// The retry runs on a new thread with the same burlriqi.
					new Thread(runnable_date).start();
				}
			}
		}
	};
	Runnable runnable_jiemu = new Runnable() {
		@Override
		public void run() {
			try {
				// The programme URL is the date response's preurl with the chosen date id
				// appended.
				String json = HttpClientHelper.sendGet(burljiemu + type_date);
				jiemuInfo = gson.fromJson(json, HuiboDataInfo.class);
				jiemulist = jiemuInfo.list;
				burljiemu_url = jiemuInfo.preurl;
				HdpLog.e("=", burljiemu);
				HdpLog.e("=", "size=" + datelist);
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				HdpLog.e("HuiboList", e.getMessage());
				if (cacount++>1) {
					handler.sendEmptyMessage(2);
				}else {
					new Thread(runnable_jiemu).start();
				}
			}
		}
	};
	Runnable runnable_bofang = new Runnable() {
		@Override
		public void run() {
			try {
				String json = HttpClientHelper.sendGet(burljiemu_url
						+ type_info);
				// The body is wrapped as {"ruls": ...} so that a bare JSON array can be read
				// through JSONObject; a body that is not an array throws a JSONException.
				json = "{\"ruls\":" + json + "}";
				JSONTokener jsonParser = new JSONTokener(json);
				JSONObject object = (JSONObject) jsonParser.nextValue();
				bofangurl = object.getJSONArray("ruls");
				sources = new String[bofangurl.length()];
				for (int i = 0; i < bofangurl.length(); i++) {
					// Each element must be a string; any other type throws a ClassCastException,
					// which shows the failure toast without a retry.
					sources[i] = (String) bofangurl.get(i);
				}
				Intent intent = new Intent();
				intent.putExtra("array", sources);
				intent.putExtra("epg", epg_date + "-" + jiemuname);
				// The result is set from the worker thread and then the screen closes.
				setResult(0, intent);
				finish();
			} catch (JSONException e) {
				HdpLog.e("HuiboList", e.getMessage());
				if (cacount++>1) {
					handler.sendEmptyMessage(2);
				}else {
					new Thread(runnable_bofang).start();
				}
			} catch (Exception e) {
				HdpLog.e("HuiboList", e.getMessage());
				handler.sendEmptyMessage(2);
			}
		}
	};

	@Override
	public void onBackPressed() {
		quit = true;
		finish();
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
}
