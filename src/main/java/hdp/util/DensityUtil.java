/*
 * Returns the display's current pixel width and height from the context's resources.
 */
package hdp.util;

import android.content.Context;

public class DensityUtil {

	public static int ScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int ScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
