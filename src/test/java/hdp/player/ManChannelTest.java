/*
 * Tests channel management (ManChannel) and importing through FileList. setUp serves the default
 * data, with the types 新闻 and 体育 and three channels, then launches and waits for playback. open()
 * goes from MENU to the management screen. DPAD_LEFT and DPAD_RIGHT step through the types and
 * rows toggle a channel. shown() cuts the management window's line out of screen(), and assertions
 * compare it with MyApp.dataHelper's lists, which the player reads. Dialogs are answered through
 * answer() and files are picked through files().
 */
package hdp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import hdp.AppHarness;
import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

/** Channel management (ManChannel) and its import screen (FileList). */
public class ManChannelTest extends AppHarness {

	@Before
	public void setUp() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		launch();
		until(() -> playing() != null);
	}

	/** MENU, 频道管理; the type name has the focus, as the D-pad gives it. */
	private void open() throws Exception {
		press("MENU");
		((PopupWindow) field(front(), "menuContrl")).getContentView().findViewById(R.id.player_set).performClick();
		until(() -> front() instanceof ManChannel);
		front().findViewById(R.id.man_name_btn).requestFocus();
	}

	/** What the management screen shows. */
	private String shown() {
		String s = screen();
		// lastIndexOf takes the latest ManChannel line, which matters after a relaunch. 12 is the
		// length of "ManChannel] ".
		return s.substring(s.lastIndexOf("ManChannel] ") + 12, s.indexOf('\n', s.lastIndexOf("ManChannel] ")));
	}

	private void row(int i) throws Exception {
		ListView list = (ListView) front().findViewById(R.id.Man_listView);
		list.performItemClick(list.getChildAt(i), i, i);
		run(50);
	}

	/** The names FileList lists, sorted; picks the one named, if given. */
	private String files(String pick) throws Exception {
		ListView list = (ListView) front().findViewById(R.id.filelistview);
		TreeSet<String> names = new TreeSet<>();
		// Returns null once the named file is clicked. Otherwise it returns the sorted names, so
		// assertions do not depend on the list's order.
		for (int i = 0; i < list.getCount(); i++) {
			String name = (String) ((Map<?, ?>) list.getItemAtPosition(i)).get("filenames");
			names.add(name);
			if (name.equals(pick)) {
				list.performItemClick(list.getChildAt(i), i, i);
				run(50);
				return null;
			}
		}
		return names.toString();
	}

	private void click(int id) throws Exception {
		front().findViewById(id).performClick();
		run(50);
	}

	private void answer(String text) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A null text only confirms. Otherwise the text goes into the EditText that is the
		// dialog's custom view.
		if (text != null) {
			((EditText) shadowOf(d).getView()).setText(text);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
	}

	@Test
	public void typesStepAndChannelsHideAndShow() throws Exception {
		open();
		// The screen opens on 自定义02, and each DPAD_LEFT steps back one type.
		assertEquals("自定义02 | 节目数:0 | 已隐藏:0 | 导入节目", shown());
		press("DPAD_LEFT");
		assertEquals("自定义01 | 节目数:0 | 已隐藏:0 | 导入节目", shown());
		press("DPAD_LEFT"); // passes 即时频道 and the empty 我的收藏
		assertEquals("体育 | 节目数:1 | 已隐藏:0 | 体育台 | 全部隐藏", shown());
		press("DPAD_LEFT");
		assertEquals("新闻 | 节目数:2 | 已隐藏:0 | 新闻一台 | 新闻二台 | 全部隐藏", shown());

		row(1);
		// A hidden channel stays listed and counts in 已隐藏. 全部显示 appears once any channel of the
		// type is hidden.
		assertEquals("新闻 | 节目数:2 | 已隐藏:1 | 新闻一台 | 新闻二台 | 全部隐藏 | 全部显示", shown());
		assertEquals(1, MyApp.dataHelper.getChannelListByTid("1").size()); // gone from the player's list
		click(R.id.man_btn_typehide);
		until(() -> shown().equals("新闻 | 节目数:2 | 已隐藏:2 | 新闻一台 | 新闻二台 | 全部显示"));
		// With every channel of the type hidden, the lookup gives null, not an empty list.
		assertNull(MyApp.dataHelper.getChannelListByTid("1"));
		click(R.id.man_btn_typeshow);
		until(() -> shown().equals("新闻 | 节目数:2 | 已隐藏:0 | 新闻一台 | 新闻二台 | 全部隐藏"));
		assertEquals(2, MyApp.dataHelper.getChannelListByTid("1").size());
	}

	@Test
	public void recentEntriesGoOneByOneAndTheListHidesOrShows() throws Exception {
		// Switching to channel 2 puts two entries in 最近观看, the newest first.
		press("DPAD_UP");
		until(() -> src(2, "a").equals(playing()));
		open();
		press("DPAD_RIGHT"); // after the last type comes the first again
		assertEquals("最近观看 | 新闻二台 | 新闻一台 | 隐藏最近观看", shown());
		// Clicking row 0 removes the newest entry, 新闻二台.
		row(0);
		assertEquals("最近观看 | 新闻一台 | 隐藏最近观看", shown());
		click(R.id.man_btn_hs);
		assertEquals("最近观看 | 已隐藏，再按显示", shown());
		// A hidden recent list is gone from the player's lookup as well.
		assertNull(MyApp.dataHelper.getChannelListByTid("last"));
		click(R.id.man_btn_hs);
		assertEquals("最近观看 | 新闻一台 | 已显示，再按隐藏", shown());
		assertEquals("新闻一台", MyApp.dataHelper.getChannelListByTid("last").get(0).vname);
	}

	@Test
	public void recentListShownAgainAfterLeavingItAndItsLastEntryGoes() throws Exception {
		open();
		press("DPAD_RIGHT");
		click(R.id.man_btn_hs);
		press("DPAD_LEFT");
		// The button text depends on the list's state, not only on the last press made on this
		// screen.
		press("DPAD_RIGHT"); // back on 最近观看, which is hidden now
		click(R.id.man_btn_hs);
		assertEquals("最近观看 | 新闻一台 | 已显示，再按隐藏", shown());
		// Removing the last entry leaves the list empty but still marked shown. Two more presses
		// return it to that state.
		row(0); // the only entry goes
		assertEquals("最近观看 | 已显示，再按隐藏", shown());
		click(R.id.man_btn_hs);
		click(R.id.man_btn_hs);
		assertEquals("最近观看 | 已显示，再按隐藏", shown());
	}

	@Test
	public void showAllGoesOnWhenTheTypeChangesToAnEmptyOne() throws Exception {
		// 300 hidden channels of type 2 plus 体育台 give 301 with 300 hidden. The large count keeps
		// show-all busy long enough for the type change at 815 to land during it.
		ArrayList<LiveChannelInfo> many = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			LiveChannelInfo c = new LiveChannelInfo();
			c.vid = c.num = 100 + i;
			c.vname = "台" + i;
			c.liveSources = new String[] { src(100 + i, "a") };
			c.tid = new String[] { "2" };
			many.add(c);
			MyApp.dataHelper.updateChannelHide("2", c.vname, true);
		}
		MyApp.dataHelper.insertChannels(many);
		open();
		press("DPAD_LEFT");
		press("DPAD_LEFT");
		assertTrue(shown(), shown().startsWith("体育 | 节目数:301 | 已隐藏:300 | "));
		front().findViewById(R.id.man_btn_typeshow).performClick();
		front().findViewById(R.id.mantype_right).performClick(); // while it runs: the empty 自定义01
		// Show-all must finish for type 2 even though the screen has moved on to another type.
		until(() -> MyApp.dataHelper.getChannelListByTid("2").size() == 301);
		assertEquals("自定义01 | 节目数:0 | 已隐藏:0 | 导入节目", shown());
	}

	@Test
	public void customGroupPasswordHidesItsListUntilEntered() throws Exception {
		LiveChannelInfo mine = new LiveChannelInfo();
		mine.vid = mine.num = 30001;
		mine.vname = "我的台";
		mine.liveSources = new String[] { src(9, "a") };
		mine.tid = new String[] { "custom02" };
		MyApp.dataHelper.insertChannels(new ArrayList<>(Arrays.asList(mine)));
		open();
		assertEquals("自定义02 | 节目数:1 | 已隐藏:0 | 我的台 | 全部隐藏 | 导入节目 | 设置密码", shown());
		click(R.id.man_btn_custom);
		// Setting the password 88 turns the button into 重设密码.
		answer("88");
		assertEquals("自定义02 | 节目数:1 | 已隐藏:0 | 我的台 | 全部隐藏 | 导入节目 | 重设密码", shown());

		press("BACK");
		launch(); // the next start
		until(() -> front() instanceof LivePlayer && playing() != null);
		// After a new launch, the protected group is missing from the player's lookup until its
		// password is entered.
		assertNull(MyApp.dataHelper.getChannelListByTid("custom02"));
		open();
		assertEquals("自定义02 | 节目数:0 | 已隐藏:0 | 导入节目 | 输入密码", shown());
		click(R.id.man_btn_custom);
		// The wrong password, 11, leaves the list locked.
		answer("11");
		assertEquals("自定义02 | 节目数:0 | 已隐藏:0 | 导入节目 | 输入密码", shown());
		click(R.id.man_btn_custom);
		answer("88");
		assertEquals("自定义02 | 节目数:1 | 已隐藏:0 | 我的台 | 全部隐藏 | 导入节目 | 重设密码", shown());
		assertEquals(1, MyApp.dataHelper.getChannelListByTid("custom02").size());
	}

	@Test
	public void importReadsTheChosenFileIntoTheGroupShown() throws Exception {
		File dir = Files.createTempDirectory("mnt").toFile();
		new File(dir, "card").mkdir();
		// Each line is a name and its sources, with ';' between sources. 甲台 comes twice, and the
		// test expects its two lines merged into one channel.
		Files.write(new File(dir, "card/mytv.tv").toPath(), ("甲台," + src(7, "a") + "\n乙台," + src(8, "a") + ";" + src(8, "b")
				+ "\n甲台," + src(7, "b") + "\n").getBytes("UTF-8"));
		new File(dir, "empty.txt").createNewFile();
		new File(dir, "photo.jpg").createNewFile();
		open();
		click(R.id.man_btn_daoru);
		until(() -> front() instanceof FileList);
		((FileList) front()).init(dir); // the test's folder stands for /mnt
		run(50);
		// photo.jpg is not listed, while the folder and the .txt file are.
		assertEquals("[card, empty.txt]", files(null));
		files("empty.txt");
		answer(null);
		// An empty file is refused with a toast, and FileList stays in front.
		assertEquals("导入失败，文件中没有节目", ShadowToast.getTextOfLatestToast());
		assertTrue(front() instanceof FileList);
		files("card");
		assertEquals("[mytv.tv]", files(null));
		files("mytv.tv");
		answer(null);
		until(() -> front() instanceof ManChannel);
		assertEquals("导入成功，共2个节目", ShadowToast.getTextOfLatestToast());
		assertEquals("自定义02 | 节目数:2 | 已隐藏:0 | 甲台 | 乙台 | 全部隐藏 | 导入节目 | 设置密码", shown());
		ArrayList<LiveChannelInfo> got = MyApp.dataHelper.getChannelListByTid("custom02");
		// The merged channel keeps its sources in file order: 7a from the first line and 7b from
		// the third.
		assertEquals(Arrays.asList(src(7, "a"), src(7, "b")), Arrays.asList(got.get(0).liveSources));
		assertEquals(Arrays.asList(src(8, "a"), src(8, "b")), Arrays.asList(got.get(1).liveSources));
	}
}
