/*
 * Tests the recommended-apps screen (AppActivity). Each test serves an app catalog on the
 * harness's server, launches the app, waits for playback, opens the menu's recommended-app entry
 * and waits for AppActivity to be in front. Helpers find a group's grid among the views, click its
 * cells, press buttons in the activity's popup, and register installed packages in Robolectric's
 * package manager. Assertions read the text lines from screen() and the intents the app sent to
 * other packages, which collect in outside in the order they were sent.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import hdp.AppHarness;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Recommended apps (AppActivity), reached from the menu. */
public class AppListTest extends AppHarness {

	@Before
	public void setUp() throws Exception {
		// A fresh temporary folder per test keeps files put by one test from being served in
		// another.
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		// The icon is copied from real image bytes so the loader can decode it. The apk is 5000
		// zero bytes, a size the download test checks again.
		put("127.0.0.1/app/a.png", Files.readAllBytes(Paths.get("stubs/data/127.0.0.1/app/tvhelper.png")));
		put("127.0.0.1/app/a.apk", new byte[5000]);
	}

	private void open(String apps) throws Exception {
		// With null no catalog is written, so the server has nothing at that address; the last
		// test relies on this to see the error text.
		if (apps != null) {
			put("down.tvportal.example/app_m.json", "{\"apps\":[" + apps + "]}");
		}
		launch();
		until(() -> playing() != null);
		press("MENU");
		((PopupWindow) field(front(), "menuContrl")).getContentView().findViewById(R.id.menu_tui_app).performClick();
		until(() -> front() instanceof AppActivity);
	}

	private static String app(String name, String pkg, String version) {
		return "{\"name\":\"" + name + "\",\"icon\":\"" + HOST + "/app/a.png\",\"description\":\"\",\"downloadurl\":\"" + HOST
				+ "/app/a.apk\",\"packagename\":\"" + pkg + "\",\"version\":\"" + version + "\"}";
	}

	/** The n-th group's grid. */
	private static GridView grid(View v, int[] n) {
		// n is a one-element array so the countdown is shared across the recursion, and views are
		// visited depth first. For group 1, the first grid turns 1 into 0 without matching, and
		// the second grid sees 0 and is returned.
		if (v instanceof GridView && n[0]-- == 0) {
			return (GridView) v;
		}
		GridView g = null;
		for (int i = 0; g == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			g = grid(((ViewGroup) v).getChildAt(i), n);
		}
		return g;
	}

	private GridView click(int group, int i) throws Exception {
		GridView g = grid(front().getWindow().getDecorView(), new int[] { group });
		// Position and id are both i. This assumes the i-th child is the i-th item, which holds
		// while the grid is not scrolled.
		g.performItemClick(g.getChildAt(i), i, i);
		return g;
	}

	private void popup(int button) throws Exception {
		((PopupWindow) field(front(), "window")).getContentView().findViewById(button).performClick();
		run(50);
	}

	/**
	 * Registers the package with its version name, plus a launcher activity pkg.Main so the app
	 * can find a launch intent; the open button is expected to start that component.
	 */
	private void install(String pkg, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void groupsShowTheirAppsWithIconsAndAClickDownloadsAndInstalls() throws Exception {
		open("{\"item\":\"影音\",\"itemapps\":[" + app("甲", "example.a", "1.2") + "]},{\"item\":\"工具\",\"itemapps\":["
				+ app("乙", "example.b", "2.0") + "]}");
		// The trailing newline anchors the end of AppActivity's window line, so no further text
		// may follow 乙.
		until(() -> screen().contains("AppActivity] 推荐应用 | 影音 | 甲 | 工具 | 乙\n"));
		ImageView icon = (ImageView) ((ViewGroup) click(1, 0).getChildAt(0)).getChildAt(0);
		// Right after the click, the item's name is replaced by download progress.
		assertTrue(screen().contains("| 工具 | 下载中:...\n"));
		until(() -> icon.getDrawable().getClass().getName().contains("RoundedBitmapDisplayer")); // loaded
		until(() -> !outside.isEmpty());
		assertEquals("application/vnd.android.package-archive", outside.get(0).getType());
		// The file handed to the installer must be the full 5000 bytes served at 466.
		assertEquals(5000, Files.size(Paths.get(outside.get(0).getData().getPath())));
		assertTrue(screen().contains("| 工具 | 乙\n"));
	}

	@Test
	public void anInstalledAppOffersOpenAndUninstallAndUpdateWhenOlder() throws Exception {
		// example.a has the same version, so only open and uninstall are expected. example.b has
		// 1.9 against 1.10, which needs a numeric comparison per part: 10 > 9, whereas comparing
		// the strings would rank 1.10 below 1.9.
		install("example.a", "1.2");
		install("example.b", "1.9");
		open("{\"item\":\"影音\",\"itemapps\":[" + app("甲", "example.a", "1.2") + "," + app("乙", "example.b", "1.10") + "]}");
		until(() -> screen().contains("| 甲 | 乙\n"));
		click(0, 0);
		run(50);
		assertTrue(screen(), screen().contains("] 打开 | 卸载\n"));
		popup(R.id.app_up_del);
		assertEquals("package:example.a", outside.get(0).getDataString());
		assertEquals(Intent.ACTION_DELETE, outside.get(0).getAction());

		click(0, 1);
		run(50);
		assertTrue(screen(), screen().contains("] 更新 | 打开 | 卸载\n"));
		popup(R.id.app_up_start);
		assertEquals(new ComponentName("example.b", "example.b.Main"), outside.get(1).getComponent());
		// The popup is opened again for the second choice on the same app.
		click(0, 1);
		popup(R.id.app_up_update);
		// The update's download ends in a third outside intent, the installer's.
		until(() -> outside.size() == 3);
		assertEquals("application/vnd.android.package-archive", outside.get(2).getType());
	}

	@Test
	public void anInstalledVersionWithASuffixIsComparedByItsNumbers() throws Exception {
		// Only the numbers count, so 1.2-beta reads as 1.2 < 1.3, and an update is expected.
		install("example.a", "1.2-beta");
		open("{\"item\":\"影音\",\"itemapps\":[" + app("甲", "example.a", "1.3") + "]}");
		until(() -> screen().contains("| 甲\n"));
		click(0, 0);
		run(50);
		assertTrue(screen(), screen().contains("] 更新 | 打开 | 卸载\n"));
	}

	@Test
	public void aListThatCantBeHadShowsTheErrorText() throws Exception {
		open(null);
		until(() -> screen().contains("AppActivity] 推荐应用 | 无法获取推荐应用，请检查网络\n"));
	}
}
