/*
 * Tests the device-binding screen (Bangding) against replies the server gives under BIND: the
 * binding code keyed by uuid, the bound check, the bound user's channel list and the unbind
 * request. bind() launches the app, waits for playback and then starts Bangding directly over the
 * player. Assertions read screen text and the uid and user name that MyApp keeps.
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import hdp.AppHarness;
import hdp.http.MyApp;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Bind (Bangding). The menu keeps its row hidden, so the screen is started by its intent. */
public class BindTest extends AppHarness {
	private static final String BIND = "www.tvportal.example/mylive/";

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		// The uuid in the query is the value the first test expects from MyApp.GetUUID, so this
		// reply is the one Bangding gets.
		put(BIND + "bangding.php?uuid=020000000000&model=robolectric", "{\"code\":0,\"checkcode\":\"654321\"}");
	}

	/** The first start keeps the Wi-Fi MAC; Bangding uses it, without colons, as the uuid. */
	private void bind() throws Exception {
		launch();
		until(() -> playing() != null);
		start(new Intent(front(), Bangding.class));
	}

	@Test
	public void showsTheCodeAndCountsDown() throws Exception {
		bind();
		// Matching only "(29" lets any count from 299 to 290 pass, so the exact timing does not
		// matter.
		until(() -> screen().contains("绑定码: | 654321 | (29")); // counting down from 300 s
		assertEquals("020000000000", MyApp.GetUUID());
	}

	@Test
	public void aBoundDeviceShowsItsUserAndLoadsItsListThenUnbinds() throws Exception {
		put(BIND + "bangcheck.php?uuid=020000000000", "{\"code\":1,\"username\":\"小明\",\"uid\":\"77\"}");
		put(BIND + "json_m_v2.php?uid=77", "{\"live\":[]}");
		put(BIND + "jiebang.php?uuid=020000000000&code=654321", "{\"code\":1}");
		// The static flag is reset so the wait at 629 waits for this test's list and not for one
		// left over from an earlier test.
		LiveChannelList.NewType = false;
		bind();
		until(() -> LiveChannelList.NewType); // the user's list came
		assertTrue(screen(), screen().contains("Bangding] 账号绑定 | 绑定成功 | 绑定用户: | 小明 | 解除绑定 |"));
		assertEquals("77", MyApp.getgimiuid());

		// With the check reply removed, the device no longer reads as bound after unbinding, and
		// the new screen shows a code.
		new File(data, BIND + "bangcheck.php?uuid=020000000000").delete();
		// This instance is kept so the replacement Bangding can be told apart from it.
		Object bound = front();
		front().findViewById(R.id.jiechubangding).performClick();
		run(50);
		assertTrue(screen().contains("确定解除绑定吗？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> front() instanceof Bangding && front() != bound && screen().contains("绑定码: | 654321"));
		assertEquals("-1", MyApp.getgimiuid());
		assertEquals("-1", MyApp.getgimiuser());
	}

	@Test
	public void withoutUuidOrMacTheDeviceCantBeBound() throws Exception {
		// This test never launches the app, so nothing has stored the MAC and Bangding has no
		// identifier. The app is expected to refuse with a toast.
		start(new Intent(Intent.ACTION_MAIN).setClassName("mitevik.com", Bangding.class.getName()));
		assertEquals("无法获取设备标识，不能绑定", ShadowToast.getTextOfLatestToast());
	}
}
