/*
 * Each execute call starts a new plain thread that runs the parse callback. The result is then
 * posted to the post callback through a Handler on the main looper.
 */
package hdp.http;

import android.os.Handler;
import android.os.Looper;

// onParse 在后台线程执行，onPost 在主线程接收结果
public class HttpWorkTask<T> {
	private ParseCallBack<T> parse;
	private PostCallBack<T> post;

	public interface ParseCallBack<T> {
		T onParse();
	}

	public interface PostCallBack<T> {
		void onPost(T result);
	}

	public HttpWorkTask(ParseCallBack<T> parse, PostCallBack<T> post) {
		this.parse = parse;
		this.post = post;
	}

	public void execute() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// Failure should be reported through the return value: an exception thrown here
				// ends the thread before onPost is ever posted.
				final T result = parse.onParse();
				handler.post(new Runnable() {
					@Override
					public void run() {
						post.onPost(result);
					}
				});
			}
		}.start();
	}
}
