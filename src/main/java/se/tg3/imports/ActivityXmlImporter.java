/*
 * Imports an XML start list handed in by another app, in the same steps as the CSV importer.
 * onResume reads the intent's data URI, opens a content or file stream, shows the progress bar and
 * starts a StreamTask on a new thread with XmlSettings and an AfterParseCallback that holds the
 * progress bar. A missing URI, a missing or unsupported scheme, or an unopenable file ends in a
 * message and no parse. importDone survives recreation through the saved bundle and, together with
 * the visible progress bar, blocks a repeat import.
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

import parser.XmlSettings;

import se.tg3.startclock.R;

public class ActivityXmlImporter extends BaseActivity {
	/**
	 * Filled from the URI's display name or file name before the stream is opened, so the
	 * not-found message can name the file.
	 */
	public String importedFileName;
	public boolean importDone;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_list_importer);
		importDone = savedInstanceState != null && savedInstanceState.getBoolean("importDone");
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
		// Only the help item is handled here; any other id goes to the base class.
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
		// Stops a repeated import, since onResume also runs when the activity returns from the
		// background or is made anew; a shown progress bar means a parse is still running.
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
			// A content URI goes through the ContentResolver, a file URI is opened directly from
			// its path, and any other scheme is reported by name.
			switch(scheme) {
				case "content":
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
		// Shown on the UI thread before the parse starts; the guard at the top of onResume relies
		// on this.
		progressBar.setVisibility(View.VISIBLE);

		final XmlSettings xmlSettings = new XmlSettings(this, new AfterParseCallback(this, 24, progressBar));

		(new Thread(new StreamTask(xmlSettings, 5, inputStream))).start();
	}
}
