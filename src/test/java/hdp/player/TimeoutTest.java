/*
 * Opens TimeActivity from the player's menu and moves both timeouts by button clicks and D-pad
 * presses. It then checks the values MyApp gives back, and times how long the player waits on a
 * dead source before switching line.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.PopupWindow;
import android.widget.TextView;

import hdp.AppHarness;
import hdp.http.MyApp;

import mitevik.com.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Timeouts (TimeActivity), reached from the menu; the player waits that long for a source. */
public class TimeoutTest extends AppHarness {

	private String shown() {
		return ((TextView) front().findViewById(R.id.timex_de_tv)).getText() + " " + ((TextView) front().findViewById(R.id.timex_p_tv)).getText();
	}

	@Test
	public void valuesStepByFiveWithinTheirLimitsAndThePlayerWaitsThatLong() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		dead.add(src(2, "a"));
		launch();
		until(() -> playing() != null);
		press("MENU");
		((PopupWindow) field(front(), "menuContrl")).getContentView().findViewById(R.id.player_timeout).performClick();
		until(() -> front() instanceof TimeActivity);
		assertEquals("15秒 20秒", shown());

		// A click and two D-pad presses make three steps down from 15; three fives would reach 0,
		// so the 5 shown is this value's floor.
		front().findViewById(R.id.timex_de_left).performClick();
		front().findViewById(R.id.timex_de).requestFocus(); // as the D-pad gives it
		press("DPAD_LEFT");
		press("DPAD_LEFT");
		// Twenty steps of five would take 20 to 120; the value stops at 100, which it reaches
		// after sixteen.
		for (int i = 0; i < 20; i++) {
			front().findViewById(R.id.timex_p_right).performClick();
		}
		assertEquals("5秒 100秒", shown());
		assertEquals(5, MyApp.getTimeout(false));
		assertEquals(100, MyApp.getTimeout(true));
		front().findViewById(R.id.timex_p).requestFocus();
		press("DPAD_LEFT");
		assertEquals("5秒 95秒", shown());

		press("BACK");
		until(() -> front() instanceof LivePlayer);
		press("DPAD_UP"); // channel 2, whose first source never starts
		// With the first value at 5 seconds, 4800 ms is too early for the line-switch toast and
		// 5100 ms is past it.
		advance(4800);
		assertNotEquals("当前线路无法播放，切换到下一线路", ShadowToast.getTextOfLatestToast());
		advance(300);
		assertEquals("当前线路无法播放，切换到下一线路", ShadowToast.getTextOfLatestToast());
		until(() -> src(2, "b").equals(playing()));
	}
}
