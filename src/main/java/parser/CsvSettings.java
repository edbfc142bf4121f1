package parser;

import android.app.Activity;

import java.io.InputStream;

import callback.AfterParseCallback;

import se.tg3.imports.ActivityCsvImporter;
import se.tg3.startlistimporter.CsvParserTask;

/**
 * The CSV import of ActivityCsvImporter: the app's one CSV parser with the importer's default
 * start name, reporting to the after-parse callback.
 */
public class CsvSettings {
	private final Activity activity;
	private final AfterParseCallback callback;

	public CsvSettings(final Activity activity, final AfterParseCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Parses on the calling thread; the callback runs on the UI thread.
	 */
	public void parse(final InputStream inputStream) {
		new CsvParserTask(activity, callback, ActivityCsvImporter.defaultStartName).parseNow(inputStream);
	}
}
