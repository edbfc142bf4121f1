package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public final class Utils {

	private Utils() {
	}

	public static void showMessage(final Activity activity, final String message) {
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.create().show();
	}

	public static void showTitledMessage(final Activity activity, final int titleId, final String message) {
		new AlertDialog.Builder(activity)
			.setTitle(titleId)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.create().show();
	}

	/**
	 * The display name of a content URI, or its last path segment when the provider gives none.
	 */
	public static String fileNameFor(final Activity activity, final Uri uri) {
		String name = null;
		try (Cursor cursor = activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (final RuntimeException ignored) {
			// A provider that cannot be asked leaves the name to the URI.
		}
		return name != null ? name : uri.getLastPathSegment();
	}
}
