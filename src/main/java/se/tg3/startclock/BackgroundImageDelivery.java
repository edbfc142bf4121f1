package se.tg3.startclock;

import android.graphics.Bitmap;

/**
 * Delivers the loaded background image on the UI thread.
 */
public class BackgroundImageDelivery implements Runnable {
	public final PreferencesActivity activity;
	public final QuickGuideListener listener;
	public Bitmap bitmap;

	public BackgroundImageDelivery(final PreferencesActivity activity, final QuickGuideListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	// Runs on the UI thread with the bitmap that ImageLoadTask loaded
	@Override
	public void run() {
		listener.showBackgroundImage(bitmap);
	}
}
