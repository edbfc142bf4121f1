package se.tg3.startlistimporter;

import se.tg3.startclock.R;

/**
 * This app's layout under the name this package uses.
 */
final class LayoutIds {
    static final int activityStartList = R.layout.activity_start_list_importer;

    private LayoutIds() {
    }
}
