package callback;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import se.tg3.imports.ActivityCsvImporter;
import se.tg3.imports.ActivityXmlImporter;
import se.tg3.startclock.R;
import se.tg3.startlistimporter.CsvParserTask;
import se.tg3.startlistimporter.StartList;
import se.tg3.startlistimporter.StartListSaver;
import se.tg3.startlistimporter.XmlParserTask;

import util.Utils;

/**
 * What follows a parse of the imports package's importers, on the UI thread: id 23 for
 * ActivityCsvImporter, id 24 for ActivityXmlImporter. A parsed list is saved and importDone set;
 * an error shows the importer's text. The progress bar is hidden either way.
 */
public class AfterParseCallback implements CsvParserTask.CsvParseCallback, XmlParserTask.XmlParseCallback {
	/**
	 * CsvParserTask's error numbers to indexes of ActivityCsvImporter.errorMessageIds; -1 where it
	 * has no text of its own.
	 */
	private static final int[] CSV_ERRORS = {1, 2, 2, 6, -1, 3, 0};

	private final Activity activity;
	private final int id;
	private final ProgressBar progressBar;

	public AfterParseCallback(final Activity activity, final int id, final ProgressBar progressBar) {
		this.activity = activity;
		this.id = id;
		this.progressBar = progressBar;
	}

	@Override
	public void onStartListParsed(final StartList startList) {
		switch (id) {
			case 23: {
				final ActivityCsvImporter importer = (ActivityCsvImporter) activity;
				new StartListSaver(importer, startList).save(importer.importedFileName);
				importer.importDone = true;
				break;
			}
			case 24: {
				final ActivityXmlImporter importer = (ActivityXmlImporter) activity;
				new StartListSaver(importer, startList).save(importer.importedFileName);
				importer.importDone = true;
				break;
			}
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onParseError(final int index, final String message) {
		final int[] errorMessageIds = ((ActivityCsvImporter) activity).errorMessageIds;
		final int textId = index >= 0 && index < CSV_ERRORS.length && CSV_ERRORS[index] >= 0
			? errorMessageIds[CSV_ERRORS[index]] : R.string.import_csv_error;
		show(activity.getString(textId) + "\n\n" + message);
	}

	@Override
	public void onMissingField(final int column, final String message) {
		// The texts of a missing name, organisation and class follow each other.
		show(activity.getString(((ActivityCsvImporter) activity).errorMessageIds[3 + column]) + "\n\n" + message);
	}

	@Override
	public void onRowError(final int line, final int column, final String message) {
		show(activity.getString(R.string.import_xml_parse_error_format, line, column, message));
	}

	@Override
	public void onEmpty() {
		show(activity.getString(R.string.import_zero_participants));
	}

	@Override
	public void onFileError() {
		show(activity.getString(R.string.import_xml_io_error));
	}

	private void show(final String message) {
		Utils.showMessage(activity, message);
		progressBar.setVisibility(View.GONE);
	}
}
