/*
 * SurfaceView that wraps one media player at a time. setVideoPath releases any old player, builds
 * a new one through the overridable newPlayer, wires internal listeners that ignore events from
 * replaced players and starts asynchronous preparation. start, isPlaying and stopPlayback act only
 * after preparation. The surface callbacks attach or detach the display as the surface comes and
 * goes, so a path can be set before the surface exists. selectScales sizes the view from the scale
 * setting and the parent's size.
 */
package hdp.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import hdp.http.MyApp;
import hdp.player.LivePlayer;
import hdp.util.DensityUtil;

/**
 * 硬解播放视图，基于 android.media.MediaPlayer。播放出错时向 handler 发送 LivePlayer.MSG_ERROR。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private Handler mHandler;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Non-null only while the surface exists; setVideoPath attaches it if present.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	/**
	 * True only from onPrepared of the current player until the next release. It guards every call
	 * that needs a prepared player.
	 */
	private boolean mIsPrepared = false;

	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VideoView(Context context, Handler handler) {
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

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	protected MediaPlayer newPlayer() {
		return new MediaPlayer();
	}

	/**
	 * 释放之前的播放器，新建一个并立即开始异步准备；界面已就绪时挂上显示。回调只对当前的播放器生效。
	 */
	public void setVideoPath(String path) {
		// Releasing first keeps at most one player alive; late events from the old one no longer
		// match mMediaPlayer and are dropped.
		release();
		try {
			MediaPlayer mp = newPlayer();
			mMediaPlayer = mp;
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Events from a released or replaced player are ignored by comparing with the
					// current player.
					if (mp == mMediaPlayer) {
						mIsPrepared = true;
						if (mOnPreparedListener != null) {
							mOnPreparedListener.onPrepared(mp);
						}
					}
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (mp == mMediaPlayer && mOnCompletionListener != null) {
						mOnCompletionListener.onCompletion(mp);
					}
				}
			});
			mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// Returns false, meaning not handled, when the player is stale or no listener
					// is set.
					return mp == mMediaPlayer && mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp == mMediaPlayer) {
						// Only the current player's errors reach the handler, as MSG_ERROR.
						mHandler.sendEmptyMessage(LivePlayer.MSG_ERROR);
					}
					// Returning true marks the error as handled, so the player does not go on to
					// call its completion listener.
					return true;
				}
			});
			mp.setDataSource(path);
			if (mSurfaceHolder != null) {
				mp.setDisplay(mSurfaceHolder);
			}
			// Returns at once; onPrepared later sets mIsPrepared.
			mp.prepareAsync();
		} catch (Exception e) {
			// Setup failures, such as a bad path, release the half-built player and are reported
			// through the same MSG_ERROR as playback errors.
			release();
			mHandler.sendEmptyMessage(LivePlayer.MSG_ERROR);
		}
	}

	public void start() {
		// Ignored before onPrepared, so playback should be started from the prepared listener.
		if (mIsPrepared) {
			mMediaPlayer.start();
		}
	}

	public boolean isPlaying() {
		return mIsPrepared && mMediaPlayer.isPlaying();
	}

	public void stopPlayback() {
		// stop is only valid after preparation, so an unprepared player is just released.
		if (mIsPrepared) {
			mMediaPlayer.stop();
		}
		release();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsPrepared = false;
	}

	/**
	 * 按 MyApp.getTvScale() 设置视图大小：quanping 全屏，4X3、16X9 按比例适应屏幕，yuanshi 视频原始大小。
	 */
	public void selectScales() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Without layout params, for example before the view is added to a parent, nothing is
		// sized.
		if (lp == null) {
			return;
		}
		View parent = (View) getParent();
		// A parent that has not been laid out reports 0, so the screen size is used instead.
		int areaW = parent.getWidth() > 0 ? parent.getWidth() : DensityUtil.ScreenWidth(getContext());
		int areaH = parent.getHeight() > 0 ? parent.getHeight() : DensityUtil.ScreenHeight(getContext());
		String scale = MyApp.getTvScale();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		if ("4X3".equals(scale) || "16X9".equals(scale)) {
			int rw = "4X3".equals(scale) ? 4 : 16;
			int rh = "4X3".equals(scale) ? 3 : 9;
			// Fits the largest box of that ratio into the area. For 1920x1080 and 4X3, width is
			// min(1920, 1080*4/3 = 1440) = 1440 and height is 1440*3/4 = 1080. Integer division
			// can lose a pixel.
			lp.width = Math.min(areaW, areaH * rw / rh);
			lp.height = lp.width * rh / rw;
		} else if ("yuanshi".equals(scale) && mIsPrepared && mMediaPlayer.getVideoWidth() > 0) {
			lp.width = mMediaPlayer.getVideoWidth();
			lp.height = mMediaPlayer.getVideoHeight();
		}
		setLayoutParams(lp);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			// A player created before the surface existed gets its display here.
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			// Detaching makes the player let go of the surface that is being destroyed.
			mMediaPlayer.setDisplay(null);
		}
	}
}
