package se.tg3.startclock;

import android.view.View;
import android.widget.TextView;

/**
 * Opens the colour picker for the preview of the custom colours dialog, picked by the id.
 */
public class ColorPickerListener implements View.OnClickListener {
	public final PreferencesActivity activity;
	public final TextView preview;
	public final int id;

	public ColorPickerListener(final PreferencesActivity activity, final TextView preview, final int id) {
		this.activity = activity;
		this.preview = preview;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // issue 9: text colour (J15)
				break;
			case 1: // issue 9: background colour (J15)
				break;
			default:
				break;
		}
	}
}
