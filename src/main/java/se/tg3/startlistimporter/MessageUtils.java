package se.tg3.startlistimporter;

import android.app.Activity;
import android.net.Uri;

import util.Utils;

/**
 * The message dialog and the display name of a content URI, as util.Utils gives them.
 */
final class MessageUtils {

    private MessageUtils() {
    }

    static void showMessage(final Activity activity, final String message) {
        Utils.showMessage(activity, message);
    }

    static String getDisplayName(final Activity activity, final Uri uri) {
        return Utils.fileNameFor(activity, uri);
    }
}
