/*
 * On a boot-completed broadcast it reads the AutoLive setting and, only when it is on, launches
 * StartActivity with an AutoBoot extra set to true.
 */
package hdp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hdp.http.MyApp;
import hdp.player.StartActivity;

// 开机直播：设置打开时开机后启动 StartActivity
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && MyApp.getAutoLive()) {
			Intent start = new Intent(context, StartActivity.class);
			start.putExtra("AutoBoot", true);
			// A receiver's context has no activity task, so NEW_TASK is required to start an
			// activity from here.
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
