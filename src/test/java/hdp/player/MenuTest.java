/*
 * Drives the player's pop-up menu once the app is playing, with the menu already open at the start
 * of each test. A test gives focus to a row and sends it a key, or clicks it, then checks three
 * things: the row's text, the value stored in MyApp, and the screen. The helpers find the menu's
 * views through the player's menuContrl popup, so they only work while that popup exists. The last
 * test opens the screen behind each menu entry, comes back to the player each time, and then
 * clears all data and expects a fresh start.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import hdp.AppHarness;
import hdp.http.MyApp;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class MenuTest extends AppHarness {

	@Before
	public void setUp() throws Exception {
		// Each test gets a new temporary directory, so files written by one test never reach the
		// next.
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		launch();
		// The menu is opened only after a source is playing.
		until(() -> playing() != null);
		press("MENU");
	}

	private View menu(int id) throws Exception {
		// Reads the player's menuContrl field by name and looks up the row inside its content
		// view; the cast fails if that field holds anything other than a PopupWindow.
		return ((PopupWindow) field(front(), "menuContrl")).getContentView().findViewById(id);
	}

	/** The row takes the focus, as the D-pad gives it, then gets the key. */
	private void key(int row, String key) throws Exception {
		menu(row).requestFocus();
		press(key);
	}

	private String text(int id) throws Exception {
		return ((TextView) menu(id)).getText().toString();
	}

	@Test
	public void rowsChangeStoreAndShowTheirSettings() throws Exception {
		key(R.id.player_menu_advol, "DPAD_RIGHT");
		menu(R.id.player_menu_turn_left).performClick();
		key(R.id.player_menu_sclar, "DPAD_LEFT");
		menu(R.id.player_menu_tvstart_right).performClick();
		// Expected after the four actions: volume keys on, reversed channel order, original scale,
		// and auto start on.
		assertEquals("调节音量 反向 原始比例 开启", text(R.id.player_menu_vol_tv) + " " + text(R.id.player_menu_turn_tv) + " "
				+ text(R.id.player_menu_sclar_tv) + " " + text(R.id.player_menu_tvstart_tv));
		assertTrue(MyApp.getVolSet() && MyApp.getTurn() && MyApp.getAutoLive());
		assertEquals("yuanshi", MyApp.getTvScale());
		// The scale tip is shown as a line ending in "] 原始比例".
		assertTrue(screen(), screen().contains("] 原始比例")); // the player's own scale tip

		// list size: stored; the key changes the size only (no decoder switch, the same player plays on)
		Object player = front();
		key(R.id.player_menu_tvsize, "DPAD_RIGHT");
		assertEquals("large", MyApp.getTvSize());
		assertEquals("大", text(R.id.player_menu_tvsize_tv));
		run(500);
		// The player object must be the same after 500 ms, so the size change neither restarts the
		// activity nor stops playback.
		assertTrue(front() == player && playing() != null);
		press("MENU");
		press("MENU"); // the menu opened again takes the size
		TextView size = (TextView) menu(R.id.player_menu_tvsize_tv);
		assertEquals("大", text(R.id.player_menu_tvsize_tv));
		// 24 is the size in sp: the pixel size divided by scaledDensity, for example 36 px at a
		// density of 1.5 gives 24.
		assertEquals(24, Math.round(size.getTextSize() / size.getResources().getDisplayMetrics().scaledDensity));

		// decoding: HARD -> AUTO, which needs the soft decoder library, so it offers the download
		key(R.id.player_menu_jiema, "DPAD_LEFT");
		assertEquals("智能", text(R.id.player_menu_jiema_tv));
		assertEquals("AUTO", MyApp.getJiemaType());
		assertTrue(screen().contains("没有软解插件，现在下载吗？"));
	}

	@Test
	public void aSoftLibraryThatCantBeHadSaysSo() throws Exception {
		key(R.id.player_menu_jiema, "DPAD_LEFT"); // offers the download; the server has no library
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed download, no dialog with the title 提示 may be left on screen.
		assertFalse(screen(), screen().contains("提示"));
	}

	@Test
	public void entriesOpenTheirScreensAndClearDataStartsAfresh() throws Exception {
		// The two arrays run in parallel: clicking entries[i] must open screens[i].
		int[] entries = { R.id.player_set, R.id.player_timeout, R.id.menu_tui_app };
		Class<?>[] screens = { ManChannel.class, TimeActivity.class, AppActivity.class };
		for (int i = 0; i < entries.length; i++) {
			// The first entry uses the menu that setUp opened; after BACK the menu has to be
			// opened again.
			if (i > 0) {
				press("MENU");
			}
			menu(entries[i]).performClick();
			Class<?> screen = screens[i];
			until(() -> screen.isInstance(front()));
			press("BACK");
			until(() -> front() instanceof LivePlayer);
		}

		// A size other than the default, so the test can see the clear reset it to "middle".
		MyApp.setTvSize("large");
		// An extra file in the files directory, which the clear must delete.
		File kept = new File(front().getFilesDir(), "exitpic.jpg");
		kept.createNewFile();
		press("MENU");
		menu(R.id.menu_clear).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(screen().contains("清除所有数据并重新启动，确定吗？"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the click only; StartActivity is not started yet
		assertNull(MyApp.dataHelper.getChannelListByTid("1"));
		assertFalse(kept.exists());
		assertEquals("middle", MyApp.getTvSize());
		assertTrue(MyApp.getIsfirst());
		// The restart is read from the queue of started activities, so this check runs before
		// StartActivity itself does.
		assertEquals(StartActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		// After the fresh start, the first channel plays again on its first source.
		until(() -> src(1, "a").equals(playing()));
	}
}
