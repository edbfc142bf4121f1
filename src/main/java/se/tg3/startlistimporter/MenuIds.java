package se.tg3.startlistimporter;

import se.tg3.startclock.R;

/**
 * This app's menu under the name this package uses.
 */
final class MenuIds {
    static final int main = R.menu.import_menu;

    private MenuIds() {
    }
}
