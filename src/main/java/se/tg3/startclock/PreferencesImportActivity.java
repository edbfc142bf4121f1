/*
 * Imports app settings from a saved XML settings file. Each onResume shows a non-cancelable
 * warning dialog whose OK and Cancel buttons get ImportConfirmListeners. applySetting turns one
 * line of the file into a write on prefsEditor, drops lines whose key fails the filter, and maps
 * two legacy settings onto other keys. resetPreferences deletes the files in internal storage,
 * clears the preferences and shows the error. This class never assigns prefsEditor, so it must be
 * set before either method runs.
 */
package se.tg3.startclock;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import base.BaseActivity;

import util.Utils;

import java.io.File;
import java.util.regex.Pattern;

public class PreferencesImportActivity extends BaseActivity {
	public SharedPreferences.Editor prefsEditor;
	public ProgressBar progressBar;
	/**
	 * When true, the "s" preset and intArr settings are skipped; all other settings are still
	 * written.
	 */
	public boolean ignoreValues;
	public final Pattern singleCharKeyPattern = Pattern.compile("^[acdfgi-oqrsvwyz12378]$");
	public final Pattern indexedKeyPattern = Pattern.compile("^74-\\d{1,3}-[ab]$");
	public final Pattern twoDigitKeyPattern = Pattern.compile("^[1-9]\\d$");
	/**
	 * The two-digit keys the filter in applySetting accepts; a two-digit key not listed here drops
	 * the line.
	 */
	public final int[] validKeys = {10, 11, 12, 13, 16, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29,
		30, 31, 32, 33, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54,
		55, 56, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80};
	public static final int defaultIndex = 0;

	public final void showError(final String errorMessage) {
		final String title = getString(R.string.import_settings_error);
		final String message = title + "\n\n" + errorMessage;
		Utils.showTitledMessage(this, R.string.import_settings, message);
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_import);
		progressBar = findViewById(R.id.preferences_import_progress_bar);
	}

	@Override
	public final void onPause() {
		super.onPause();
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onResume() {
		super.onResume();
		(new AlertDialog.Builder(this))
			.setTitle(R.string.import_settings)
			.setMessage(R.string.import_settings_warning_message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new ImportConfirmListener (this,0))
			.setNegativeButton(android.R.string.cancel, new ImportConfirmListener (this,1))
			.create().show();
	}

	public final void applySetting(final String rawSetting) {
		if(rawSetting.contains("<?xml version='1.0'?>")) return;
		if(rawSetting.contains("<settings>")) return;
		if(rawSetting.contains("</settings>")) return;

		// Splits a line shaped like <int name="42">7</int> into the type int (from after the < to
		// the first space), the key 42 (between the first pair of quotes) and the value 7 (from
		// the > to the next <).
		int startIndex = rawSetting.indexOf("<")+1;
		int endIndex;
		endIndex = rawSetting.indexOf(" ", startIndex);
		final String type = rawSetting.substring(startIndex, endIndex);
		startIndex = rawSetting.indexOf("\"", endIndex)+1;
		endIndex = rawSetting.indexOf("\"", startIndex);
		final String key = rawSetting.substring(startIndex, endIndex);
		startIndex = rawSetting.indexOf(">", endIndex)+1;
		final String value = rawSetting.substring(startIndex, rawSetting.indexOf("<",startIndex));

		boolean isLegacyKey = false;
		// A key passes in one of three shapes: a single listed character, 74-N-a or 74-N-b with
		// one to three digits, or a two-digit number found in validKeys. Anything else returns
		// without writing.
		if(key.length() == 1 && singleCharKeyPattern.matcher(key).matches()) isLegacyKey = true;
		else if(key.length() > 3 && indexedKeyPattern.matcher(key).matches()) isLegacyKey = true;
		else if(key.length() == 2 && twoDigitKeyPattern.matcher(key).matches()) {
			isLegacyKey = false;
			final int intKey = Integer.parseInt(key);
			for(final int element : validKeys) {
				if(intKey == element) isLegacyKey = true;
			}
			if(!isLegacyKey) return;
		} else return;

		if(type.equals("int")) {
			final int intVal = Integer.parseInt(value);
			if (key.equals("s")) {
				// The stored preset number selects an entry here, and the result goes under key
				// 76; for example, 11 becomes 12.
				int[] legacyPresetIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 14, 15, 16, 17, 18, 20, 21};
				if (!ignoreValues)
					prefsEditor.putInt("76", legacyPresetIndexes[intVal]);
			} else
				prefsEditor.putInt(key, intVal);
		} else if(type.equals("boolean")) {
			prefsEditor.putBoolean(key, Boolean.parseBoolean(value));
		} else if(type.equals("float")) {
			prefsEditor.putFloat(key, Float.parseFloat(value));
		} else if(type.equals("string")) {
			// a non-empty value of setting 36 is stored as a file URI into internal storage
			String actualValue = value;
			if(key.equals("36")) {
				if(!actualValue.isEmpty()) {
					actualValue = "file://" + getFilesDir() + "/" + actualValue;
				}
			}
			prefsEditor.putString(key, actualValue);
		} else if(type.equals("double")) {
			// SharedPreferences has no double type, so the raw bits are stored as a long; reading
			// the value back needs Double.longBitsToDouble.
			prefsEditor.putLong(key, Double.doubleToRawLongBits(Double.parseDouble(value)));
		} else if(type.equals("intArr") && !ignoreValues) {
			final String keySuffix;
			if(key.equals("v")) keySuffix = "-a";
			else if(key.equals("w")) keySuffix = "-b";
			else return;
			final String[] indexes = value.split(",");
			final String[] legacyTimeStrings = {"-5", "-10", "-15", "-20", "-25", "-30", "-40", "-45", "-50", "-60", "-75", "-90", "-120", "-150", "-180", "-240", "-300", "-450", "-600"};
			// Position i of the comma list goes to 74 plus the i-th time string plus the suffix,
			// so key v with the value 3,4 writes 74-5-a = 3 and 74-10-a = 4.
			for(int i=0; i<indexes.length; i++) {
				prefsEditor.putInt("74" + legacyTimeStrings[i] + keySuffix, Integer.parseInt(indexes[i]));
			}
		}
	}

	public final void resetPreferences(final String errorMessage) {
		// clear internal storage used by non-preference files
		final String[] tobeDeleted = getFilesDir().list();
		if(tobeDeleted != null) {
			for(final String fileName : tobeDeleted) {
				//noinspection ResultOfMethodCallIgnored
				new File(getFilesDir(), fileName).delete();
			}
		}
		prefsEditor.clear().apply();
		showError(errorMessage);
	}
}
