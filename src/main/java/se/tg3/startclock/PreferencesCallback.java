package se.tg3.startclock;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

/**
 * Callback of the settings screen's selectors, toggles and activity results, its job picked by
 * the id. A result arrives in uri before run.
 */
public class PreferencesCallback implements Runnable, ActivityResultCallback<Uri> {
	public final PreferencesActivity activity;
	public final int id;
	public Uri uri;

	public PreferencesCallback(final PreferencesActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onActivityResult(final Uri result) {
		uri = result;
		run();
	}

	@Override
	public void run() {
		switch (id) {
			case 0: // issue 9: colour theme selected (J15)
				break;
			case 1: // issue 11: time source selected (J21)
				break;
			case 2: // issue 10: background image picked, in uri (J19)
				break;
			case 3: // issue 11: start list text-to-speech toggled (J20)
				break;
			case 4: // issue 11: time capture toggled (J21)
				break;
			case 5: // issue 11: time capture text-to-speech toggled (J21)
				break;
			default:
				break;
		}
	}
}
