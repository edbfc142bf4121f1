package se.tg3.startclock;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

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
			case 0: // restore the default settings
				// The pause of this screen clears the preferences and files, and the new screen
				// shows the defaults. A restart, as recreate() would restore the views' old state.
				activity.clearSettings = true;
				activity.startActivity(new Intent(activity, PreferencesActivity.class));
				activity.finish();
				break;
			case 1: // clear the background image
				activity.backgroundImageUri = Uri.EMPTY;
				activity.backgroundImageView.setImageResource(R.drawable.background_image_get);
				activity.updateBackgroundImage(activity.backgroundImageUri, null);
				break;
			case 2: // show the start list
				activity.startActivity(new Intent(activity, ShowStartListActivity.class));
				break;
			default:
				break;
		}
	}
}
