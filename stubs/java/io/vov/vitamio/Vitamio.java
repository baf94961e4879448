// Stand-in for the Vitamio soft-decoder library: the native decoder can't be had here. It keeps
// the library folder of the app and reports the decoder ready once libarm.so has been put there.
package io.vov.vitamio;

import android.content.Context;

import java.io.File;

public class Vitamio {

	public static String getLibraryPath(Context context) {
		return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath() + "/";
	}

	public static boolean initialize(Context context) {
		return new File(getLibraryPath(context), "libarm.so").exists();
	}
}
