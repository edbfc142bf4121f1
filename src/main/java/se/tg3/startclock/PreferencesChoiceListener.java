/*
 * Builds and answers the settings screen's choice and picker dialogs. The static show collects the
 * row texts and the current index for the id from PreferencesActivity and passes them to
 * showChoices or showPickers. Those inflate the layout and attach new instances of this class, one
 * per row or one as the OK button, each carrying the id, a row index and the shared layout. A row
 * click writes its index into the activity or preset and refreshes the labels, while OK reads the
 * pickers, or the camera tag and bars. A row listener needs its dialog set before a click, since
 * it dismisses it.
 */
package se.tg3.startclock;

import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import timer.ImageSelector;

/**
 * Row and OK listener of the settings screen's choice and picker dialogs, its job picked by the id
 * of the listener that opens the dialog: 9 start interval, 10 get ready, 12 pre-warning, 14 start
 * window, 18 function, 29 start list (rows); 15 camera (rows and size bars, set by OK); 19 time
 * zero, 20 time adjustment (pickers).
 */
public class PreferencesChoiceListener implements View.OnClickListener, DialogInterface.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;
	/**
	 * Row position for row listeners, in the order of the dialog's row ids; OK listeners get 0 and
	 * never read it.
	 */
	public final int index;
	/**
	 * The one inflated dialog view that all listeners of a dialog share, so a camera row click and
	 * OK see the same tag and widgets.
	 */
	public final View layout;
	/**
	 * Set only on row listeners, after the dialog is built; OK listeners leave it null, and only
	 * onClick(View) dismisses it.
	 */
	public AlertDialog dialog;

	public PreferencesChoiceListener(final PreferencesActivity activity, final int id, final int index, final View layout) {
		this.activity = activity;
		this.id = id;
		this.index = index;
		this.layout = layout;
	}

	// Opens the dialog of the id with the current values
	public static void show(final PreferencesActivity a, final int id) {
		final Preset p = a.preset;
		final String[] texts;
		switch (id) {
			case 9:
				texts = new String[a.startIntervalIds.length];
				for (int i = 0; i < texts.length; i++) {
					// Row i reads preset i, so the row ids must follow the order of
					// presetStore.presets.
					final int interval = a.presetStore.presets[i].startInterval;
					// The custom row's text is the field that holds its interval in seconds.
					texts[i] = i == PresetStore.CUSTOM ? String.valueOf(interval) : a.formatDuration(interval);
				}
				// The marked row is the preset index, not an interval value.
				showChoices(a, id, R.string.start_interval_title, R.layout.start_interval_dialog, a.startIntervalIds, a.startIntervalTextIds, texts, a.presetIndex);
				break;
			case 10:
				// There can be fewer texts than rows; for example, a 5 s interval gives min(10, 4)
				// + 1 = 5 beep choices (0 to 4), so showChoices hides the rows from 5 on.
				texts = new String[p.getReadyBeeps.length];
				for (int i = 0; i < texts.length; i++) {
					final int beep = p.getReadyBeeps[i];
					texts[i] = beep == 0 ? a.getString(R.string.off) : beep + " " + a.getString(beep == 1 ? R.string.beep : R.string.beeps);
				}
				// getReadySeconds works as the row index because getReadyBeeps[i] is i.
				showChoices(a, id, R.string.get_ready_beeps_title, R.layout.get_ready_dialog, a.getReadyIds, a.getReadyTextIds, texts, p.getReadySeconds);
				break;
			case 12:
				// For a 15 s interval the choices are {-1, 5, 10}, because 15 is not below 15;
				// this gives three rows.
				texts = new String[p.prewarningSeconds.length];
				for (int i = 0; i < texts.length; i++) {
					final int prewarning = p.prewarningSeconds[i];
					texts[i] = prewarning == -1 ? a.getString(R.string.off) : a.formatDuration(prewarning) + " " + a.getString(R.string.before);
				}
				showChoices(a, id, R.string.prewarning_title, R.layout.prewarning_dialog, a.prewarningIds, a.prewarningTextIds, texts, p.prewarningIndex);
				break;
			case 14:
				texts = new String[a.startWindowNames.length];
				for (int i = 0; i < texts.length; i++) {
					// Row 1 shows the configured range instead of a fixed name.
					texts[i] = i == 1 ? a.formatStartWindowRange() : a.getString(a.startWindowNames[i]);
				}
				showChoices(a, id, R.string.start_window_title, R.layout.start_window_dialog, a.startWindowIds, a.startWindowTextIds, texts, a.startWindowIndex);
				break;
			case 18:
				showChoices(a, id, R.string.function_title, R.layout.function_dialog, a.functionIds, a.functionTextIds, names(a, a.functionNames), a.functionIndex);
				break;
			case 15:
				showChoices(a, id, R.string.camera_title, R.layout.camera_dialog, a.cameraIds, a.cameraTextIds, names(a, a.cameraNames), a.cameraSettings.camera);
				break;
			case 29:
				showChoices(a, id, R.string.activity_start_list_name, R.layout.start_list_dialog, a.startListIds, a.startListTextIds, names(a, a.startListNames), a.startListMode);
				break;
			case 19:
				// Time zero has no sign or milliseconds, so 1 and 0 fill those slots, and
				// showPickers reads the same positions as for the adjustment.
				showPickers(a, id, new int[]{1, a.timeZeroHours, a.timeZeroMinutes, a.timeZeroSeconds, 0});
				break;
			case 20:
				showPickers(a, id, a.splitTimeAdjustment());
				break;
			default:
				break;
		}
	}

	/**
	 * Turns each string resource id into its text, keeping length and order.
	 */
	private static String[] names(final PreferencesActivity a, final int[] nameIds) {
		final String[] texts = new String[nameIds.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = a.getString(nameIds[i]);
		}
		return texts;
	}

	// Shows the rows that have a text (those beyond the current preset's choices are hidden) and marks the current one
	private static void showChoices(final PreferencesActivity a, final int id, final int titleId, final int layoutId,
									final int[] rowIds, final int[] textIds, final String[] texts, final int current) {
		final View layout = a.getLayoutInflater().inflate(layoutId, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(a).setTitle(titleId).setView(layout).setNegativeButton(android.R.string.cancel, null);
		// Only the camera dialog gets an OK button; the other choice dialogs apply on a row click
		// and have only Cancel.
		if (id == 15) {
			// The chosen camera waits in the layout's tag for OK, which reads the bars too.
			layout.setTag(current);
			((SeekBar) layout.findViewById(R.id.camera_dialog_preview_size)).setProgress(a.cameraSettings.previewSize);
			((SeekBar) layout.findViewById(R.id.camera_dialog_timestamp_size)).setProgress(a.cameraSettings.timestampSize);
			builder.setPositiveButton(android.R.string.ok, new PreferencesChoiceListener(a, id, 0, layout));
		}
		// Created before the loop so that each row listener can hold the dialog and dismiss it.
		final AlertDialog dialog = builder.create();
		for (int i = 0; i < rowIds.length; i++) {
			final View row = layout.findViewById(rowIds[i]);
			// Rows beyond the texts are set to GONE so they take no space.
			if (i >= texts.length) {
				row.setVisibility(View.GONE);
				continue;
			}
			((TextView) layout.findViewById(textIds[i])).setText(texts[i]);
			// If current is at or beyond texts.length, no row is marked.
			if (i == current) row.setBackground(ImageSelector.background(a.darkTheme, a.selectedBackground));
			final PreferencesChoiceListener listener = new PreferencesChoiceListener(a, id, i, layout);
			listener.dialog = dialog;
			row.setOnClickListener(listener);
		}
		dialog.show();
	}

	// values as from splitTimeAdjustment: sign, hours, minutes, seconds, milliseconds
	private static void showPickers(final PreferencesActivity a, final int id, final int[] values) {
		final View layout = a.getLayoutInflater().inflate(id == 19 ? R.layout.time_zero_dialog : R.layout.time_adjustment_dialog, null);
		// Converts 20 sp to pixels for the picker text.
		final float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, a.resources.getDisplayMetrics());
		PreferencesActivity.setUpNumberPicker(layout.findViewById(R.id.picker_dialog_hours), 0, 23, values[1], textSize);
		PreferencesActivity.setUpNumberPicker(layout.findViewById(R.id.picker_dialog_minutes), 0, 59, values[2], textSize);
		PreferencesActivity.setUpNumberPicker(layout.findViewById(R.id.picker_dialog_seconds), 0, 59, values[3], textSize);
		// Only the adjustment dialog has the sign picker and the milliseconds field.
		if (id == 20) {
			final NumberPicker sign = layout.findViewById(R.id.picker_dialog_sign);
			sign.setMaxValue(1);
			sign.setDisplayedValues(new String[]{"+", "\u2013"});
			// Sign -1 selects picker value 1, the dash; any other sign selects "+".
			sign.setValue(values[0] == -1 ? 1 : 0);
			((TextView) layout.findViewById(R.id.picker_dialog_milliseconds)).setText(String.format(Locale.US, "%03d", values[4]));
		}
		new AlertDialog.Builder(a).setTitle(id == 19 ? R.string.time_zero_title : R.string.time_adjustment_title).setView(layout)
				.setPositiveButton(android.R.string.ok, new PreferencesChoiceListener(a, id, 0, layout)).setNegativeButton(android.R.string.cancel, null).create().show();
	}

	// A row chosen
	@Override
	public void onClick(final View view) {
		final PreferencesActivity a = activity;
		switch (id) {
			case 9:
				if (index == PresetStore.CUSTOM) {
					// A changed custom interval gets a new preset, whose get-ready and pre-warning choices fit it.
					final int seconds = PreferencesActivity.parseIntOrZero(((TextView) layout.findViewById(R.id.start_interval_dialog_22_text_custom)).getText().toString());
					// A value below 1 returns before dismiss: the dialog stays open and nothing
					// changes.
					if (seconds < 1) return;
					// An unchanged value keeps the preset and its chosen indices. A new value,
					// such as 8, gives beeps 0 to 7 with the default at 5, and pre-warnings {-1,
					// 5} with index min(2, 1) = 1.
					if (seconds != a.presetStore.presets[index].startInterval) a.presetStore.presets[index] = new Preset("74-0", seconds);
				}
				// The next three labels are refreshed because they read the new preset.
				a.presetIndex = index;
				a.preset = a.presetStore.presets[index];
				a.startIntervalButton.setText(a.formatDuration(a.preset.startInterval));
				a.updateGetReadyLabel();
				a.updatePrewarningLabel();
				a.updateStartWindowLabel();
				break;
			case 10:
				a.preset.getReadySeconds = index;
				a.updateGetReadyLabel();
				a.updateStartWindowLabel();
				break;
			case 12:
				a.preset.prewarningIndex = index;
				a.updatePrewarningLabel();
				break;
			case 14:
				a.startWindowIndex = index;
				// Row 0 turns the window off; any other row turns it on.
				a.startWindowEnabled = index != 0;
				a.updateStartWindowLabel();
				break;
			case 18:
				a.setFunction(index);
				break;
			case 15:
				// A camera row only records its choice and moves the mark, then returns without
				// dismissing; OK applies the choice and Cancel discards it.
				layout.setTag(index);
				for (int i = 0; i < a.cameraIds.length; i++) {
					layout.findViewById(a.cameraIds[i]).setBackground(i == index ? ImageSelector.background(a.darkTheme, a.selectedBackground) : null);
				}
				return;
			case 29:
				a.setStartListMode(index);
				break;
			default:
				break;
		}
		dialog.dismiss();
	}

	// OK of a picker dialog or of the camera dialog
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		final PreferencesActivity a = activity;
		if (id == 15) {
			final CameraSettings settings = a.cameraSettings;
			// The tag holds the boxed index set by showChoices or by a row click.
			settings.camera = (Integer) layout.getTag();
			settings.previewSize = ((SeekBar) layout.findViewById(R.id.camera_dialog_preview_size)).getProgress();
			settings.timestampSize = ((SeekBar) layout.findViewById(R.id.camera_dialog_timestamp_size)).getProgress();
			a.cameraButton.setText(a.cameraNames[settings.camera]);
			return;
		}
		final int hours = ((NumberPicker) layout.findViewById(R.id.picker_dialog_hours)).getValue();
		final int minutes = ((NumberPicker) layout.findViewById(R.id.picker_dialog_minutes)).getValue();
		final int seconds = ((NumberPicker) layout.findViewById(R.id.picker_dialog_seconds)).getValue();
		if (id == 19) {
			a.timeZeroHours = hours;
			a.timeZeroMinutes = minutes;
			a.timeZeroSeconds = seconds;
			a.timeZeroButton.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
		} else {
			// Picker value 1 is the dash and gives -1.
			final int sign = ((NumberPicker) layout.findViewById(R.id.picker_dialog_sign)).getValue() == 1 ? -1 : 1;
			final int milliseconds = PreferencesActivity.parseIntOrZero(((TextView) layout.findViewById(R.id.picker_dialog_milliseconds)).getText().toString());
			// Example: dash, 0 h 1 min 2 s and "250" ms give -(60 + 2 + 0.25) = -62.25 seconds.
			a.timeAdjustmentSeconds = sign * (hours * 3600 + minutes * 60 + seconds + milliseconds / 1000.0);
			// The label is rebuilt from the stored value split again into its parts.
			a.updateTimeAdjustmentLabel(a.splitTimeAdjustment());
		}
	}
}
