package se.tg3.startlistimporter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * ActivityStartListXmlImporter class.
 * Invoked from another app to import an XML file of start list entries.
 */
public class ActivityStartListXmlImporter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityStartList);
        imported = savedInstanceState != null && savedInstanceState.getBoolean("imported");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("imported", imported);
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menuInfo) {
            // Display some help info for the user.
            new AlertDialog.Builder(this)
                    .setTitle(getString(StringIds.helpTitle))
                    .setMessage(getString(StringIds.helpMessage))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs every time the activity returns to the foreground. Without this guard a
        // finished import would be parsed and saved again, and a running one (its progress bar
        // shows) started twice. The flag is set only after a successful save and kept through
        // recreation, so a failed parse is retried on the next resume.
        if (imported || findViewById(ViewIds.progressBar).getVisibility() == View.VISIBLE) {
            return;
        }

        // Check that we're being used to open a file.
        final Intent intent = getIntent();
        final Uri data = intent.getData();
        if (data == null) {
            MessageUtils.showMessage(this, getString(StringIds.noUriError));
            return;
        }

        // Get the file that we were asked to open.
        final String scheme;
        final InputStream inputStream;
        try {
            scheme = data.getScheme();
            if (scheme == null) {
                MessageUtils.showMessage(this, getString(StringIds.noSchemeError));
                return;
            }
            switch (scheme) {
                case "file": {
                    // A file URI carries the path of the file directly.
                    final String path = data.getPath();
                    if (path == null) {
                        MessageUtils.showMessage(this, getString(StringIds.noPathError));
                        return;
                    }
                    final File file = new File(path);
                    fileName = file.getName();
                    inputStream = new FileInputStream(file);
                    break;
                }
                case "content":
                    // The file has been shared using a content URI scheme.
                    fileName = MessageUtils.getDisplayName(this, data);
                    inputStream = getContentResolver().openInputStream(data);
                    break;
                default: {
                    final String message = String.format(getString(StringIds.unsupportedSchemeError), scheme);
                    MessageUtils.showMessage(this, message);
                    return;
                }
            }
        } catch (final FileNotFoundException e) {
            // Both branches assign fileName before the call that can throw, so this message names
            // the file that failed to open.
            final String message = String.format(getString(StringIds.fileNotFoundError), fileName);
            MessageUtils.showMessage(this, message);
            return;
        }

        // Parse the XML file to extract the start list data.
        final ProgressBar progressBar = findViewById(ViewIds.progressBar);
        // Shown only once a stream is open, so none of the early returns above can leave it
        // visible. Every callback path hides it again.
        progressBar.setVisibility(View.VISIBLE);
        final XmlParserTask.XmlParseCallback callback = new XmlParserTask.XmlParseCallback() {
            @Override
            public void onStartListParsed(final StartList startList) {
                // Save before setting the flag, so imported is never true for a start list that
                // was not handed to the saver.
                new StartListSaver(ActivityStartListXmlImporter.this, startList).save(fileName);
                imported = true;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRowError(final int line, final int column, final String message) {
                // Line, column and message are passed in that order, so the format string must take two
                // integers followed by the text.
                final String errorMessage = String.format(getString(StringIds.xmlParseErrorFormat), line, column, message);
                MessageUtils.showMessage(ActivityStartListXmlImporter.this, errorMessage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onEmpty() {
                // Reported apart from row errors because there is no line or column to show.
                MessageUtils.showMessage(ActivityStartListXmlImporter.this, getString(StringIds.xmlEmptyError));
                progressBar.setVisibility(View.GONE);
            }

            // Reuses the file-not-found text, so a read failure during parsing looks the same to
            // the user as one while opening.
            @Override
            public void onFileError() {
                final String message = String.format(getString(StringIds.fileNotFoundError), fileName);
                MessageUtils.showMessage(ActivityStartListXmlImporter.this, message);
                progressBar.setVisibility(View.GONE);
            }
        };
        new XmlParserTask(this, callback).parse(inputStream);
    }

    // Other app fields.
    private String fileName;
    private boolean imported;

}
