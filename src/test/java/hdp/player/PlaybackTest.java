/*
 * Tests live playback in LivePlayer and LivePlayerS once the app has started. It covers the
 * overlay with its channel, source and EPG lines, and the keys for channel, source, volume, number
 * jump, favourites and scale. It also covers the channel list popup, the fallback to another
 * source or decoder on a timeout, video-site sources resolved by a parse service, the download of
 * the soft decoder library, and the exit dialog. Each test serves the default data from a new
 * directory, adds the pages it needs with put, launches the app and waits on what plays or shows,
 * while advance moves the clock so that timed hides and timeouts fire. The helpers read the
 * player's views through its fields by name.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import hdp.AppHarness;
import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;

import io.vov.vitamio.Vitamio;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The playback jobs of LivePlayer and LivePlayerS, started as StartActivity starts them. */
public class PlaybackTest extends AppHarness {
	/**
	 * Hours are taken in this zone so they line up with the programme times on the served EPG
	 * pages.
	 */
	private static final ZoneId CN = ZoneId.of("Asia/Shanghai");

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
	}

	/** The hourly test programme "第HH时的节目", with its start time in front when timed. */
	private static String programme(boolean timed, int h) {
		// For example, programme(true, 7) is "07:00 第07时的节目" and programme(false, 7) is "第07时的节目".
		return (timed ? String.format("%02d:00 ", h) : "") + String.format("第%02d时的节目", h);
	}

	private static int hour() {
		return ZonedDateTime.now(CN).getHour();
	}

	private String overlay(int id) throws Exception {
		return ((TextView) ((View) field(front(), "control")).findViewById(id)).getText().toString();
	}

	/** Waits until the overlay's EPG shows the programme of the hour h0 or of now, and the next one. */
	private void assertEpg(boolean timed, int h0) throws Exception {
		until(() -> {
			try {
				String now = overlay(R.id.live_control_new_epg_current), next = overlay(R.id.live_control_new_epg_next);
				boolean ok = false;
				// Both the hour at launch and the current hour are accepted, so crossing an hour
				// during the test does not fail it.
				for (int h : new int[] { h0, hour() }) {
					// At hour 23 there is no next programme, so the next line must instead end
					// with the notice that the programme follows the live broadcast.
					ok |= now.equals(programme(timed, h)) && (h < 23 ? next.equals(programme(timed, h + 1)) : next.endsWith("节目以实时播出为准"));
				}
				return ok;
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions, so any exception is wrapped.
				throw new IllegalStateException(e);
			}
		});
	}

	private List<String> names(String tid) {
		List<String> names = new ArrayList<>();
		List<LiveChannelInfo> list = MyApp.dataHelper.getChannelListByTid(tid);
		// A type with no list gives an empty result, so names returns "[]" instead of failing.
		for (LiveChannelInfo c : list == null ? new ArrayList<LiveChannelInfo>() : list) {
			names.add(c.vname);
		}
		return names;
	}

	private void playing(String src) throws Exception {
		until(() -> src.equals(playing()));
	}

	private View popup(String field) throws Exception {
		return ((PopupWindow) field(front(), field)).getContentView();
	}

	/** Long-presses the row of the channel list that shows the text. */
	private void longPress(String row) throws Exception {
		// The rows are searched from the popup's root view, and the first view whose text matches
		// is pressed.
		View root = popup("channellist_Pop").getRootView();
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
		int[] at = new int[2];
		found.get(0).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Touches 5 px inside the row's top-left corner; holding for 1000 ms before the UP event
		// makes the touch a long press rather than a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		advance(1000);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		run(100);
	}

	private static File library() {
		// The file where Vitamio looks for its library; tests create it, or download it, to make
		// soft decoding available.
		return new File(Vitamio.getLibraryPath(RuntimeEnvironment.getApplication()), "libarm.so");
	}

	@Test
	public void playShowsOverlayWithEpgAndStoresChannelOncePrepared() throws Exception {
		// The page starts with weekday words before the 24 timed lines, one line for each hour.
		StringBuilder page = new StringBuilder("<html><div class=\"c\">周一 周二 周日 ");
		for (int h = 0; h < 24; h++) {
			page.append(programme(true, h)).append("<br/>");
		}
		put("wap.tvmao.com/program.jsp?c=XW1", page.append("</div><script>x</script>").toString());
		// The hour is read before launch so that assertEpg can accept it.
		int h0 = hour();
		launch();
		playing(src(1, "a"));
		assertEquals("1", overlay(R.id.live_control_new_channle_index));
		assertEquals("新闻一台", overlay(R.id.live_control_new_channle_name));
		assertEquals("源:1/2", overlay(R.id.live_control_new_channle_source));
		// The start time is a whole or one-decimal number of seconds, for example "3秒" or "2.5秒".
		assertTrue(overlay(R.id.live_control_new_cwtime).matches("\\d+(\\.\\d)?秒"));
		assertEpg(true, h0);

		press("DPAD_UP");
		// Straight after the key, the stored channel is still the old one, because it is stored
		// only once the new channel is prepared.
		assertEquals(1, MyApp.getMychannelInfovid());
		playing(src(2, "a"));
		assertEquals("1/2", MyApp.getMychannelInfotid() + "/" + MyApp.getMychannelInfovid());
		// The recent list has the newest channel first.
		assertEquals("[新闻二台, 新闻一台]", names("last").toString());
	}

	@Test
	public void epgShowsProgrammesThatStartInTheSameMinute() throws Exception {
		StringBuilder page = new StringBuilder("<html><div class=\"c\">周一 周日 ");
		// There are two lines for every minute of the day (1440 minutes), at :00 and at :59
		// seconds of that minute.
		for (int m = 0; m < 1440; m++) {
			String t = String.format("%02d:%02d", m / 60, m % 60);
			page.append(t).append(":00 整点新闻播报<br/>").append(t).append(":59 天气预报节目<br/>");
		}
		put("wap.tvmao.com/program.jsp?c=XW1", page.append("</div><script>x</script>").toString());
		launch();
		playing(src(1, "a"));
		until(() -> {
			try {
				String now = overlay(R.id.live_control_new_epg_current);
				// The next line must be the weather programme of the same minute; substring(0, 6)
				// is the "HH:MM " prefix.
				return now.matches("\\d\\d:\\d\\d 整点新闻播报") && overlay(R.id.live_control_new_epg_next).equals(now.substring(0, 6) + "天气预报节目");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	public void epgFormsLetvMgtvTvsouAndTheDailyCache() throws Exception {
		// Three EPG forms are built: JSON with a playTime, XML items with an HHmmss time, and XML
		// with a full date and time. The second form's titles carry no start time, hence
		// assertEpg(false, h0) for channel 2.
		StringBuilder letv = new StringBuilder("{\"content\":[");
		StringBuilder mgtv = new StringBuilder("<root>");
		StringBuilder sou = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><T>");
		String day = LocalDate.now(CN).toString();
		for (int h = 0; h < 24; h++) {
			letv.append(String.format("{\"id\":\"%d\",\"playTime\":\"%02d:00:00\",\"endTime\":\"\",\"duration\":\"3600\",\"title\":\"%s\",\"viewPic\":\"\"},", h, h, programme(false, h)));
			mgtv.append(String.format("<item name=\"%s\" time=\"%02d0000\" />", programme(false, h), h));
			sou.append(String.format("<P><PT>%s %02d:00:00</PT><PN>%s</PN></P>", day, h, programme(false, h)));
		}
		put("st.live.letv.com/live/playlist/cctv1.json", letv + "]}");
		put("interface.hifuntv.com/mgtv/BasicIndex/GetPlaybill?Tag=26&BussId=1000000&VideoId=280&VideoType=1&TimeZone=8&Mode=relative"
				+ "&BeforeDay=0&AfterDay=1&MediaAssetsId=channel&CategoryId=1000&VideoIndex=0&Version=3.0.11.1.2.MG00_Release", mgtv + "</root>");
		int weekday = LocalDate.now().getDayOfWeek().getValue(); // W1..W7, Monday first; the next day too, for a run across midnight
		put("hunantv.tvsou.com/pst/tv_hn/ch_5/W" + weekday + ".xml", sou + "</T>");
		// The next weekday wraps around: on a Sunday, 7 % 7 + 1 gives W1.
		put("hunantv.tvsou.com/pst/tv_hn/ch_5/W" + (weekday % 7 + 1) + ".xml", sou + "</T>");
		// Each channel takes its EPG form from its epgid; channel 4 has an empty epgid.
		put("203.0.113.53/apk_api/itv_m_v5.zip", "{\"type\":[{\"id\":\"1\",\"name\":\"新闻\"}],\"live\":[" + channel(1, "1", "乐视台", "letv-cctv1", "")
				+ "," + channel(2, "1", "芒果台", "mgtv-280", "") + "," + channel(3, "1", "湖南台", "hn@5", "") + "," + channel(4, "1", "新闻台", "", "") + "]}");
		int h0 = hour();
		launch();
		playing(src(1, "a"));
		assertEpg(true, h0);
		press("DPAD_UP");
		playing(src(2, "a"));
		assertEpg(false, h0);
		press("DPAD_UP");
		playing(src(3, "a"));
		assertEpg(true, h0);
		press("DPAD_UP");
		playing(src(4, "a"));
		until(() -> screen().contains("正在播放: | 暂无节目信息 | 下一节目: | 暂无节目信息")); // no epgid

		// With the first channel's page gone, its EPG can still show only from what was stored
		// earlier that day.
		new File(data, "st.live.letv.com/live/playlist/cctv1.json").delete();
		press("1");
		// The number jump acts only after the entry delay.
		advance(2000);
		playing(src(1, "a"));
		assertEpg(true, h0);
	}

	@Test
	public void keysChangeChannelSourceVolumeJumpFavouriteOverlayAndScale() throws Exception {
		launch();
		playing(src(1, "a"));
		press("DPAD_UP");
		playing(src(2, "a"));
		press("DPAD_DOWN");
		playing(src(1, "a"));

		advance(6000); // the overlay hides 5 s after the start
		assertFalse(((View) field(front(), "control")).isShown());
		press("DPAD_RIGHT");
		assertTrue(((View) field(front(), "control")).isShown());
		advance(600);
		// The first RIGHT only brought the overlay back; this second press, 600 ms later, moves to
		// the next source.
		press("DPAD_RIGHT");
		playing(src(1, "b"));
		assertEquals("源:2/2", overlay(R.id.live_control_new_channle_source));
		advance(600);
		press("DPAD_LEFT");
		playing(src(1, "a"));

		press("3");
		assertTrue(screen().contains("[Panel:mitevik.com/hdp.player.LivePlayer] 3"));
		advance(2000);
		playing(src(3, "a"));
		// Key 0 goes back to the channel played before, which here is channel 1.
		press("0");
		playing(src(1, "a"));

		// Waits for the overlay to hide, so the POUND key below starts from a hidden overlay.
		advance(6000);
		press("STAR");
		assertEquals("新闻一台收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[新闻一台]", names("favorite").toString());
		press("POUND");
		assertTrue(((View) field(front(), "control")).isShown());
		press("POUND");
		assertFalse(((View) field(front(), "control")).isShown());

		MyApp.setTvScale("4X3");
		// With the scale stored as 4X3, the code 185 makes the player show the 4:3 tip and give
		// the video view a 4:3 width-to-height ratio.
		press("185");
		assertTrue(screen().contains("] 4:3"));
		View video = ((View) field(front(), "mVideoView"));
		assertEquals(4 / 3.0, video.getLayoutParams().width / (double) video.getLayoutParams().height, 0.01);

		AudioManager audio = (AudioManager) front().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MyApp.setVolSet(true);
		// With volume keys on, LEFT lowers the music volume by one step (from 5 to 4) instead of
		// changing the source.
		press("DPAD_LEFT");
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(src(1, "a"), playing());
	}

	@Test
	public void channelOrderCrossesTypesFromTheCurrentOneFollowsTheDirectionAndRefusesRecentAsFavourite() throws Exception {
		launch();
		playing(src(1, "a"));
		press("DPAD_UP");
		playing(src(2, "a"));
		press("DPAD_UP"); // past the end of 新闻: 体育
		playing(src(3, "a"));
		press("DPAD_UP"); // past the end of 体育 the empty types are passed over: 最近观看, newest first (the same channel: it plays on)
		advance(6000);
		press("STAR");
		assertEquals("该频道不能收藏", ShadowToast.getTextOfLatestToast());
		press("DPAD_DOWN"); // back before the start of 最近观看: 体育
		press("DPAD_DOWN"); // before the start of 体育: 新闻's last
		playing(src(2, "a"));
		// With the reversed order, UP moves from channel 2 back to channel 1.
		MyApp.setTurn(true);
		press("DPAD_UP");
		playing(src(1, "a"));
	}

	/** The threads that run the overlay's speed loop now. */
	private static Set<Thread> speedThreads() {
		Set<Thread> found = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement e : t.getValue()) {
				// A thread counts if any frame on its stack is a run method of a nested or
				// anonymous class of LiveControl.
				if (e.getClassName().startsWith(LiveControl.class.getName() + "$") && e.getMethodName().endsWith("run")) {
					found.add(t.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void channelChangesLeaveOneSpeedThread() throws Exception {
		launch();
		playing(src(1, "a"));
		// Threads that existed before the channel changes are left out, so exactly one new speed
		// thread may remain after the three changes.
		Set<Thread> before = speedThreads();
		press("DPAD_UP");
		playing(src(2, "a"));
		press("DPAD_UP");
		playing(src(3, "a"));
		press("DPAD_DOWN");
		playing(src(2, "a"));
		run(2000); // a thread that is no longer the last one ends after its 1.5 s sleep
		Set<Thread> now = speedThreads();
		now.removeAll(before);
		assertEquals(1, now.size());
	}

	@Test
	public void timeoutMovesToTheNextSourceThenTheNextChannel() throws Exception {
		// An 8 s timeout, and both sources of channel 1 are dead: the first source holds until 7.5
		// s, the second takes over by 8.5 s, and 8 s after that channel 2 plays.
		MyApp.setTimeout(8, false);
		dead.add(src(1, "a"));
		dead.add(src(1, "b"));
		launch();
		until(() -> front() instanceof LivePlayer);
		advance(7500);
		assertEquals("源:1/2", overlay(R.id.live_control_new_channle_source));
		advance(1000);
		assertEquals("源:2/2", overlay(R.id.live_control_new_channle_source));
		assertEquals("当前线路无法播放，切换到下一线路", ShadowToast.getTextOfLatestToast());
		advance(8000);
		playing(src(2, "a"));
		assertEquals("本频道无法播放，切换到下一个频道", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoDecodingSwitchesToSoftOnTheFirstTimeoutThenSoftMovesOn() throws Exception {
		// In AUTO mode with the library file present, the first timeout moves hard decoding to
		// LivePlayerS on the same channel and source; the next timeout then moves on to source b.
		MyApp.setJiemaType("AUTO");
		library().getParentFile().mkdirs();
		library().createNewFile();
		MyApp.setVitamioStatic(true);
		dead.add(src(1, "a"));
		launch();
		until(() -> front() instanceof LivePlayer);
		advance(15000);
		until(() -> front() instanceof LivePlayerS);
		assertEquals("硬解无法播放，切换到软解", ShadowToast.getTextOfLatestToast());
		assertEquals("新闻一台 源:1/2", overlay(R.id.live_control_new_channle_name) + " " + overlay(R.id.live_control_new_channle_source));
		advance(15000);
		playing(src(1, "b"));
		assertTrue(front() instanceof LivePlayerS);
	}

	@Test
	public void videoSiteSourcesGoThroughTheParseServiceAndAnEmptyAnswerMovesOn() throws Exception {
		String tudou = "http://www.tudou.com/programs/view/abc.html", youku = "http://v.youku.com/v_show/id_XMTA.html";
		put("203.0.113.53/apk_api/itv_m_v5.zip", "{\"type\":[{\"id\":\"1\",\"name\":\"新闻\"}],\"live\":[{\"id\":1,\"itemid\":\"1\",\"num\":1,"
				+ "\"name\":\"网站台\",\"urllist\":\"" + tudou + "#" + youku + "\",\"epgid\":\"\",\"huibo\":\"\"}]}");
		String parse = "api.buding.tv/v2/base/playlink/get_playinfo?platform=android&source=hdp&url=";
		// An empty answer for the first address makes the player move on to the second source,
		// whose video_url is played.
		put(parse + tudou, "{}");
		put(parse + youku, "{\"video_url\":\"" + src(9, "x") + "\"}");
		launch();
		playing(src(9, "x"));
		assertEquals("源:2/2", overlay(R.id.live_control_new_channle_source));
	}

	@Test
	public void channelListOpensOnTheCurrentTypeSkipsEmptyAndInstantTypesPlaysTheChoiceAndHides() throws Exception {
		// ChannelUrl starts an instant channel; UP from it goes to the first channel of 新闻.
		Intent instant = new Intent().putExtra("ChannelUrl", src(8, "x"));
		launch(instant);
		playing(src(8, "x"));
		press("DPAD_UP");
		playing(src(1, "a"));
		press("DPAD_CENTER");
		// The screen line shows the type name followed by the number and name of each row.
		assertTrue(screen().contains("] 新闻 | 1 | 新闻一台 | 2 | 新闻二台\n"));
		press("DPAD_RIGHT");
		assertTrue(screen().contains("] 体育 | 3 | 体育台\n"));
		press("DPAD_RIGHT"); // 我的收藏 (empty), 即时频道, 自定义01, 自定义02 (empty): 最近观看
		assertTrue(screen().contains("] 最近观看 | 长按确定键清空最近观看 | 1 | 新闻一台\n"));
		press("DPAD_LEFT");
		press("DPAD_LEFT");
		press("DPAD_DOWN");
		// Two LEFTs go back to 新闻, DOWN picks its second row, and CENTER plays that channel and
		// hides the list.
		press("DPAD_CENTER");
		playing(src(2, "a"));
		assertFalse(popup("channellist_Pop").isShown());

		long t = SystemClock.uptimeMillis();
		// A short tap on the player opens the list; the list is still shown after 5 s and has
		// hidden by 6.5 s.
		front().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		front().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		run(100);
		assertTrue(popup("channellist_Pop").isShown());
		advance(5000);
		assertTrue(popup("channellist_Pop").isShown());
		advance(1500);
		assertFalse(popup("channellist_Pop").isShown());
	}

	@Test
	public void listLongPressTogglesFavouriteAndOnRecentOffersToClearIt() throws Exception {
		launch();
		playing(src(1, "a"));
		press("DPAD_UP");
		playing(src(2, "a"));
		press("DPAD_CENTER");
		// A long press on a row adds the channel to the favourites, and a second long press
		// removes it.
		longPress("新闻二台");
		assertEquals("[新闻二台]", names("favorite").toString());
		longPress("新闻二台");
		assertEquals("[]", names("favorite").toString());
		// LEFT from 新闻 goes round to 最近观看, where a long press offers to clear the list instead.
		press("DPAD_LEFT");
		longPress("新闻一台");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清空最近观看的频道吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals("[]", names("last").toString());
	}

	@Test
	public void softFromTheMenuDownloadsTheLibraryThenPlaysTheSameChannelAndSource() throws Exception {
		// 4096 bytes, so the finished progress text reads 4kb/4kb.
		put("download.example/vt/422/libarm.so", new byte[4096]);
		launch();
		playing(src(1, "a"));
		press("DPAD_UP");
		playing(src(2, "a"));
		press("MENU");
		popup("menuContrl").findViewById(R.id.player_menu_jiema_right).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有软解插件，现在下载吗？", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> screen().contains("软解插件下载完成，切换到软解播放"));
		assertTrue(library().length() == 4096);
		boolean progress = false;
		// The progress line is searched in every dialog that was shown, since by now the latest
		// dialog is the completion notice.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView info = d.findViewById(R.id.text_info);
			progress |= info != null && info.getText().toString().startsWith("正在下载软解包：100% 4kb/4kb");
		}
		assertTrue(progress);
		// The completion notice's OK button switches to LivePlayerS on the same channel and
		// source.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		until(() -> front() instanceof LivePlayerS);
		playing(src(2, "a"));
		press("DPAD_UP"); // past the end of 新闻: 体育
		playing(src(3, "a"));
	}

	@Test
	public void exitDialogMenuButtonAndPictureLinkOrApk() throws Exception {
		// The exit picture's address points at an apk on the test host.
		put("203.0.113.53/mobile/update.txt", update(1, ",\"exitpicurl\":\"" + HOST + "/ad/game.apk\""));
		put("127.0.0.1/ad/game.apk", new byte[3000]);
		launch();
		playing(src(1, "a"));
		press("BACK");
		Dialog exit = (Dialog) field(front(), "Exit_dialog");
		assertTrue(exit.isShowing());
		// The play button closes the exit dialog and opens the menu.
		exit.findViewById(R.id.player_exist_play_bt).performClick();
		run(100);
		assertFalse(exit.isShowing());
		assertTrue(((PopupWindow) field(front(), "menuContrl")).isShowing());

		press("BACK");
		press("BACK");
		// With an apk address, clicking the picture downloads the file and sends out an install
		// intent for the downloaded file.
		exit.findViewById(R.id.player_exist_bg).performClick();
		until(() -> !outside.isEmpty());
		Intent install = outside.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(3000, new File(install.getData().getPath()).length());

		// A page address instead sends out a view intent for that address and closes the dialog.
		MyApp.ExitPicUrl = "http://www.site.example/ad.html";
		exit.findViewById(R.id.player_exist_bg).performClick();
		run(100);
		assertEquals(Intent.ACTION_VIEW, outside.get(1).getAction());
		assertEquals(MyApp.ExitPicUrl, outside.get(1).getDataString());
		assertFalse(exit.isShowing());
	}

	/**
	 * Returns the dialog's shadow typed as ShadowAlertDialog, so that getTitle can be called on
	 * it.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
		return org.robolectric.Shadows.shadowOf(d);
	}
}
