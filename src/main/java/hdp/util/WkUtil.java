/*
 * Streams an HTTP response body to a file, with a ten-second connect timeout and a twenty-second
 * read timeout.
 */
package hdp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WkUtil {

	/**
	 * 下载 url 到文件 file，失败时删除不完整的文件并抛出异常。
	 */
	public static void Download(String file, String url) throws IOException {
		File out = new File(file);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		InputStream is = null;
		FileOutputStream fos = null;
		// ok becomes true only after the whole body is written. While it stays false, the finally
		// block deletes the file after closing the streams and disconnecting, so a non-200 status
		// or a read error leaves no partial file behind.
		boolean ok = false;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(out);
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4 KB chunks until end of stream.
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			ok = true;
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
			if (!ok) {
				out.delete();
			}
		}
	}
}
