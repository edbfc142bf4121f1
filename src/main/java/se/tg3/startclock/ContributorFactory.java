/*
 * Builds the TextViews that a ViewSwitcher alternates between; each call returns a new
 * horizontally centred view with text size 18.
 */
package se.tg3.startclock;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Makes the TextViews that the contributors switcher slides in and out.
 */
public class ContributorFactory implements ViewSwitcher.ViewFactory {
	private final Activity activity;

	public ContributorFactory(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public View makeView() {
		final TextView view = new TextView(activity);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		// A bare size is taken in scaled pixels, so the text follows the user's font scale.
		view.setTextSize(18);
		return view;
	}
}
