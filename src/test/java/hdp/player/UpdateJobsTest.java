/*
 * Tests what the start does with the update info. Three tests offer an update through offerUpdate:
 * a 5000-byte package is downloaded under a progress dialog, handed to the installer, and then the
 * app exits. A package missing from the server and a refused connection each give their own
 * message. The recommended-app tests follow that dialog's icon, wait, download, file mode and
 * install, or its cancel. The plugin test checks that a plugin is fetched again only when its time
 * changes.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sun.net.httpserver.HttpServer;

import hdp.AppHarness;
import hdp.http.MyApp;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Permission;

/** What the start does with the update info: the update itself, the recommended app, the plugins. */
public class UpdateJobsTest extends AppHarness {
	private static final String APK = "application/vnd.android.package-archive";

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
	}

	/**
	 * The info from update(2, "") has its package address HOST/apk/ replaced by apkurl, so the
	 * download can be pointed at a port where nothing listens.
	 */
	private void offerUpdate(String apkurl) throws Exception {
		put("203.0.113.53/mobile/update.txt", update(2, "").replace(HOST + "/apk/", apkurl));
		launch();
		until(() -> screen().contains("发现新版本"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
		put("127.0.0.1/apk/mitevik_2.apk", new byte[5000]);
		SecurityManager before = System.getSecurityManager();
		// Every permission check passes; only System.exit is turned into a SecurityException
		// carrying its status, so the exit surfaces in this test as an exception instead of ending
		// the JVM.
		System.setSecurityManager(new SecurityManager() { // the app ends itself once the install is asked for
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			offerUpdate(HOST + "/apk/");
			// The condition never holds, so only the exit's exception should leave this wait;
			// fail() is reached if until returns without it.
			until(() -> false);
			fail();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The progress dialog is the last dialog shown, and its progress above 90 shows it was
		// moved on as the 5000 bytes came in.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
		assertEquals("正在下载更新…", shadowOf(progress).getMessage().toString());
		assertTrue(progress.getProgress() > 90);
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
		assertEquals(5000, apk.length());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(APK, install.getType());
	}

	@Test
	public void missingPackageSaysSo() throws Exception {
		offerUpdate(HOST + "/apk/");
		until(() -> screen().contains("没有找到更新包"));
		// No update.apk is left in the files folder, whether or not one was begun.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk").exists());
	}

	@Test
	public void failedDownloadOffersRetryOrGoingOn() throws Exception {
		offerUpdate("http://127.0.0.1:1/apk/"); // nothing listens there
		until(() -> screen().contains("下载更新失败"));
		AlertDialog failed = dialog();
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 重新下载
		// The retry must put up a new failure dialog rather than leave the old one; only then does
		// 下次再说 let the start go on to channel 1.
		until(() -> dialog() != failed && screen().contains("下载更新失败"));
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 下次再说
		until(() -> src(1, "a").equals(playing()));
	}

	private void recommend(String downloadurl) throws Exception {
		put("203.0.113.53/mobile/update.txt", "{\"verCode\":1,\"verName\":\"1.0\",\"apkurl\":\"" + HOST + "/apk/\",\"channelpush\":2,"
				+ "\"recommendapp\":{\"name\":\"助手\",\"packagename\":\"example.helper\",\"icon\":\"" + HOST + "/app/h.png\","
				+ "\"description\":\"好用的助手\",\"downloadurl\":\"" + downloadurl + "\"}}");
		put("127.0.0.1/app/h.png", Files.readAllBytes(new File("stubs/data/127.0.0.1/app/tvhelper.png").toPath()));
		put("127.0.0.1/app/h.apk", new byte[3000]);
		launch();
		until(() -> screen().contains("好用的助手"));
	}

	@Test
	public void recommendedAppIsShownDownloadedAndInstalledBeforeTheStartGoesOn() throws Exception {
		recommend(HOST + "/app/h.apk");
		AlertDialog offer = dialog();
		assertTrue(screen(), screen().contains("助手"));
		ImageView icon = offer.findViewById(R.id.download_app_icon);
		until(() -> icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); // the icon from the server, not the stand-by picture
		run(1000);
		assertNull(playing()); // the start waits for the answer

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		until(() -> !outside.isEmpty());
		assertEquals(100, download.getProgress());
		// The first entry of outside is the install request: its data path is the download, named
		// from recommendapp's name as 助手.apk.
		File apk = new File(outside.get(0).getData().getPath());
		assertEquals("助手.apk", apk.getName());
		assertEquals(3000, apk.length());
		assertEquals(APK, outside.get(0).getType());

		comeBack(); // from the installer
		until(() -> src(1, "a").equals(playing()));
		// By the time channel 1 plays, the downloaded package has been deleted.
		assertFalse(apk.exists());
	}

	@Test
	public void cancellingRecommendedAppGoesOnStarting() throws Exception {
		recommend(HOST + "/app/h.apk");
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> src(1, "a").equals(playing()));
		assertTrue(outside.isEmpty());
	}

	@Test
	public void recommendedAppIsLeftReadableButNotWritableForOthers() throws Exception {
		recommend(HOST + "/app/h.apk");
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !outside.isEmpty());
		run(500); // the chmod runs on its own
		String mode = Files.getPosixFilePermissions(new File(outside.get(0).getData().getPath()).toPath()).toString();
		// The permission set's text holds the enum names, so OTHERS_READ must be in it and
		// OTHERS_WRITE must not.
		assertTrue(mode, mode.contains(PosixFilePermission.OTHERS_READ.name()) && !mode.contains(PosixFilePermission.OTHERS_WRITE.name()));
	}

	@Test
	public void recommendedAppSentWithoutALengthIsInstalledToo() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // 127.* is reached without the proxy
		s.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0); // chunked, no Content-Length
			ex.getResponseBody().write(new byte[3000]);
			ex.close();
		});
		s.start();
		try {
			// To get all 3000 bytes, the download has to read to the end of the stream rather than
			// to a stated length.
			recommend("http://127.0.0.1:" + s.getAddress().getPort() + "/h.apk");
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			until(() -> !outside.isEmpty());
			assertEquals(3000, new File(outside.get(0).getData().getPath()).length());
		} finally {
			s.stop(0);
		}
	}

	@Test
	public void backOnTheRecommendedAppGoesOnStarting() throws Exception {
		recommend(HOST + "/app/h.apk");
		press("BACK");
		until(() -> src(1, "a").equals(playing()));
		assertTrue(outside.isEmpty());
	}

	@Test
	public void pluginsAreDownloadedAndRecordedAndFetchedAgainOnlyWhenChanged() throws Exception {
		String plugins = ",\"plugins\":[{\"name\":\"parse\",\"url\":\"" + HOST + "/plugin/parse.jar\",\"time\":\"t1\"},"
				+ "{\"name\":\"codec\",\"url\":\"" + HOST + "/plugin/codec.so\",\"time\":\"%s\"}]";
		// First start: both plugins carry time t1, so both are fetched and recorded with their
		// time and address.
		put("203.0.113.53/mobile/update.txt", update(1, String.format(plugins, "t1")));
		put("127.0.0.1/plugin/parse.jar", "jar 1");
		put("127.0.0.1/plugin/codec.so", "so 1");
		launch();
		until(() -> src(1, "a").equals(playing()));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertEquals("jar 1", read(new File(files, "parse.jar")));
		assertEquals("so 1", read(new File(files, "codec.so")));
		assertEquals("t1", MyApp.dataHelper.getPlugin("parse").time);
		assertEquals(HOST + "/plugin/codec.so", MyApp.dataHelper.getPlugin("codec").url);

		// Second start: only codec's time changes while both files change on the server, so only
		// codec should be fetched again.
		put("203.0.113.53/mobile/update.txt", update(1, String.format(plugins, "t2")));
		put("127.0.0.1/plugin/parse.jar", "jar 2");
		put("127.0.0.1/plugin/codec.so", "so 2");
		Activity later = launch();
		// later is the activity just launched; waiting for the front to leave it keeps the first
		// run's player from passing the play check.
		until(() -> front() != later && src(1, "a").equals(playing()));
		assertEquals("jar 1", read(new File(files, "parse.jar"))); // same time, file there
		assertEquals("so 2", read(new File(files, "codec.so")));
		assertEquals("t2", MyApp.dataHelper.getPlugin("codec").time);
	}
}
