/*
 * Plugs Vitamio's player into VideoView through the newPlayer factory. It also adapts listeners
 * typed to Vitamio onto the base class's android.media listeners, so the rest of the playback
 * logic is shared.
 */
package hdp.widget;

import android.content.Context;
import android.os.Handler;

import io.vov.vitamio.MediaPlayer;

/**
 * 软解播放视图：VideoView 换用 Vitamio 的 io.vov.vitamio.MediaPlayer 播放。
 */
public class SoftVideoView extends VideoView {

	public SoftVideoView(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected android.media.MediaPlayer newPlayer() {
		// Every player this view creates comes from this factory, which makes the casts in the
		// listener adapters below hold.
		return new MediaPlayer(getContext());
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				// The cast is valid because mp was created by newPlayer above.
				l.onPrepared((MediaPlayer) mp);
			}
		});
	}

	public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
		super.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion((MediaPlayer) mp);
			}
		});
	}
}
