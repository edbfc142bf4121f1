package se.tg3.startlistimporter;

import se.tg3.startclock.R;

/**
 * This app's view and menu item ids under the names this package uses.
 */
final class ViewIds {
    static final int menuInfo = R.id.import_help_menu;
    static final int progressBar = R.id.import_progress_bar;

    private ViewIds() {
    }
}
