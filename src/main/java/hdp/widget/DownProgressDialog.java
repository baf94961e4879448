/*
 * Shows a horizontal progress dialog while a worker thread downloads one URL to a local file. show
 * starts the thread, which posts percentages and a completion message through the Handler; the
 * Handler then updates the bar and an optional listener. dismiss sets a volatile stop flag that
 * the read loop checks after every chunk.
 */
package hdp.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import hdp.util.HdpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownProgressDialog extends ProgressDialog{
	private String down_url; 
	private String local_path; 
	/**
	 * Written by the dialog and read by the download thread, hence volatile. show clears it, so a
	 * dialog shown again downloads anew.
	 */
	private volatile boolean StopDownload = false; 
	private final int SendProgess = 0x00000; 
	private final int DOWNLOAD_COMPLETED = 0x00001; 
	private int progess; 
	private boolean Isok = false; 
	Handler handler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
               switch (msg.what) { 
    		    case SendProgess: 
                   int percent = msg.arg1; 
                   setProgress(percent); 
                   if(downloadListening != null) 
                	   downloadListening.DownloadListening(percent);
                  break; 
    		    case DOWNLOAD_COMPLETED: 
    		    	if(downloadListening != null) 
    		    		downloadListening.DownloadListening(100);
                break; 
               } 
        } 
	}; 

	public DownProgressDialog(Context context, String down_url, String local_path) { 
		super(context); 
		this.down_url = down_url;
		this.local_path = local_path;
		init();
	}
	
	private void init(){
		setProgress(0);  
		setMax(100);  
		setIndeterminate(false); 
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
	}
	
	@Override
	public void show() {
		super.show();
		StopDownload=false;
		Isok=false;
		// Each show starts a new download thread from scratch.
		new Thread(runnable).start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		StopDownload();
	}
	
	/**
	* 取消下载 
	 */ 
    public void StopDownload() { 
    	StopDownload = true; 
    } 
    
	OnDownloadListening downloadListening = null;
    
    public interface OnDownloadListening{
    	public void DownloadListening(int p);
    }
    
    public void setOnDownloadListening(OnDownloadListening listening){
    	downloadListening=listening;
    }
    
    Runnable runnable=new Runnable() {
		@Override
		public void run() {
			File file = new File(local_path); 
			if (file.exists()) { 
			    // Any previous file is removed before connecting, so a failed or stopped download
			    // leaves at most a partial new file.
			    file.delete(); //删除旧文件
			}  
			URL myURL; 
			FileOutputStream fos = null; 
			InputStream is = null; 
			try { 
			    myURL = new URL(down_url); 
			    HttpURLConnection conn = (HttpURLConnection) myURL 
			     .openConnection(); 
			    is = conn.getInputStream(); 
			    int length = conn.getContentLength(); 
			    int count = 0; 
			    fos = new FileOutputStream(file); 
			    int numread=-1;
			    byte[] buf = new byte[1024]; 
			    // read runs before the flag check, so after a stop one more chunk may be read and
			    // discarded. A read of 0 or -1 also ends the loop.
			    while ((numread = is.read(buf)) > 0 && !StopDownload) { 
			     fos.write(buf, 0, numread); 
			     count += numread; 
			     // Percent of the reported length. For example, 512 of 2048 bytes gives 25; 0 while the length is unknown.
			     progess = length > 0 ? (int) (((float) count / length) * 100) : 0; 
			     Message msg = handler.obtainMessage(SendProgess); 
			     msg.arg1 = progess; 
			     handler.sendMessage(msg); 
			    } 
			    // A stopped download sends no completion message and leaves the partial file in
			    // place.
			    if (!StopDownload) {
			    	handler.sendEmptyMessage(DOWNLOAD_COMPLETED); 
			    }
			} catch (Exception e) { 
				HdpLog.printException(e);
			    progess = -1; 
			    // Listeners get -1: the download failed.
			    handler.sendMessage(handler.obtainMessage(SendProgess, progess, 0)); 
			} finally { 
				// Both streams are closed on every path, and a close failure is only logged.
				try{
					if (fos != null)
						fos.close(); 
					if (is != null)
						is.close(); 
				}catch(Exception e){
					HdpLog.printException(e);
				}
			}
		}
	}; 
}
