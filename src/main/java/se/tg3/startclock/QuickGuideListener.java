package se.tg3.startclock;

import android.graphics.Bitmap;

/**
 * Steps the quick guide on (issue 12, J25) and shows the loaded background image preview (issue
 * 10, J19).
 */
public class QuickGuideListener {
	public final PreferencesActivity activity;

	public QuickGuideListener(final PreferencesActivity activity) {
		this.activity = activity;
	}

	// Shows the loaded background image in the preview (issue 10, J19)
	public void showBackgroundImage(final Bitmap bitmap) {
		activity.backgroundImageView.setImageBitmap(bitmap);
	}

	// The guide's next step, until the last one is done (issue 12, J25)
	public void nextStep() {
		activity.quickGuideStep++;
		if (activity.quickGuideStep < activity.quickGuideData.length) {
			activity.showQuickGuide(activity.quickGuideData[activity.quickGuideStep], this);
		}
	}
}
