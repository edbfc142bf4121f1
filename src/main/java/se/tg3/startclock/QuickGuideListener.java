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
}
