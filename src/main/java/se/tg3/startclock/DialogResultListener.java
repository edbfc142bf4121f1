package se.tg3.startclock;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

/**
 * Dialog button listener that hands the dialog's result to the callback, picked by the id.
 */
public class DialogResultListener implements DialogInterface.OnClickListener {
	public final TextView preview;
	public final int id;
	public final PreferencesCallback callback;

	public DialogResultListener(final TextView preview, final int id, final PreferencesCallback callback) {
		this.preview = preview;
		this.id = id;
		this.callback = callback;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (id) {
			case 2: // the custom colours of the preview
				callback.textColor = preview.getCurrentTextColor();
				callback.backgroundColor = ((ColorDrawable) preview.getBackground()).getColor();
				callback.run();
				break;
			default:
				break;
		}
	}
}
