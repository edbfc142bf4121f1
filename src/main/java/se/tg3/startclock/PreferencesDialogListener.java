package se.tg3.startclock;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button listener of the settings screen, its job picked by the id.
 */
public class PreferencesDialogListener implements DialogInterface.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;

	public PreferencesDialogListener(final PreferencesActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (id) {
			case 0: // issue 12: restore the default settings (J27)
				break;
			case 2: // issue 11: show the start list (J20)
				activity.startActivity(new Intent(activity, ShowStartListActivity.class));
				break;
			default:
				break;
		}
	}
}
