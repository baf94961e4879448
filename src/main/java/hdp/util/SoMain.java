/*
 * Loads a class from a jar file at runtime with DexClassLoader and forwards a few calls to one
 * instance of it through reflection. get creates one shared instance. It prefers hdp.jar in the
 * app files directory and otherwise copies hdp.jar from assets into the cache directory. Every
 * forwarding method first checks that the class and the instance were created, so a failed load
 * makes each call a no-op; getUrl then returns its input.
 */
package hdp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SoMain{
	private static SoMain instance = null;
	/**
	 * Instance of the loaded class, built with the Context. It stays null if loading failed.
	 */
	private Object target = null; 
	private Class<?> loadedClass = null;
	@SuppressLint("NewApi")
	public SoMain(Context ctx,String dexPath){
		if (loadedClass == null || target == null) {
			ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
			File dexOutputPath = ctx.getDir("dex", Context.MODE_PRIVATE);
			try {
				// Optimized output goes to the private "dex" app directory, and the system class
				// loader is the parent.
				DexClassLoader cLoader = new DexClassLoader(dexPath,
						dexOutputPath.getAbsolutePath(), null, localClassLoader);
				loadedClass = cLoader.loadClass("zalravo.hdpfans.tv.main");
				Constructor<?> cons = loadedClass
						.getConstructor(new Class[] { Context.class });
				target = cons.newInstance(ctx);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	public static SoMain get(Context ctx){
		if(instance==null){
			String soFile=jarOnline(ctx);
			// A jar in the files directory takes priority; the asset copy is used only when none
			// is found there.
			instance = new SoMain(ctx,TextUtils.isEmpty(soFile)?jarPath(ctx):jarOnline(ctx));
		}
			
		return instance;
	}
	
	public void prepareLoad(){
		try {
			if (loadedClass != null && target != null) {
				Method methodstart = loadedClass.getMethod("iniLetv");
				methodstart.invoke(target);
				HdpLog.d("SoMain", "--prepareLoad....ok.");
			}
		} catch (Exception ex) {
			HdpLog.d("SoMain", "--prepareLoad....fial.");
		}
	}
	
	/**
	 * Returns the files-directory jar path only if it is an existing regular file, and null
	 * otherwise.
	 */
	private static String jarOnline(Context ctx){
		try{
		    String dex=ctx.getFilesDir().getAbsolutePath()+"/hdp.jar";
			File f=new File(dex);
			if(f!=null&&f.isFile()&&f.exists()){
			   return dex;
			}
		}catch(Exception e){}
		return null;
	}
	
	private static String jarPath(Context ctx) {
		String dexname = "hdp.jar";
		// The asset is copied over the cache file on each call. If the copy fails, the path is
		// still returned and the later load fails inside the constructor.
		File dexFile = new File(ctx.getCacheDir(), dexname);
		try {
			InputStream fInputStream = ctx.getResources().getAssets()
					.open(dexname);
			FileOutputStream fOutputStream = null;
			try {
				dexFile.createNewFile();
				fOutputStream = new FileOutputStream(dexFile);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fInputStream.read(buffer)) != -1) {
					fOutputStream.write(buffer, 0, len);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					if (fOutputStream != null)
						fOutputStream.close();
					if (fInputStream != null)
						fInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return dexFile.getAbsolutePath();
	}
	
	/**
	 * Passes the source through the loaded "geturl" method. If the class is missing or the call
	 * throws, the original string is returned unchanged.
	 */
	public String getUrl(String src){
		try {
			if(loadedClass!=null&&target!=null){
				Method gomethod = loadedClass.getMethod("geturl",new Class[]{String.class});
				return (String) gomethod.invoke(target,new Object[]{src});
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return src;
	}
	
	public void stop(){
		try {
			if(loadedClass!=null&&target!=null){
				Method stomethod = loadedClass.getMethod("stop");
				stomethod.invoke(target);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike stop, a failure here is not just logged: any throwable from the reflective close ends
	 * the process with System.exit(0).
	 */
	public void close(){
		try {
			if(loadedClass!=null&&target!=null){
				Method closemethod = loadedClass.getMethod("close");
				closemethod.invoke(target);
			}
		} catch (Throwable ex) {
			System.exit(0);
		}
	}
}
