package se.tg3.startclock;

import androidx.activity.OnBackPressedCallback;

/**
 * Back press callback, its job picked by the id.
 */
public class PreferencesBackPressedCallback extends OnBackPressedCallback {
	public final PreferencesActivity activity;
	public final int id;

	public PreferencesBackPressedCallback(final PreferencesActivity activity, final boolean enabled, final int id) {
		super(enabled);
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void handleOnBackPressed() {
		switch (id) {
			case 1: // Back from the settings opens the clock
				activity.openMainActivity();
				break;
			default:
				break;
		}
	}
}
