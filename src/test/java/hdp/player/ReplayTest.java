/*
 * Tests the replay screen HuiboList, which opens on a long press in the player. The dates come
 * from the page for the channel's replay key, the programmes of the first date from that page's
 * preurl plus the date id, and a programme's sources from the next preurl plus the programme id.
 * Choosing a programme plays its first source back in LivePlayer as a replay. An empty date list
 * and a key with nothing served both leave HuiboList open with the failure toast.
 */
package hdp.player;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import hdp.AppHarness;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Replay (HuiboList), reached by a long press in the player on a channel with a replay key. */
public class ReplayTest extends AppHarness {

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		launch();
		// Each test starts with channel 1 playing on its first source.
		until(() -> src(1, "a").equals(playing()));
	}

	private void longPress() throws Exception {
		long t = SystemClock.uptimeMillis();
		// Only a DOWN event is sent; holding it for 1000 ms counts as the long press.
		front().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		advance(1000);
		until(() -> front() instanceof HuiboList);
	}

	@Test
	public void theChosenProgrammeOfTheFirstDateIsPlayedAsReplay() throws Exception {
		put("live.tvback-host.example/tvback.php?key=xw1", "{\"list\":[{\"id\":\"d1\",\"label\":\"今天\"},{\"id\":\"d2\",\"label\":\"昨天\"}],"
				+ "\"preurl\":\"" + HOST + "/hb/day?d=\"}");
		// The label 片头 has no start time and must not appear in the list shown, so position 1 is
		// the 19:00 programme.
		put("127.0.0.1/hb/day?d=d1", "{\"list\":[{\"id\":\"p0\",\"label\":\"片头\"},{\"id\":\"p1\",\"label\":\"07:00 早间新闻\"},"
				+ "{\"id\":\"p2\",\"label\":\"19:00 新闻联播\"}],\"preurl\":\"" + HOST + "/hb/src?p=\"}");
		put("127.0.0.1/hb/src?p=p1", "[\"" + HOST + "/hb/p1.m3u8\"]");
		put("127.0.0.1/hb/src?p=p2", "[\"" + HOST + "/hb/p2a.m3u8\",\"" + HOST + "/hb/p2b.m3u8\"]");
		longPress();
		until(() -> screen().contains("HuiboList] 新闻一台-今天 | 今天 | 昨天 | 07:00 早间新闻 | 19:00 新闻联播\n"));

		ListView programmes = (ListView) front().findViewById(R.id.back_jiemu);
		programmes.performItemClick(programmes.getChildAt(1), 1, 1);
		until(() -> (HOST + "/hb/p2a.m3u8").equals(playing()));
		assertTrue(front() instanceof LivePlayer);
		assertTrue(screen(), screen().contains("LivePlayer] 回看\n"));
		// The programme has two sources, and the first one is playing.
		assertTrue(screen(), screen().contains("| 线路:1/2 |"));
		assertTrue(screen(), screen().contains("| 今天-19:00 新闻联播 |"));
	}

	@Test
	public void anEmptyDateListShowsTheToast() throws Exception {
		put("live.tvback-host.example/tvback.php?key=xw1", "{\"list\":[],\"preurl\":\"" + HOST + "/hb/day?d=\"}");
		longPress();
		until(() -> "获取回看节目失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(front() instanceof HuiboList);
	}

	@Test
	public void threeFailedRequestsShowTheToast() throws Exception {
		longPress(); // nothing is served for this replay key
		until(() -> "获取回看节目失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(front() instanceof HuiboList);
	}
}
