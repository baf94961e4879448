/*
 * Browses the file system from /mnt, listing subfolders and .txt or .tv files, and imports a
 * chosen file as one custom channel group. init lists one folder into the ListView and records
 * currentpath; item clicks descend from it and onBackPressed climbs back up by trimming it.
 * Confirming a file runs MyTv, which parses it with MyApp.parseTxt, merges lines that share a
 * channel name, and deletes the group's old channels. It then inserts the new ones on a worker
 * thread, and the handler shows the count and closes the screen. The "number" extra picks the
 * group id, first channel number and psi value.
 */
package hdp.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import mitevik.com.R;

import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;
import hdp.util.HdpLog;
import hdp.util.LiveDataHelper;
import hdp.util.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileList extends Activity {
	private ListView filelist;
	private File[] files;
	private String folder;
	private String currentpath;
	/**
	 * Index 0 is the folder icon, 1 the file icon, 2 the marker put in the third column of
	 * importable files only.
	 */
	private int img[] = { R.drawable.icon_file_folder,
			R.drawable.icon_file_file, R.drawable.fileitemkdr };

	private SimpleAdapter simple;
	/**
	 * List position clicked to open the most recent folder; onBackPressed selects it again after
	 * listing the parent.
	 */
	private int index;
	private int ChannelNum;
	private String CustomTid = "", Getid;
	private int psi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View root = this.getLayoutInflater().inflate(R.layout.fileview, null);
		ViewHelper.get(this).addView(root, this.getClass().getSimpleName());
		setContentView(root);
		setResult(0);
		Intent intent = getIntent();
		// The "number" extra must be present, since equals is called on it; "custom01" gives ids
		// from 20001 and psi 1, "custom02" from 30001 and psi 2, and any other value falls to
		// "custom03" from 40001 and psi 3.
		Getid = intent.getStringExtra("number");
		if (Getid.equals("custom01")) {
			CustomTid = "custom01";
			ChannelNum = 20001;
			psi = 1;
		} else if (Getid.equals("custom02")) {
			CustomTid = "custom02";
			ChannelNum = 30001;
			psi = 2;
		} else {
			CustomTid = "custom03";
			ChannelNum = 40001;
			psi = 3;
		}
		filelist = (ListView) this.findViewById(R.id.filelistview);
		init(new File("/mnt"));
		TextView textView = new TextView(this);
		textView.setText(getString(R.string.d_notext));
		textView.setTextSize(20);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		((FrameLayout) this.filelist.getParent()).addView(textView, params);
		filelist.setEmptyView(textView);
		filelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// The path is rebuilt from currentpath plus the name shown in the row, not from
				// the files array.
				folder = ((TextView) view.findViewById(R.id.txtview)).getText()
						.toString();
				final File filef = new File(currentpath + '/' + folder);
				// An entry that is now neither a folder nor a file, for example one removed since
				// listing, does nothing.
				if (filef.isDirectory()) {
					init(filef);
					index = position;
				} else if (filef.isFile()) {
					new AlertDialog.Builder(FileList.this)
							.setTitle(getString(R.string.d_daoruma))
							.setMessage(getString(R.string.d_fugai))
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											MyTv(filef);
										}
									})
							.setNegativeButton(getString(R.string.cans), null)
							.create().show();
				}
			}
		});
	}

	public void init(File f) {
		// listFiles gives null for an unreadable or missing folder, which leads to an empty list
		// and the empty-view text.
		files = f.listFiles();
		currentpath = f.getPath();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				Map<String, Object> maps = new HashMap<String, Object>();
				// The suffix match is case-sensitive, so "list.TXT" is not offered; any other file
				// leaves the map empty and is skipped below.
				if (files[i].isFile()
						&& (files[i].getName().endsWith(".txt") || files[i]
								.getName().endsWith(".tv"))) {
					maps.put("image", img[1]);
					maps.put("import", img[2]);
					maps.put("filenames", files[i].getName());
				} else if (files[i].isDirectory()) {
					maps.put("image", img[0]);
					maps.put("filenames", files[i].getName());
				}
				// Hide system mount points at the top level
				if (currentpath.equals("/mnt")
						&& (files[i].toString().contains("tmp")
								|| files[i].toString().contains("obb")
								|| files[i].toString().contains("secure")
								|| files[i].toString().contains("asec")
								|| files[i].toString().contains("shell")
								|| files[i].toString().contains("samba")
								|| files[i].toString().contains("cd-rom") || files[i]
								.toString().contains("iso"))) {
					// The match is a substring of the full path, so at /mnt a folder such as
					// "/mnt/mytmp" is hidden as well as "/mnt/tmp".
					continue;
				} else {
					// Entries with no name in the map are files that are not importable.
					if (maps.get("filenames") == null)
						continue;
				}
				list.add(maps);
			}
		} else {
			list = new ArrayList<Map<String, Object>>();
		}

		// Folder rows have no "import" key, so only importable files carry the marker image.
		simple = new SimpleAdapter(this, list, R.layout.fileitem, new String[] {
				"image", "filenames", "import" }, new int[] { R.id.fileitemimg,
				R.id.txtview, R.id.imgfilelitem });

		filelist.setAdapter(simple);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// At the top folder back closes the screen.
		if (currentpath.equals("/mnt")) {
			finish();
			return;
		}
		try {
			// The parent is found by cutting at the last '/', e.g. "/mnt/sdcard/tv" becomes
			// "/mnt/sdcard"; a path with no '/' throws here and is only logged.
			File filef = new File(currentpath.substring(0,
					currentpath.lastIndexOf("/")));
			init(filef);
			filelist.setSelection(index);
		} catch (Exception e) {
			HdpLog.e("FileList", e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void MyTv(File file) {
		// Each entry is read as [0] name and [1] source; a null or empty result shows a toast and
		// leaves the stored channels untouched.
		ArrayList<String[]> list = MyApp.parseTxt(file);
		if (list == null || list.size() <= 0) {
			Toast.makeText(FileList.this, R.string.daoru0, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		final ArrayList<LiveChannelInfo> channels = new ArrayList<LiveChannelInfo>();
		LiveChannelInfo live;
		String name, url;
		Iterator<LiveChannelInfo> iterator;
		for (int i = 0; i < list.size(); i++) {
			name = list.get(i)[0];
			// Semicolons become '#', the same separator used to join merged sources, e.g. "u1;u2"
			// becomes "u1#u2".
			url = list.get(i)[1].replace(";", "#");
			// Channels with the same name share one entry with joined sources
			iterator = channels.iterator();
			while (iterator.hasNext()) {
				live = iterator.next();
				if (name.equals(live.vname)) {
					// Two lines named "A" with sources u1 and u2 give one channel whose first
					// source is "u1#u2".
					live.liveSources[0] = live.liveSources[0] + "#" + url;
					name = null;
					break;
				}
			}
			// name is null here only when the name matched an existing channel and the source was
			// appended to it.
			if (name != null) {
				live = new LiveChannelInfo();
				live.vname = name;
				live.num = ChannelNum + i;
				live.vid = live.num;
				live.liveSources = new String[] { url };
				live.tid = new String[] { CustomTid };
				live.epgid = CustomTid;
				channels.add(live);
			}
		}
		// Old channels of the group are removed on the UI thread before the insert thread starts.
		MyApp.dataHelper.deleteChannels(CustomTid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				LiveDataHelper.getInstance(FileList.this).insertChannels(
						channels);
				// arg1 carries the channel count after merging, which the handler shows in its
				// toast.
				handler.sendMessage(handler.obtainMessage(0, channels.size(), 0));
				MyApp.setPassWord(psi, "");
			}
		}).start();
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there; every message
	 * closes the screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(
					FileList.this,
					getString(R.string.d_daoruok) + msg.arg1
							+ getString(R.string.d_daoruok_t),
					Toast.LENGTH_SHORT).show();
			finish();
		};
	};

	/**
	 * Both buttons close the screen, and the dialog cannot be cancelled any other way.
	 */
	private void CustomPass() {
		final EditText inputServer = new EditText(this);
		inputServer.setHint(getString(R.string.d_nojiami));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.d_jiami)).setView(inputServer)
				.setNegativeButton(getString(R.string.cans), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setPositiveButton(getText(R.string.ok).toString(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = inputServer.getText().toString();
						finish();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

}
