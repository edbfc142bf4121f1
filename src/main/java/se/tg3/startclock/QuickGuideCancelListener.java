/*
 * Hides the guide's box view when its dialog is cancelled, as the cancel button does.
 */
package se.tg3.startclock;

import android.content.DialogInterface;
import android.view.View;

/**
 * The quick guide dialog was cancelled.
 */
public class QuickGuideCancelListener implements DialogInterface.OnCancelListener {
	public final View box;

	public QuickGuideCancelListener(final View box) {
		this.box = box;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		box.setVisibility(View.INVISIBLE);
	}
}
