/*
 * Tests the start through StartActivity. A later start shows its progress texts and goes back to
 * the stored channel, source and decoder. Other tests cover fetching the soft decoder library at
 * start, the case with no network, and a channel list that cannot be fetched. Plain-text channel
 * lists and the mytv.txt file are imported as custom types, and the ChannelUrl and ChannelNum
 * extras and the start at boot, with its wait for the network, are checked too. Later starts
 * launch over the first one, and the tests wait until the front activity is no longer the new
 * start screen.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import hdp.AppHarness;
import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;
import hdp.javabean.LiveTypeInfo;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The start from the launcher (later start, list and network errors, imported lists), its extras, and the start at boot. */
public class StartJobsTest extends AppHarness {

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static List<String> channels(String tid) {
		List<String> out = new ArrayList<>();
		// Each row reads "num name src#src", for example "1 甲台 a#b"; the type must already have a
		// list.
		for (LiveChannelInfo c : MyApp.dataHelper.getChannelListByTid(tid)) {
			out.add(c.num + " " + c.vname + " " + String.join("#", c.liveSources));
		}
		return out;
	}

	@Test
	public void laterStartShowsProgressAndPlaysLastChannelOnSavedSourceInChosenDecoder() throws Exception {
		launch();
		until(() -> src(1, "a").equals(playing()));
		press("DPAD_UP");
		until(() -> src(2, "a").equals(playing()));
		press("DPAD_UP");
		until(() -> src(3, "a").equals(playing()));
		// what the exit button keeps, and the soft decoder chosen in the menu with its library in place
		MyApp.setChannelSourceIndex(1);
		MyApp.setJiemaType("SOFT");
		MyApp.setVitamioStatic(true);
		put("int.dpool.sina.com.cn/iplookup/iplookup.php?format=json", "{\"province\":\"北京\"}");

		Activity start = launch();
		Set<String> texts = new HashSet<>();
		((TextView) start.findViewById(R.id.start_load_tv)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void onTextChanged(CharSequence s, int a, int b, int c) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		// Channel 3 was the last one played, source index 1 is its second source, and SOFT
		// decoding runs in LivePlayerS.
		until(() -> front() instanceof LivePlayerS && src(3, "b").equals(playing()));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("正在检查数据更新···", "正在导入自定义节目列表···",
				"正在获取频道更新···", "启动完成！即将播放！")));
		assertEquals("广东", MyApp.getLiveArea()); // the province is looked up on the first start only
	}

	@Test
	public void softDecodingWithoutItsLibraryFetchesItThenPlaysInLivePlayerS() throws Exception {
		put("download.example/vt/422/libarm.so", "lib");
		MyApp.setJiemaType("SOFT");
		launch();
		until(() -> screen().contains("没有软解插件，现在下载吗？"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> screen().contains("软解插件下载完成，切换到软解播放"));
		press("DPAD_CENTER");
		until(() -> front() instanceof LivePlayerS && src(1, "a").equals(playing()));
	}

	@Test
	public void noNetworkOffersWifiSettings() throws Exception {
		// With no active network the start reports that the network is not connected.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		Activity start = launch();
		run(500);
		assertTrue(screen(), screen().contains("网络未连接，请先设置网络"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, outside.get(0).getAction());
		// Accepting opens the Wi-Fi settings and ends the start screen.
		assertTrue(start.isFinishing());
	}

	@Test
	public void listThatCannotBeHadStopsOnlyTheFirstStart() throws Exception {
		// Deleting the served file leaves nothing to answer the channel list request.
		File list = new File(data, "203.0.113.53/apk_api/itv_m_v5.zip");
		byte[] body = Files.readAllBytes(list.toPath());
		list.delete();
		Activity start = launch();
		until(() -> screen().contains("初始化失败，请检查网络后重新启动"));
		assertEquals("初始化失败,请检查网络!", ((TextView) start.findViewById(R.id.start_load_tv)).getText().toString());
		// The first start stays flagged as first, so the next start fetches the list again.
		assertTrue(MyApp.getIsfirst());

		put("203.0.113.53/apk_api/itv_m_v5.zip", body);
		launch();
		until(() -> src(1, "a").equals(playing()));
		list.delete();
		Activity later = launch();
		// Once a list has been stored, later starts no longer need the server's list.
		until(() -> front() != later && src(1, "a").equals(playing())); // on the stored list
	}

	@Test
	public void listThatIsNotJsonGoesIntoMyChannels() throws Exception {
		// Lines are "name,address", with ';' between an entry's sources. The line without a comma
		// is skipped, and the second 甲台 line adds its address to the first, giving two channels
		// numbered 1 and 2.
		put("203.0.113.53/apk_api/itv_m_v5.zip", "甲台," + src(7, "a") + "\n乙台," + src(8, "a") + ";" + src(8, "b")
				+ "\nno address line\n甲台," + src(7, "b") + "\n");
		launch();
		until(() -> src(7, "a").equals(playing()));
		assertEquals(Arrays.asList("1 甲台 " + src(7, "a") + "#" + src(7, "b"), "2 乙台 " + src(8, "a") + "#" + src(8, "b")),
				channels("custom02"));
		List<String> types = new ArrayList<>();
		for (LiveTypeInfo t : MyApp.dataHelper.getTypeList()) {
			types.add(t.tid + " " + t.tname);
		}
		assertEquals("[custom01 自定义频道, custom02 我的频道]", types.toString());
	}

	@Test
	public void mytvTxtGoesIntoCustom01OncePerFileTime() throws Exception {
		File mytv = new File(Environment.getExternalStorageDirectory(), "mytv.txt");
		mytv.getParentFile().mkdirs();
		Files.write(mytv.toPath(), ("我台," + src(9, "a") + ";" + src(9, "b") + "\n").getBytes(StandardCharsets.UTF_8));
		// The file's time is stored, and a file with that same time is not read again.
		long time = mytv.lastModified();
		launch();
		until(() -> src(1, "a").equals(playing()));
		// Channels from mytv.txt are numbered from 20001.
		assertEquals(Arrays.asList("20001 我台 " + src(9, "a") + "#" + src(9, "b")), channels("custom01"));
		assertEquals(time, MyApp.getMytvtime());
		assertFalse(mytv.exists()); // taken in

		Files.write(mytv.toPath(), ("他台," + src(8, "a") + "\n").getBytes(StandardCharsets.UTF_8));
		// New contents, but the old time, so custom01 keeps the first import.
		mytv.setLastModified(time);
		Activity later = launch();
		until(() -> front() != later && playing() != null);
		assertEquals(Arrays.asList("20001 我台 " + src(9, "a") + "#" + src(9, "b")), channels("custom01"));
	}

	@Test
	public void channelUrlPlaysAsInstantChannelAndChannelNumPlaysThatChannel() throws Exception {
		launch(new Intent().putExtra("ChannelUrl", HOST + "/live/x.m3u8"));
		until(() -> (HOST + "/live/x.m3u8").equals(playing()));
		assertTrue(screen(), screen().contains("即时频道"));

		Activity later = launch(new Intent().putExtra("ChannelNum", 3));
		// ChannelNum 3 plays the channel numbered 3, 体育台.
		until(() -> front() != later && src(3, "a").equals(playing()));
		assertTrue(screen(), screen().contains("体育台"));
	}

	@Test
	public void bootStartLetsGoOfItsNetworkWatchOnceTheNetworkIsThere() throws Exception {
		launch(new Intent().putExtra("AutoBoot", true));
		// After a boot start, the first connectivity change is handled and its receiver is then
		// unregistered.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(100);
		for (Object r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
			assertFalse(r.getClass().getName().contains("ConnectionChangeReceiver")); // a second change must not check again
		}
		until(() -> src(1, "a").equals(playing()));
	}

	@Test
	public void bootStartsTheAppWhenSetAndItWaitsForTheNetwork() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(500);
		// With auto start off, the boot broadcast starts no activity.
		assertNull(front());

		MyApp.setAutoLive(true);
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		// With no network, the boot start waits on its loading text until a connectivity change
		// arrives with the network back.
		shadowOf(connectivity()).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		run(3000);
		assertTrue(front().getIntent().getBooleanExtra("AutoBoot", false));
		assertEquals("正在加载…", ((TextView) front().findViewById(R.id.start_load_tv)).getText().toString());

		shadowOf(connectivity()).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		until(() -> src(1, "a").equals(playing()));
	}
}
