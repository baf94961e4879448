/*
 * Eagerly created singleton that keeps registered activities on a stack so that a single call can
 * finish all of them.
 */
package hdp.http;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class AppManager {
	private static AppManager instance = new AppManager();
	private Stack<Activity> activities = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// 结束所有记录的 Activity
	public void AppExit(Context context) {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				// Activities that are already finishing are skipped. The stack is then cleared, so
				// finished activities are no longer referenced.
				activity.finish();
			}
		}
		activities.clear();
	}
}
