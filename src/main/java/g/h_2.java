package g;

import android.graphics.Bitmap;

import se.tg3.startclock.PreferencesActivity;
import se.tg3.startclock.QuickGuideListener;

/**
 * Delivers the loaded background image on the UI thread.
 */
public class h_2 implements Runnable {
	public final PreferencesActivity activity;
	public final QuickGuideListener listener;
	public Bitmap bitmap;

	public h_2(final PreferencesActivity activity, final QuickGuideListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	// Runs on the UI thread with the bitmap that ImageLoadTask loaded
	@Override
	public void run() {
		listener.showBackgroundImage(bitmap);
	}
}
