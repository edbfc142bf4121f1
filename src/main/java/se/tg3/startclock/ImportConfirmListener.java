package se.tg3.startclock;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import util.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * The buttons of the import confirmation, picked by the id.
 */
public class ImportConfirmListener implements DialogInterface.OnClickListener {
	public final PreferencesImportActivity activity;
	public final int id;

	public ImportConfirmListener(final PreferencesImportActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		switch (id) {
			case 0: // OK: import the opened file off the UI thread
				activity.prefsEditor = activity.getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE).edit();
				activity.progressBar.setVisibility(View.VISIBLE);
				new Thread(this::importFile).start();
				break;
			case 1: // Cancel: leave
				activity.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Restores the packed files, applies each line of the settings XML and commits, then shows
	 * the outcome on the UI thread.
	 */
	private void importFile() {
		String error = null;
		try {
			final File xmlFile = new File(activity.getFilesDir(), "startclocksettings.xml");
			if (!restoreFiles(xmlFile)) {
				error = activity.getString(R.string.import_settings_not_settings_file);
			} else {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile), StandardCharsets.UTF_8))) {
					for (String line; (line = reader.readLine()) != null; ) activity.applySetting(line);
				}
				activity.prefsEditor.commit();
			}
		} catch (IOException | RuntimeException e) {
			error = e.toString();
		}
		final String outcome = error;
		activity.runOnUiThread(() -> showOutcome(outcome));
	}

	/**
	 * Unpacks the gzip stream written by PreferencesWorker (per file a header line "name length",
	 * then its bytes) into the files dir. False when it does not start with the settings XML.
	 */
	private boolean restoreFiles(final File xmlFile) throws IOException {
		boolean first = true;
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(activity.getContentResolver().openInputStream(activity.getIntent().getData())))) {
			for (String header; (header = readLine(in)) != null; first = false) {
				final int space = header.lastIndexOf(' ');
				final File file = new File(activity.getFilesDir(), new File(header.substring(0, space)).getName());
				if (first && !file.equals(xmlFile)) return false;
				final byte[] bytes = new byte[Integer.parseInt(header.substring(space + 1))];
				in.readFully(bytes);
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(bytes);
				}
			}
		}
		return !first;
	}

	/** The header line up to its newline, or null at the end of the stream. */
	private static String readLine(final InputStream in) throws IOException {
		final ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n') line.write(b);
		return b < 0 && line.size() == 0 ? null : line.toString("UTF-8");
	}

	private void showOutcome(final String error) {
		activity.progressBar.setVisibility(View.INVISIBLE);
		if (error == null) {
			Utils.showTitledMessage(activity, R.string.import_settings, activity.getString(R.string.import_settings_done));
		} else {
			// A fresh editor, so that the settings applied before the error are not written too.
			activity.prefsEditor = activity.getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE).edit();
			activity.resetPreferences(error);
		}
	}
}
