/*
 * Registry for the whole process that maps a name to a weakly held view, so registering a screen's
 * view does not keep that view alive. A second addView with the same name replaces the earlier
 * entry.
 */
package hdp.util;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 按名称记下每个界面的根视图。
 */
public class ViewHelper {
	private static ViewHelper mInstance = null;
	private final HashMap<String, WeakReference<View>> views = new HashMap<String, WeakReference<View>>();

	/**
	 * The context is ignored; the first call creates the single instance.
	 */
	public static synchronized ViewHelper get(Context context) {
		if (mInstance == null) {
			mInstance = new ViewHelper();
		}
		return mInstance;
	}

	public synchronized void addView(View view, String name) {
		views.put(name, new WeakReference<View>(view));
	}
}
