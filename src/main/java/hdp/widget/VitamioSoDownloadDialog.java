/*
 * Downloads a shared library file over HTTP into local_path + "libarm.so" on a worker thread
 * started by show(), showing progress in a custom dialog. The worker posts messages to a Handler,
 * which updates the dialog text and forwards a code to the OnProgressListener: 0-100 while
 * downloading, 1000 once Vitamio.initialize succeeds, and -1 on failure. A volatile stop flag, set
 * by dismiss() or StopDownload(), ends the worker after its next read. Every run of the worker
 * ends by closing its streams and deleting two other player libraries from the app files
 * directory.
 */
package hdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import mitevik.com.R;

import hdp.http.MyApp;
import hdp.util.HdpLog;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: VitamioSoDownloadDialog
 * @Description: 下载软解包so文件并显示进度的对话框
 * 
 */
public class VitamioSoDownloadDialog {
	private static String TAG = "VitamioSoDownloadDialog";

	private String local_path;
	private String down_url;
	private Dialog dialog;
	private CustomDialogBuilder dialogBuilder;
	private int progess;
	/**
	 * Volatile because the UI thread sets it while the worker thread polls it.
	 */
	private volatile boolean StopDownload = false;// 停止下载线程的标识
	private boolean Isok = false;// 是否下载完毕
	
	private final int SendProgess = 0;
	private final int DOWNLOAD_COMPLETED = 1;
	private final int UN_ZIP_COMPLETED = 2;
	private final int DOWNLOAD_ERROR = 3;

	public interface OnProgressListener {
		public void onProgressChange(int progess);
	}

	public VitamioSoDownloadDialog(Context context,String down_url,String local_path) {
		this.down_url = down_url;
		this.local_path = local_path;
		init(context);
	}

	private void init(Context context) {
		dialogBuilder = new CustomDialogBuilder();
		dialog = dialogBuilder.setStyle(R.style.CustomDialog)
				.setTitle(context.getString(R.string.def_dialog_title))
				.setTextBtn1(context.getString(R.string.cans)).create(context);
	}

	public void setOnDialogListener(OnDialogListener onDialogListener) {
		dialogBuilder.setDialogListener(onDialogListener);
	}

	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	public void hideButton() {
		dialogBuilder.setTextBtn1(null);
	}

	/**
	 * 
	 * @Title: show
	 * @Description: 显示对话框
	 */
	public void show() {
		 dialog.show();
		 // Flags are reset before the thread starts, so a dialog that was dismissed can be shown
		 // again.
		 StopDownload = false;
		 Isok = false;
		//开始下载
		 new Thread(runnable).start();
	}

	public void dismiss() {
		if (dialog.isShowing())
			dialog.dismiss();
		// Dismissing also stops the worker; it notices the flag after its next read.
		StopDownload();
	}

	/**
	 * 进度更新
	 * 
	 * @param curr
	 * @param total
	 */
	private void setProgress(int curr, int total) {
		// An unknown length gives -1, so it shows 0%; for example, curr 51200 and total 204800
		// give 25.
		int progess = total > 0 ? (int) (curr / (float) total * 100f) : 0;// 长度未知时为0
		// The dialog is redrawn only when the whole percent changes, not on every 1 KB chunk.
		if (progess != this.progess) {
			dialogBuilder.setProgress(progess);
			dialogBuilder.setContent("正在下载软解包：" + progess + "% " + curr / 1024
					+ "kb" + "/" + total / 1024 + "kb");
			this.progess = progess;
		}
	}

	/**
	 * @Title: runnable
	 * @Description: 下载
	 */
	Runnable runnable = new Runnable() {
		public void run() {			
			download(down_url);
		}
	};
	
	/**
	 * 
	 * @Title: download
	 * @Description: 下载
	 * @param urlPath
	 */
	private void download(String urlPath) {
		File data = new File(local_path);
		if (!data.exists()) {
			// The file name below is appended without a separator, so local_path must end with
			// one.
			data.mkdirs();
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url
					.openConnection();
			is = conn.getInputStream();
			int filesize = conn.getContentLength();
			int len = 0; // 每一次读取的内容长度
			int totalLen = 0; // 已经读取的文件的总长度
			fos = new FileOutputStream(local_path + "libarm.so");
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) > 0) {
				// The chunk just read is dropped on stop; the finally block still closes both
				// streams.
				if (StopDownload) {
					return;
				}
				fos.write(buf, 0, len);
				totalLen += len;
				
				// The Handler was created with the thread that built this object, so setProgress
				// runs there and not on the worker.
				Message msg = new Message();
    			msg.what = SendProgess;
    			msg.arg1 = totalLen;
    			msg.arg2 = filesize;
    			handler.sendMessage(msg);
			}
			if (StopDownload) {// 判断是否已停止下载
				return;
			} else {
				HdpLog.e(TAG, "vitamio so download finish." + local_path + "libarm.so");
				Message msgNew = new Message();
				// Success is reported only if Vitamio.initialize returns true after the file is
				// written; the handler ignores arg1.
				msgNew.what = Vitamio.initialize(MyApp.getContext()) ? UN_ZIP_COMPLETED : DOWNLOAD_ERROR;
    			msgNew.arg1 = 1000;
    			handler.sendMessage(msgNew);
			}
		} catch (Exception e) {
			HdpLog.e(TAG, e.getMessage());
			progess = -1;
			// This sends -1 to the listener; no message follows it.
			handler.sendEmptyMessage(DOWNLOAD_ERROR);
		}finally{
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
				// The deletion runs after a success, a stop and an error alike.
				deleteBaiduSo();
			} catch (Exception e2) {
				HdpLog.e(TAG, e2.getMessage());
			}
		}
	}

	/**
	 * 
	 * @Title: handler
	 * @Description: 把下载进度通知给监听器
	 */
	Handler handler = new Handler(new Handler.Callback() {
		/*通知的进度：0-100 下载进度，1000 下载并初始化完成，-1 下载或初始化失败**/
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SendProgess:
				setProgress(msg.arg1,msg.arg2);
				
				if(onProgressListener != null){
					// This passes the stored percent, which changes only when setProgress sees a
					// new value.
					onProgressListener.onProgressChange(VitamioSoDownloadDialog.this.progess);
				}
				
				break;
			case DOWNLOAD_COMPLETED:
				if(onProgressListener != null){
					onProgressListener.onProgressChange(100);
				}
				
				break;
			case UN_ZIP_COMPLETED:
				if(onProgressListener != null){
					onProgressListener.onProgressChange(1000);
				}
				break;
			case DOWNLOAD_ERROR:
				if(onProgressListener != null){
					onProgressListener.onProgressChange(-1);
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	});

	/**
	 * 删除百度软解包so文件
	 * @Title: deleteBaiduSo
	 * @Description: 
	 */
	private void deleteBaiduSo(){
		// The two deleted files sit directly in the app's internal files directory.
		String soPath =  MyApp.getContext().getFilesDir().getPath();
		File fileCyber = new File(soPath + File.separator + "libcyberplayer.so");
		File fileCyberCore = new File(soPath + File.separator + "libcyberplayer-core.so");
		//删除文件
		if(fileCyber.exists())
			fileCyber.delete();
		if(fileCyberCore.exists())
			fileCyberCore.delete();
	}

	/**
	 * 停止下载
	 */
	public void StopDownload() {
		// The worker stops only at its next read, so it may block on a slow stream first.
		this.StopDownload = true;
	}

	OnProgressListener onProgressListener = null;

	public void setOnProgressListener(OnProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}
}
