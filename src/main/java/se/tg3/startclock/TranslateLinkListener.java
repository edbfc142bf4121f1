/*
 * Closes the translate dialog and opens TranslateActivity, using the clicked view's context, when
 * the id given at construction is 0 or 1. Both ids share this path, and any other id leaves the
 * click without effect.
 */
package se.tg3.startclock;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The links of the translate dialog, picked by the id.
 */
public class TranslateLinkListener implements View.OnClickListener {
	public final AlertDialog dialog;
	public final int id;

	public TranslateLinkListener(final AlertDialog dialog, final int id) {
		this.dialog = dialog;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // logo
				openTranslateActivity(view);
				break;
			case 1: // text
				openTranslateActivity(view);
				break;
			default:
				break;
		}
	}

	private void openTranslateActivity(final View view) {
		dialog.dismiss();
		view.getContext().startActivity(new android.content.Intent(view.getContext(), TranslateActivity.class));
	}
}
