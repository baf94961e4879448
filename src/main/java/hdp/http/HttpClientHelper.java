/*
 * Static HTTP helpers. The GET wrapper delegates to MyApp.executeHttpGet and turns any failure
 * into null. The form POST URL-encodes name/value pairs as UTF-8, sends them with ten-second
 * timeouts and returns the response body decoded as UTF-8. Both calls block, so they belong off
 * the main thread.
 */
package hdp.http;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpClientHelper {

	// 返回内容，失败时返回 null
	public static String sendGet(String url) {
		try {
			return MyApp.executeHttpGet(url, true, false);
		} catch (Exception e) {
			return null;
		}
	}

	public static String postForNamevalue(String url, List<NameValuePair> pairs) throws IOException {
		// This overload does not follow redirects.
		return postForNamevalue(url, pairs, false);
	}

	public static String postForNamevalue(String url, List<NameValuePair> pairs, boolean followRedirects)
			throws IOException {
		StringBuilder body = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				// The separator goes before every pair except the first, so (a,1),(b,2) gives
				// a=1&b=2. A null list sends an empty body.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(followRedirects);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(body.toString().getBytes("UTF-8"));
		os.close();
		// Any status other than 200 throws an IOException carrying the URL and the code; with
		// followRedirects false this includes a 302.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(url + ": " + conn.getResponseCode());
		}
		// MyApp.read reads the whole stream and closes it.
		return new String(MyApp.read(conn.getInputStream()), "UTF-8");
	}
}
