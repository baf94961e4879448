/*
 * TextView that always reports focus, so the marquee keeps scrolling without real focus.
 */
package hdp.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * 始终处于焦点状态的 TextView，使跑马灯一直滚动。
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
