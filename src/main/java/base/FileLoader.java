package base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import se.tg3.startclock.FilesDirReader;

/**
 * Reads the serialized list of a file in the files dir off the UI thread (ActionRunnable 21 runs
 * load() on its thread), then runs the runnable on the UI thread, which finds the list in list.
 * A missing, empty or unreadable file gives an empty list. what and arg tag the load for the
 * caller (17, 0: the start list); the loading does not depend on them.
 */
public class FileLoader {
	public static volatile List<?> list = new ArrayList<>();
	private final Activity activity;
	private final String fileName;
	private final Runnable onLoaded;

	public FileLoader(final Activity activity, final String fileName, final Runnable onLoaded, final int what, final int arg) {
		this.activity = activity;
		this.fileName = fileName;
		this.onLoaded = onLoaded;
	}

	public void load() {
		final Object loaded = FilesDirReader.readObject(activity, fileName);
		list = loaded != null ? (List<?>) loaded : new ArrayList<>();
		activity.runOnUiThread(onLoaded);
	}
}
