package se.tg3.startclock;

import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;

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
				activity.useGnss = activity.timeSourceSelector.a == 1;
				break;
			case 2: // issue 10: background image picked, in uri (J19)
				break;
			case 3: // issue 11: start list text-to-speech toggled (J20)
				speakSample(activity.startListTextToSpeech);
				break;
			case 4: // issue 11: time capture toggled (J21)
				activity.timeCaptureGroup.setVisibility(activity.timeCaptureToggle.checked ? View.VISIBLE : View.GONE);
				break;
			case 5: // issue 11: time capture text-to-speech toggled (J21)
				speakSample(activity.timeCaptureTextToSpeech);
				break;
			default:
				break;
		}
	}

	// Turned on, the toggle reads a sample aloud; the engine is made once, and speaks when ready
	private void speakSample(final ToggleImage toggle) {
		if (!toggle.checked) return;
		if (activity.textToSpeech == null) {
			activity.textToSpeech = new TextToSpeech(activity, status -> {
				if (status == TextToSpeech.SUCCESS) speakSample(toggle);
			});
		} else {
			activity.textToSpeech.speak(activity.getString(R.string.text_to_speech), TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}
}
