package se.tg3.startclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver of the settings screen, its job picked by the id.
 */
public class PreferencesBroadcastReceiver extends BroadcastReceiver {
	public final int id;
	public final PreferencesActivity activity;

	public PreferencesBroadcastReceiver(final int id, final PreferencesActivity activity) {
		this.id = id;
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		switch (id) {
			case 1: // Airplane mode changed
				activity.updateAirplaneModeVisibility();
				break;
			default:
				break;
		}
	}
}
