package se.tg3.startclock;

/**
 * Steps the quick guide on (issue 12, J25) and shows the loaded background image preview (issue
 * 10, J19).
 */
public class QuickGuideListener {
	public final PreferencesActivity activity;

	public QuickGuideListener(final PreferencesActivity activity) {
		this.activity = activity;
	}

	// The guide's next step, until the last one is done (issue 12, J25)
	public void nextStep() {
		activity.quickGuideStep++;
		if (activity.quickGuideStep < activity.quickGuideData.length) {
			activity.showQuickGuide(activity.quickGuideData[activity.quickGuideStep], this);
		}
	}
}
