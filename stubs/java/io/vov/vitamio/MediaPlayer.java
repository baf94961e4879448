// Stand-in for Vitamio's soft-decoding MediaPlayer, whose native decoder can't be had here: it hands
// its work on to android.media.MediaPlayer, with Vitamio's own listener types for its callers.
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer extends android.media.MediaPlayer {

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public MediaPlayer(Context context) {
	}
}
