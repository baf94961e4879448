/*
 * Imports a channel list from a mytv.txt file whenever a broadcast arrives. It reads the file from
 * the broadcast's data path or, when there is none, from the external storage root. Rows with the
 * same name are merged into one channel, and the whole custom01 group in the channel store is
 * replaced. The file's modification time is then saved, so an unchanged file is not imported
 * again.
 */
package hdp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import hdp.http.MyApp;
import hdp.javabean.LiveChannelInfo;

import java.io.File;
import java.util.ArrayList;

public class UsbReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Uri mUri = intent.getData();
	      if (mUri == null){
	    	  mUri =  Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath());
	      }
		File usbUrl = new File(mUri.getPath()+"/mytv.txt");
		long time =usbUrl.lastModified();
		if(usbUrl.exists()&&time!=MyApp.getMytvtime()){
			ArrayList<String[]> list = MyApp.parseTxt(usbUrl);
			if(list!=null&&list.size()>0){
				ArrayList<LiveChannelInfo>infolist=new ArrayList<LiveChannelInfo>();
				for(int i=0;i<list.size();i++){
					String vname = list.get(i)[0];
					String liveSource=list.get(i)[1].replace(";", "#");
					//判断列表里面是否已经收录过同名频道
					boolean found=false;
					for(LiveChannelInfo info:infolist){
						if(vname.equals(info.vname)){
							// A repeated name keeps its first channel and appends the new source
							// to it, separated by "#".
							info.liveSources=new String[]{info.liveSources[0]+"#"+liveSource};
							found=true;
							break;
						}
					}
					if(!found){
						LiveChannelInfo channelInfo= new LiveChannelInfo();
						// Numbers come from the row index, so merged rows leave gaps. For example,
						// a duplicate at row 1 makes the next new channel, at row 2, get 20003.
						channelInfo.num=20001+i;
						channelInfo.vid=channelInfo.num;
						channelInfo.vname=vname;
						channelInfo.liveSources=new String[]{liveSource};
						channelInfo.tid=new String[]{"custom01"};
						channelInfo.epgid="custom01";
						infolist.add(channelInfo);
					}
				}
				// Deleting the whole custom01 group before inserting means rows removed from the
				// file disappear from the store.
				LiveDataHelper.getInstance(context).deleteChannels("custom01") ;
				LiveDataHelper.getInstance(context).insertChannels(infolist);
			}
			// Saved even when parsing yields no rows, so the same unchanged file is skipped next
			// time.
			MyApp.setMytvtime(time);
		}
	}
}
