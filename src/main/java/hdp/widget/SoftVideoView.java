package hdp.widget;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import hdp.http.MyApp;
import hdp.player.LivePlayerS;
import hdp.util.DensityUtil;
import hdp.util.HdpLog;

import io.vov.vitamio.MediaPlayer;

/**
 * 软解播放视图，基于 Vitamio 的 io.vov.vitamio.MediaPlayer。播放出错时向 handler 发送 LivePlayerS.MSG_ERROR。
 */
public class SoftVideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "SoftVideoView";

	private Handler mHandler;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private boolean mIsPrepared = false;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public SoftVideoView(Context context, Handler handler) {
		super(context);
		mHandler = handler;
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	/**
	 * 释放之前的播放器，新建一个并立即开始异步准备；界面已就绪时挂上显示。
	 */
	public void setVideoPath(String path) {
		release();
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsPrepared = false;
		try {
			final MediaPlayer mp = new MediaPlayer(getContext());
			mMediaPlayer = mp;
			// 回调只对当前的播放器生效
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					if (mp == mMediaPlayer) {
						onPlayerPrepared(mp);
					}
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					if (mp == mMediaPlayer && mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mp);
					}
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int what, int extra) {
					HdpLog.e(TAG, "onError: " + what + "," + extra);
					if (mp == mMediaPlayer) {
						mHandler.sendEmptyMessage(LivePlayerS.MSG_ERROR);
					}
					// 已处理，不再回调 onCompletion
					return true;
				}
			});
			mp.setDataSource(path);
			if (mSurfaceHolder != null) {
				mp.setDisplay(mSurfaceHolder);
			}
			mp.prepareAsync();
		} catch (Exception e) {
			HdpLog.e(TAG, "setVideoPath: " + e);
			release();
			mHandler.sendEmptyMessage(LivePlayerS.MSG_ERROR);
		}
	}

	public void start() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.start();
			} catch (Exception e) {
				HdpLog.e(TAG, "start: " + e);
			}
		}
	}

	public boolean isPlaying() {
		if (mMediaPlayer == null) {
			return false;
		}
		try {
			return mMediaPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	public void stopPlayback() {
		// 还未准备好时不能 stop，直接释放
		if (mMediaPlayer != null && mIsPrepared) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {
				HdpLog.e(TAG, "stop: " + e);
			}
		}
		release();
	}

	private void release() {
		MediaPlayer mp = mMediaPlayer;
		mMediaPlayer = null;
		mIsPrepared = false;
		if (mp != null) {
			try {
				mp.release();
			} catch (Exception e) {
				HdpLog.e(TAG, "release: " + e);
			}
		}
	}

	/**
	 * 按 MyApp.getTvScale() 设置视图大小：quanping 全屏，4X3、16X9 按比例适应屏幕，yuanshi 视频原始大小。
	 */
	public void selectScales() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			return;
		}
		int areaW = 0;
		int areaH = 0;
		if (getParent() instanceof View) {
			View parent = (View) getParent();
			areaW = parent.getWidth();
			areaH = parent.getHeight();
		}
		if (areaW <= 0 || areaH <= 0) {
			areaW = DensityUtil.ScreenWidth(getContext());
			areaH = DensityUtil.ScreenHeight(getContext());
		}
		String scale = MyApp.getTvScale();
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.MATCH_PARENT;
		if ("4X3".equals(scale)) {
			int[] size = fit(4, 3, areaW, areaH);
			w = size[0];
			h = size[1];
		} else if ("16X9".equals(scale)) {
			int[] size = fit(16, 9, areaW, areaH);
			w = size[0];
			h = size[1];
		} else if ("yuanshi".equals(scale) && mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth <= areaW && mVideoHeight <= areaH) {
				w = mVideoWidth;
				h = mVideoHeight;
			} else {
				// 比屏幕大时按原比例缩小
				int[] size = fit(mVideoWidth, mVideoHeight, areaW, areaH);
				w = size[0];
				h = size[1];
			}
		}
		lp.width = w;
		lp.height = h;
		setLayoutParams(lp);
	}

	// 宽高比 rw:rh 在 areaW x areaH 中能放下的最大尺寸
	private static int[] fit(int rw, int rh, int areaW, int areaH) {
		if ((long) areaW * rh > (long) areaH * rw) {
			return new int[] { (int) ((long) areaH * rw / rh), areaH };
		}
		return new int[] { areaW, (int) ((long) areaW * rh / rw) };
	}

	private void onPlayerPrepared(MediaPlayer mp) {
		mIsPrepared = true;
		try {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
		} catch (Exception e) {
			mVideoWidth = 0;
			mVideoHeight = 0;
		}
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(mp);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setDisplay(holder);
			} catch (Exception e) {
				HdpLog.e(TAG, "setDisplay: " + e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.setDisplay(null);
			} catch (Exception e) {
				HdpLog.e(TAG, "setDisplay: " + e);
			}
		}
	}
}
