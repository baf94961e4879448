/*
 * Loads a native library from the app's files directory at class initialization and exposes
 * GetKey.
 */
package hdp.plugin;

import android.content.Context;

import hdp.http.MyApp;

public class EncodeKey {


    static {
        System.load(MyApp.getContext().getFilesDir().getAbsolutePath() + "/" + "liburlKey_new_enc.so");
    }

    public static native String GetKey(String keyurl, Context mcox);
}
