/*
 * Tests the start: the launcher shows StartActivity with its version, and a first start ends in
 * LivePlayer playing channel 1's source a, with the type list and area stored. The database tests
 * leave a channels_info table of version 29 or 35 in hdptv.db, then run that same first-start test
 * over it.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import hdp.AppHarness;
import hdp.http.MyApp;
import hdp.javabean.LiveTypeInfo;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppHarness {

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
	}

	@Test
	public void launcherShowsSplashWithVersion() throws Exception {
		Activity a = launch();
		assertEquals(StartActivity.class, a.getClass());
		assertEquals("当前版本:1.0", ((TextView) a.findViewById(R.id.banben)).getText().toString());
	}

	@Test
	public void firstStartStoresListAndPlaysFirstChannel() throws Exception {
		launch();
		until(() -> front() instanceof LivePlayer);
		until(() -> src(1, "a").equals(playing()));
		List<String> types = new ArrayList<>();
		for (LiveTypeInfo t : MyApp.dataHelper.getTypeList()) {
			types.add(t.tname);
		}
		assertEquals("[最近观看, 新闻, 体育, 我的收藏, 即时频道, 自定义01, 自定义02]", types.toString());
		assertEquals("广东", MyApp.getLiveArea());
	}

	/** The device holds the database as that version made it, channels_info with or without hidemark. */
	private static void oldDatabase(int version, String hidemark) {
		File f = RuntimeEnvironment.getApplication().getDatabasePath("hdptv.db");
		f.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		// hidemark is pasted straight into the column list, so it is empty for version 29 and
		// carries its own leading comma for version 35.
		db.execSQL("CREATE TABLE channels_info(_id integer, num integer, cname text NOT NULL, tid text, sourcetext text, epgid text,"
				+ " huibo text, quality text, pinyin text, updatetime integer" + hidemark + ")");
		// This sets SQLite's user_version, which Android's SQLiteOpenHelper reads as the version
		// of the database it opens.
		db.setVersion(version);
		db.close();
	}

	@Test
	public void startUpgradesDatabaseOfVersion29() throws Exception {
		// oldDatabase runs after setUp and before the launch inside the reused test, so the table
		// is already there when the app first opens the database.
		oldDatabase(29, "");
		firstStartStoresListAndPlaysFirstChannel();
	}

	@Test
	public void startUpgradesDatabaseOfVersion35() throws Exception {
		oldDatabase(35, ", hidemark integer DEFAULT 0");
		firstStartStoresListAndPlaysFirstChannel();
	}
}
