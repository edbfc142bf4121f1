package se.tg3.startclock;

import android.graphics.Color;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;

import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.Utils;

/**
 * Callback of the settings screen's selectors, toggles and activity results, its job picked by
 * the id. A result arrives in uri before run.
 */
public class PreferencesCallback implements Runnable, ActivityResultCallback<Uri> {
	public final PreferencesActivity activity;
	public final int id;
	public Uri uri;
	// The text and background colours of the custom colours dialog, handed on by DialogResultListener.
	public int textColor;
	public int backgroundColor;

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
			case 0: // colour theme selected
				activity.colorTheme = activity.colorThemeSelector.selectedIndex;
				// Light shows black text, dark white text, and the custom theme the colour that
				// reads on each custom background.
				activity.normalColor = themeTextColor(activity.customNormalColor);
				activity.getReadyColor = themeTextColor(activity.customGetReadyColor);
				activity.startColor = themeTextColor(activity.customStartColor);
				showColors();
				break;
			case 1: // time source selected
				activity.useGnss = activity.timeSourceSelector.selectedIndex == 1;
				break;
			case 2: // background image picked, in uri
				// uri is null when the picker was left without a choice
				if (uri != null) copyBackgroundImage();
				break;
			case 3: // start list text-to-speech toggled
				speakSample(activity.startListTextToSpeech);
				break;
			case 4: // time capture toggled
				activity.timeCaptureGroup.setVisibility(activity.timeCaptureToggle.checked ? View.VISIBLE : View.GONE);
				break;
			case 5: // time capture text-to-speech toggled
				speakSample(activity.timeCaptureTextToSpeech);
				break;
			case 6: // normal colours of the custom colours dialog
				activity.normalColor = textColor;
				activity.customNormalColor = backgroundColor;
				showColors();
				break;
			case 7: // get ready colours of the custom colours dialog
				activity.getReadyColor = textColor;
				activity.customGetReadyColor = backgroundColor;
				showColors();
				break;
			case 8: // start colours of the custom colours dialog
				activity.startColor = textColor;
				activity.customStartColor = backgroundColor;
				showColors();
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the picked image into the files dir, where sharing and PreferencesImportActivity find
	 * it by its name, and shows it. The URI is written as applySetting writes it.
	 */
	private void copyBackgroundImage() {
		final String name = Utils.fileNameFor(activity, uri);
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(new File(activity.getFilesDir(), name))) {
			final byte[] buffer = new byte[8192];
			for (int count; (count = in.read(buffer)) > 0; ) out.write(buffer, 0, count);
		} catch (IOException | RuntimeException e) {
			activity.showMessage(R.string.background_image_title, R.string.background_image_unavailable);
			return;
		}
		activity.backgroundImageUri = Uri.parse("file://" + activity.getFilesDir() + "/" + name);
		activity.updateBackgroundImage(activity.backgroundImageUri, null);
	}

	private int themeTextColor(final int customBackgroundColor) {
		final int theme = activity.colorTheme;
		return theme == 0 ? Color.BLACK : theme == 1 ? Color.WHITE : PreferencesActivity.contrastColor(theme, customBackgroundColor);
	}

	// The custom colour buttons show their colours and only in the custom theme; the info text
	// buttons follow the theme.
	private void showColors() {
		final PreferencesActivity a = activity;
		final Button[] buttons = {a.normalColorButton, a.getReadyColorButton, a.startColorButton};
		final int[] textColors = {a.normalColor, a.getReadyColor, a.startColor};
		final int[] backgroundColors = {a.customNormalColor, a.customGetReadyColor, a.customStartColor};
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTextColor(textColors[i]);
			PreferencesActivity.setTint(buttons[i], backgroundColors[i]);
			buttons[i].setVisibility(a.colorTheme == 2 ? View.VISIBLE : View.GONE);
		}
		a.setUpInfoText(a.infoText1, a.infoText1EditButton);
		a.setUpInfoText(a.infoText2, a.infoText2EditButton);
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
