package se.tg3.startclock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * Background work of the settings screen, picked by the id.
 */
public class PreferencesWorker implements Runnable {
	public final ShareResultHandler handler;
	public final StringBuilder stringBuilder;
	public final File destinationFile;
	public final ArrayList<File> files;
	public final int id;

	public PreferencesWorker(final ShareResultHandler handler, final StringBuilder stringBuilder, final File destinationFile, final ArrayList<File> files, final int id) {
		this.handler = handler;
		this.stringBuilder = stringBuilder;
		this.destinationFile = destinationFile;
		this.files = files;
		this.id = id;
	}

	@Override
	public void run() {
		switch (id) {
			case 8: // write the settings XML and pack it with the files
				handler.done(pack());
				break;
			default:
				break;
		}
	}

	/**
	 * Writes the XML to startclocksettings.xml beside the destination, then packs every listed
	 * file into one gzip stream: per file a header line "name length" and then its bytes (read
	 * back by ImportConfirmListener). Returns the error, or null.
	 */
	private IOException pack() {
		try {
			try (OutputStream out = new FileOutputStream(new File(destinationFile.getParentFile(), "startclocksettings.xml"))) {
				out.write(stringBuilder.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (OutputStream out = new GZIPOutputStream(new FileOutputStream(destinationFile))) {
				final byte[] buffer = new byte[8192];
				for (final File file : files) {
					out.write((file.getName() + " " + file.length() + "\n").getBytes(StandardCharsets.UTF_8));
					try (InputStream in = new FileInputStream(file)) {
						for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
					}
				}
			}
			return null;
		} catch (final IOException e) {
			return e;
		}
	}
}
