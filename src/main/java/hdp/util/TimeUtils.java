/*
 * Supplies time strings and package-signature data. getDate and getTimeLocal format the current
 * clock in the Asia/Shanghai zone. getTimeStamp runs a blocking fetch of a remote time endpoint on
 * a helper thread, which shares three static fields with it, and falls back to getTimeLocal when
 * no positive value arrives. getTime does its own inline fetch, adds ten minutes and trims the
 * leading digits. The signature methods read the first signature of one fixed installed package,
 * either as its raw character form or as the serial number of its X.509 certificate.
 */
package hdp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import hdp.http.HttpClientHelper;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**************************************************
 *获取时间戳的相关处理类
 **************************************************/
public class TimeUtils {
	public static String TAG = HdpLog.getTag("-TimeUtils-");
	/**
	 * 获取当前时间
	 * */
	public static String getDate(int sType) {
		// The default covers any sType other than 1 to 5, including 0 and negative values.
		String Format = "yyyy/MM/dd HH:mm:ss";
		if (sType == 1) {
			Format = "HH:mm";
		} else if (sType == 2) {
			Format = "yyyyMMdd";
		} else if (sType == 3) {
			Format = "yyyy-MM-dd";
		} else if (sType == 4) {
			Format = "yyyy/MM/dd";
		} else if (sType == 5) {
			Format = "yyyy-MM-dd HH:mm";
		}
		// Stays empty if formatting throws, so callers get "" rather than an exception.
		String s = "";
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(Format);
			TimeZone timeZoneChina =TimeZone.getTimeZone("Asia/Shanghai");
			sDateFormat.setTimeZone(timeZoneChina);
			s = sDateFormat.format(new Date());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * These are shared by every call and the fetch thread. time is reset at each call, so only this
	 * call's fetch can set it.
	 */
	static long time=0;
	static boolean isRunGet=false;
	static int timeRecord=1;//记录时间 当获取时间 为45时认为没法获取到乐视时间戳 走本地获取的时间

	/**
	 * 获取当前时间戳 优先使用乐视服务器返回的时间戳 获取不到时使用本地时间
	 * */
	public static synchronized String getTimeStamp() {
		String st="";
		try {
			// The method is synchronized on the class, so a second caller cannot reset these
			// fields while a fetch thread from an earlier call is still writing them.
			time=0;
			timeRecord=1;
			isRunGet=true;
			Thread fetch = new Thread(new Runnable() {
				public void run() {
					String json = HttpClientHelper
							.sendGet("http://api.letv.com/time");
					try {
						JSONObject jsObject = new JSONObject(json);
						// Any failure here (empty response, bad JSON, missing key) leaves time at
						// 0, which sends the method to the local fallback below.
						time = jsObject.getLong("stime");
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						isRunGet=false;
						timeRecord=1;
					}
				}

			});
			fetch.start();
			// Blocks the caller until the fetch thread ends, so the value read below comes from
			// this call's request.
			fetch.join();
			// The fetch has finished (its request times out on its own), so this loop ends at once.
			while(isRunGet && timeRecord<45){
				timeRecord++;
			}
			HdpLog.v(TAG, "乐视时间:"+time);
			// A value below 1 means the fetch gave nothing usable. For example, time 0 returns
			// local epoch seconds instead.
			if (time < 1) {
				st = getTimeLocal();
			} else {
				st =String.valueOf(time);
			}
		} catch (Exception e) {
			st = getTimeLocal();
			HdpLog.v(TAG, "获取乐视时间出错---尝试读取本地时间:"+st);
		}
		return st;
	}

	// 获取当前时间
	public static String getTimeLocal() {
		String Format = "yyyy-MM-dd HH:mm:ss";
		String s = "mitevik.com";// 出现异常时返回包名
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(Format);
			TimeZone timeZoneChina =TimeZone.getTimeZone("Asia/Shanghai"); //北京标准时间-差8个小时
			sDateFormat.setTimeZone(timeZoneChina);
			String localTime = sDateFormat.format(new Date());// 将日历转换成时间
			HdpLog.v(TAG,"读取本地时间："+localTime);
			// Parsing the text just formatted in the same zone yields the current instant
			// truncated to whole seconds, and dividing getTime by 1000 turns it into epoch
			// seconds.
			Date date = sDateFormat.parse(localTime);
			s = date.getTime() / 1000 + "";
		} catch (Exception e) {
		}
		return s;
	}
	
	// 获取乐视时间加10分钟秒数
	public static String getTime() {
		long time = 0;
		try {
			String json = HttpClientHelper.sendGet("http://api.letv.com/time");
			JSONObject jsObject = new JSONObject(json);
			time = jsObject.getLong("stime");
		} catch (Exception e) {
			HdpLog.e("error",e.getMessage());
			// Milliseconds divided by 1000 give whole seconds, so the ten-minute offset below is
			// added in seconds here.
			time = System.currentTimeMillis() / 1000; // 获取不到时使用本地时间
		} 
		time += 600;// 加上10分钟秒数
		String timeText = time + "";
		// Drops the first two characters. For example, 123456 plus 600 gives "124056", which is
		// returned as "4056". Texts of three characters or fewer are returned whole.
		if(timeText.length()>3){
			timeText = timeText.substring(2);
		}
		return timeText;
	}
	public static String getSign(Context context) {
		PackageManager pm = context.getPackageManager();
		// Scans every installed package with its signatures. The first match on the fixed name
		// wins, and only its first signature is read.
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {  
			PackageInfo packageinfo = iter.next();  
			String packageName = packageinfo.packageName;  
			if (packageName.equals("mitevik.com")) {
				Signature[] ss = packageinfo.signatures;
				String SignNum = ss[0].toCharsString();
				HdpLog.v(TAG,SignNum);
				return SignNum;
			}
		}  
		// Reached only when no installed package has the fixed name.
		return null;
	}
	
	public static void checkSingEqualInfo(Context ctx) {
		PackageInfo pi;
		try {
			pi = ctx.getPackageManager().getPackageInfo("mitevik.com", PackageManager.GET_SIGNATURES);
			Signature[] sigantures = pi.signatures;
			Signature sig = sigantures[0];
			parseSignature(sig.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void parseSignature(byte[] signature) {
		try {
			// Parse errors are printed and not rethrown, so callers see no failure.
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if (e != null){
				e.printStackTrace();
			}
		}
	}
	
	public static String getSignNum(Context ctx) {
		String signNumber="";
		try { 
			PackageInfo pi = ctx.getPackageManager().getPackageInfo("mitevik.com", PackageManager.GET_SIGNATURES);
			Signature[] sigantures = pi.signatures;
			Signature sig = sigantures[0];
			byte[] signature = sig.toByteArray();
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature));
			// 得到证书序列号
			signNumber = cert.getSerialNumber().toString(); 
        } catch (CertificateException e) {
        	e.printStackTrace();
        } 
		catch (Exception e) {
	         if (e != null){
	             e.printStackTrace();
	         } 
		}
		// Stays "" if the package is missing, has no signature, or its certificate fails to parse.
		return signNumber;
	}
}
