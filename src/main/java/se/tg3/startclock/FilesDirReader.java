package se.tg3.startclock;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads files of the files dir.
 */
public final class FilesDirReader {
	private FilesDirReader() {
	}

	/**
	 * The one serialized object in the named file of the files dir, or null when the file is
	 * absent or cannot be read.
	 */
	public static Object readObject(final Context context, final String fileName) {
		final File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (final IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
