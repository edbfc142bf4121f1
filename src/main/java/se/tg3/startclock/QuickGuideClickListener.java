/*
 * Handles the quick guide dialog's buttons: each hides the box view and dismisses the dialog, and
 * id 0 then steps the guide on.
 */
package se.tg3.startclock;

import android.app.Dialog;
import android.view.View;

/**
 * The buttons of the quick guide dialog, picked by the id.
 */
public class QuickGuideClickListener implements View.OnClickListener {
	public final View box;
	public final Dialog dialog;
	public final QuickGuideListener listener;
	public final int id;

	public QuickGuideClickListener(final View box, final Dialog dialog, final QuickGuideListener listener, final int id) {
		this.box = box;
		this.dialog = dialog;
		this.listener = listener;
		this.id = id;
	}

	/**
	 * Leaves the listener null, so only id 1 may use this form.
	 */
	public QuickGuideClickListener(final View box, final Dialog dialog, final int id) {
		this(box, dialog, null, id);
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // next step
				box.setVisibility(View.INVISIBLE);
				dialog.dismiss();
				// Runs after dismiss, so the next step's dialog opens once this one has closed.
				listener.nextStep();
				break;
			case 1: // cancel
				box.setVisibility(View.INVISIBLE);
				dialog.dismiss();
				break;
			default:
				break;
		}
	}
}
