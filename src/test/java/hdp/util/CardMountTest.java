/*
 * Writes mytv.txt into a temporary card folder, broadcasts that the card was mounted and reads
 * custom01 back. A second mount with the same file time changes nothing, and a later time replaces
 * the whole list.
 */
package hdp.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import hdp.AppHarness;
import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A mounted card's mytv.txt goes into 自定义01 (UsbReciver, registered for MEDIA_MOUNTED). */
public class CardMountTest extends AppHarness {

	private File card;

	private String mount(String text, long time) throws Exception {
		File tv = new File(card, "mytv.txt");
		Files.write(tv.toPath(), text.getBytes("UTF-8"));
		tv.setLastModified(time);
		broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
		List<String> got = new ArrayList<>();
		// The table is read straight after broadcast returns, so custom01 must already be written
		// by then.
		for (LiveChannelInfo c : MyApp.dataHelper.getChannelListByTid("custom01")) {
			got.add(c.num + " " + c.vname + " " + Arrays.asList(c.liveSources));
		}
		return got.toString();
	}

	@Test
	public void theCardsListFillsCustom01OncePerFileTime() throws Exception {
		serve(Files.createTempDirectory("data").toFile());
		defaultData();
		launch();
		until(() -> playing() != null);
		card = Files.createTempDirectory("card").toFile();
		String a = src(7, "a"), b = src(7, "b"), c = src(8, "a");
		// Lines are name,source; a repeated name adds its source to the first entry, and numbers
		// run from 20001 in order of first appearance.
		assertEquals("[20001 甲台 [" + a + ", " + b + "], 20002 乙台 [" + c + "]]",
				mount("甲台," + a + "\n乙台," + c + "\n甲台," + b + "\n", 1000000000000L));
		assertEquals("[20001 甲台 [" + a + ", " + b + "], 20002 乙台 [" + c + "]]", mount("丙台," + c + "\n", 1000000000000L));
		assertEquals("[20001 丙台 [" + c + "]]", mount("丙台," + c + "\n", 1000000060000L));
	}
}
