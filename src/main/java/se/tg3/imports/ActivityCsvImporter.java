/*
 * Imports a CSV start list opened from another app. onResume takes the URI from the launching
 * intent and opens a stream for content or file URIs. It then shows a progress bar and hands the
 * stream to a StreamTask on a new thread, together with CsvSettings and an AfterParseCallback that
 * receives the progress bar. Each failure before the thread starts only shows a message and
 * returns. importDone survives recreation through the saved instance state, and the help menu item
 * shows a dialog.
 */
package se.tg3.imports;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import base.BaseActivity;

import callback.AfterParseCallback;

import task.StreamTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import util.Utils;

import parser.CsvSettings;

import se.tg3.startclock.R;

public class ActivityCsvImporter extends BaseActivity {
	/**
	 * Static, so other classes can read it without an instance; it is reassigned from a string
	 * resource on every onCreate.
	 */
	public static String defaultStartName;
	public String importedFileName;
	/**
	 * This class only restores, reads and saves the flag; nothing here sets it to true.
	 */
	public boolean importDone;
	/**
	 * String resources for the import error messages in a fixed order; moving an entry changes
	 * which message a given position yields.
	 */
	public final int[] errorMessageIds = {
		R.string.import_csv_io_error,
		R.string.import_csv_is_empty,
		R.string.import_csv_wrong_number_of_fields,
		R.string.import_csv_missing_name,
		R.string.import_csv_missing_organization,
		R.string.import_csv_missing_class,
		R.string.import_csv_invalid_start_time
	};

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_list_importer);
		// On a first launch there is no bundle, so the flag starts false.
		importDone = savedInstanceState != null && savedInstanceState.getBoolean("importDone");
		defaultStartName = getString(R.string.import_default_start_name);
	}

	@Override
	protected final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("importDone", importDone);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.import_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if(item.getItemId() == R.id.import_help_menu) {
			(new AlertDialog.Builder(this))
				.setTitle(getString(R.string.import_title))
				.setMessage(getString(R.string.import_help))
				.setPositiveButton(android.R.string.ok, null)
				.create().show();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// onResume runs again after every pause, so this flag, kept through recreation, keeps a
		// finished import from being read a second time; a shown progress bar means a parse runs.
		if(importDone || findViewById(R.id.import_progress_bar).getVisibility() == View.VISIBLE) return;

		final Intent launchIntent = getIntent();
		final Uri fileUri = launchIntent.getData();
		if(fileUri == null) {
			Utils.showMessage(this, getString(R.string.import_null_uri));
			return;
		}

		InputStream inputStream;
		try {
			final String scheme = fileUri.getScheme();
			if(scheme == null) {
				Utils.showMessage(this, getString(R.string.import_null_uri_scheme));
				return;
			}
			switch(scheme) {
				case "content":
					// In both branches the name is set before the stream is opened, so the
					// not-found message below can include it.
					importedFileName = Utils.fileNameFor(this, fileUri);
					inputStream = getContentResolver().openInputStream(fileUri);
					break;
				case "file":
					final String filePath = fileUri.getPath();
					if(filePath == null) {
						Utils.showMessage(this, getString(R.string.import_invalid_file_path));
						return;
					}
					final File file = new File(filePath);
					importedFileName = file.getName();
					inputStream = new FileInputStream(file);
					break;
				default:
					Utils.showMessage(this, getString(R.string.import_unhandled_uri_scheme, scheme));
					return;
			}
		} catch (final FileNotFoundException ignored) {
			final String message = String.format(getString(R.string.import_file_not_found), importedFileName);
			Utils.showMessage(this, message);
			return;
		}

		final ProgressBar progressBar = findViewById(R.id.import_progress_bar);
		// Made visible before the thread starts, so a resume during the parse finds it shown and
		// does not start a second import.
		progressBar.setVisibility(View.VISIBLE);

		// The callback gets this activity and the progress bar; the settings and stream then go to
		// a background thread, so reading the file does not block the UI thread.
		final CsvSettings csvSettings = new CsvSettings(this, new AfterParseCallback(this, 23, progressBar));

		(new Thread(new StreamTask(csvSettings, 4, inputStream))).start();
	}
}
