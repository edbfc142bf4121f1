package se.tg3.startclock;

import android.graphics.Bitmap;

/**
 * Steps the quick guide on and shows the loaded background image preview.
 */
public class QuickGuideListener {
	public final PreferencesActivity activity;

	public QuickGuideListener(final PreferencesActivity activity) {
		this.activity = activity;
	}

	// Shows the loaded background image in the preview
	public void showBackgroundImage(final Bitmap bitmap) {
		activity.backgroundImageView.setImageBitmap(bitmap);
	}

	// The guide's next step, until the last one is done
	public void nextStep() {
		activity.quickGuideStep++;
		if (activity.quickGuideStep < activity.quickGuideData.length) {
			activity.showQuickGuide(activity.quickGuideData[activity.quickGuideStep], this);
		}
	}
}
