package se.tg3.startclock;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

/**
 * Click listener of the settings screen's buttons, its job picked by the id.
 */
public class PreferencesButtonListener implements View.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;

	public PreferencesButtonListener(final PreferencesActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // start list columns
				activity.startListColumnsValue = 3 - activity.startListColumnsValue;
				showColumns(activity.startListColumns, activity.startListColumnsValue);
				break;
			case 1: // start list file info dialog
				activity.showStartListInfo();
				break;
			case 2: // pre-warning help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.prewarning_title, 0, R.string.help_prewarning);
				break;
			case 3: // start list file info dialog
				activity.showStartListInfo();
				break;
			case 4: // start list text size -
				step(activity.startListTextSizeBar, -1);
				break;
			case 5: // start list text size +
				step(activity.startListTextSizeBar, 1);
				break;
			case 6: // start list clock size -
				step(activity.startListClockSizeBar, -1);
				break;
			case 7: // start list clock size +
				step(activity.startListClockSizeBar, 1);
				break;
			case 8: // time capture columns
				activity.timeCaptureColumnsValue = 3 - activity.timeCaptureColumnsValue;
				showColumns(activity.timeCaptureColumns, activity.timeCaptureColumnsValue);
				break;
			case 9: // time capture text size -
				step(activity.timeCaptureTextSizeBar, -1);
				break;
			case 10: // time capture text size +
				step(activity.timeCaptureTextSizeBar, 1);
				break;
			case 11: // time capture clock size -
				step(activity.timeCaptureClockSizeBar, -1);
				break;
			case 12: // sound help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.sound_title, 0, R.string.help_sound);
				break;
			case 13: // time capture clock size +
				step(activity.timeCaptureClockSizeBar, 1);
				break;
			case 14: // start window dialog
				PreferencesChoiceListener.show(activity, 14);
				break;
			case 15: // camera dialog
				PreferencesChoiceListener.show(activity, 15);
				break;
			case 16: // bottom of the layout
				// The blank end of the settings only takes the tap. Nothing in this version acts
				// on quickGuideEnabled or colorTheme_modifiedDuringHelpDialog, so it changes nothing.
				break;
			case 17: // maximize help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.maximize_title, 0, R.string.help_maximize, R.drawable.max_screen_size,
						R.string.help_maximize_screen, R.drawable.max_brightness, R.string.help_maximize_brightness);
				break;
			case 18: // colour theme help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.text_and_background_colors_title, 0, R.string.help_text_and_background_colors);
				break;
			case 19: // info texts help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.info_texts_title, 0, R.string.help_info_text, 0, R.string.help_info_text_color,
						0, R.string.help_info_text_alignment, 0, R.string.help_info_text_position,
						0, R.string.help_info_text_blink, 0, R.string.help_info_text_opacity);
				break;
			case 20: // function help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.function_title, 0, R.string.help_function);
				break;
			case 21: // time zero help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.time_zero_title, 0, R.string.help_time_zero);
				break;
			default:
				break;
		}
	}

	// Columns are 1 or 2; the icon and its description follow the count
	private void showColumns(final ImageView view, final int columns) {
		view.setImageDrawable(ContextCompat.getDrawable(activity, activity.columnIcons[columns - 1]));
		view.setContentDescription(activity.getString(activity.columnDescriptions[columns - 1]));
	}

	// One step down or up; SeekBar keeps the progress within 0 to its max
	private void step(final SeekBar bar, final int delta) {
		bar.setProgress(bar.getProgress() + delta);
	}
}
