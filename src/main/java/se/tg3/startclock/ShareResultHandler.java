package se.tg3.startclock;

import timer.ImageSelector;

/**
 * Takes the result of packing the shared settings and starts the share step (issue 13, J26).
 */
public class ShareResultHandler {
	public final PreferencesActivity activity;
	public final ImageSelector share;

	public ShareResultHandler(final PreferencesActivity activity, final ImageSelector share) {
		this.activity = activity;
		this.share = share;
	}
}
