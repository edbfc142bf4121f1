package se.tg3.startclock;

import timer.ImageSelector;

import util.Utils;

/**
 * Takes the result of packing the shared settings and starts the share step.
 */
public class ShareResultHandler implements Runnable {
	public final PreferencesActivity activity;
	public final ImageSelector share;
	public Exception error;

	public ShareResultHandler(final PreferencesActivity activity, final ImageSelector share) {
		this.activity = activity;
		this.share = share;
	}

	/**
	 * Called on the packing thread with its error, or null; the outcome is handled on the UI thread.
	 */
	public void done(final Exception error) {
		this.error = error;
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		if (error == null) share.share();
		else Utils.showTitledMessage(activity, R.string.menu_prefs_item_share, error.toString());
	}
}
