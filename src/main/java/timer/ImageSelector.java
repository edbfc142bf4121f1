package timer;

import android.os.Handler;
import android.os.Looper;

/**
 * One class for several roles, each picked by its constructor. Timer: the runnable is posted
 * on the handler after interval milliseconds.
 */
public class ImageSelector {
	public Object handler;
	public Object runnable;
	public int interval;

	public ImageSelector(final int interval, final Runnable runnable) {
		this.handler = new Handler(Looper.getMainLooper());
		this.runnable = runnable;
		this.interval = interval;
	}
}
