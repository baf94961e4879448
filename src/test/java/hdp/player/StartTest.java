package hdp.player;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import hdp.AppHarness;
import hdp.http.MyApp;
import hdp.javabean.LiveTypeInfo;

import mitevik.com.R;

import org.junit.Before;
import org.junit.Test;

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
}
