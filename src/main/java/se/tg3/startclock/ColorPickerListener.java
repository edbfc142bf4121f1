package se.tg3.startclock;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import se.tg3.colorpicker.ColorPicker;

/**
 * Opens the colour picker on the text or background colour (picked by the id) of a dialog's preview
 * (the custom colours' preview, the info text) and sets the preview to the colour chosen with OK.
 */
public class ColorPickerListener implements View.OnClickListener, ColorPicker.OnColorPickerListener {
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
			case 0: // text colour
				new ColorPicker(activity, preview.getCurrentTextColor(), this);
				break;
			case 1: // background colour
				new ColorPicker(activity, ((ColorDrawable) preview.getBackground()).getColor(), this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onOk(final ColorPicker dialog, final int color) {
		if (id == 0) {
			preview.setTextColor(color);
		} else {
			preview.setBackgroundColor(color);
		}
	}

	@Override
	public void onCancel(final ColorPicker dialog) {
	}
}
