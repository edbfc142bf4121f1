package se.tg3.startclock;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.ContextCompat;

/**
 * Click listener of the settings screen, its job picked by the id.
 */
public class PreferencesClickListener implements View.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;

	public PreferencesClickListener(final PreferencesActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		switch (id) {
			case 0: // airplane mode help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.airplane_mode_title, 0, R.string.help_airplane_mode);
				break;
			case 1: // time adjustment help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.time_adjustment_title, 0, R.string.help_time_adjustment);
				break;
			case 2: // background image help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.background_image_title, 0, R.string.help_background_image_ingress,
						R.drawable.background_image_get, R.string.help_background_image_add_and_preview,
						R.drawable.position_center_center, R.string.help_background_image_position,
						R.drawable.background_image_scaling_cropped, R.string.help_background_image_scaling,
						R.drawable.background_image_rotate_auto, R.string.help_background_image_rotation,
						R.drawable.background_image_remove, R.string.help_background_image_clear,
						R.drawable.font_size_increase, R.string.help_background_image_relative_size);
				break;
			case 3: // start list help, HelpActivity
				// The start list help is longer than the dialog holds, so it has a screen of its own
				android.content.Intent intent = new android.content.Intent(activity, HelpActivity.class);
				intent.putExtra("Help_layout_res_id", R.layout.help_start_list_activity);
				activity.startActivity(intent);
				break;
			case 4: // time source help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.time_source_title, R.drawable.time_source_device, R.string.help_time_source_this_device,
						R.drawable.time_source_gnss, R.string.help_time_source_gnss, 0, R.string.help_time_source_gnss_more,
						0, R.string.help_time_source_gnss_status);
				break;
			case 5: // time capture help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.time_capture_title, R.drawable.time_capture, R.string.help_time_capture);
				break;
			case 6: // start window help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.start_window_title, 0, R.string.help_start_window);
				break;
			case 7: // false start help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.false_start_title, R.drawable.false_start, R.string.help_false_start,
						0, R.string.help_false_start_details);
				break;
			case 8: // camera help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.camera_title, 0, R.string.help_camera, 0, R.string.help_camera_prioritize,
						0, R.string.help_camera_flash, 0, R.string.help_camera_icons_in_main_timing_window,
						0, R.string.help_camera_show_hide_preview, 0, R.string.help_camera_picture_taken,
						0, R.string.help_camera_error_taking_picture, 0, R.string.help_camera_if_false_start);
				break;
			case 9: // start interval dialog
				PreferencesChoiceListener.show(activity, 9);
				break;
			case 10: // get ready dialog
				PreferencesChoiceListener.show(activity, 10);
				break;
			case 11: // start interval help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.start_interval_title, 0, R.string.help_start_interval);
				break;
			case 12: // pre-warning dialog
				PreferencesChoiceListener.show(activity, 12);
				break;
			case 13: // normal colours dialog
				activity.showCustomColorDialog(R.string.text_color_normal, activity.normalColor, activity.customNormalColor, new PreferencesCallback(activity, 6));
				break;
			case 14: // get ready colours dialog
				activity.showCustomColorDialog(R.string.text_color_get_ready, activity.getReadyColor, activity.customGetReadyColor, new PreferencesCallback(activity, 7));
				break;
			case 15: // start colours dialog
				activity.showCustomColorDialog(R.string.text_color_start, activity.startColor, activity.customStartColor, new PreferencesCallback(activity, 8));
				break;
			case 16: // info text 1 dialog
				showInfoTextDialog(activity.infoText1, activity.infoText1EditButton, R.string.info_text_1);
				break;
			case 17: // info text 2 dialog
				showInfoTextDialog(activity.infoText2, activity.infoText2EditButton, R.string.info_text_2);
				break;
			case 18: // function dialog
				PreferencesChoiceListener.show(activity, 18);
				break;
			case 19: // time zero dialog
				PreferencesChoiceListener.show(activity, 19);
				break;
			case 20: // time adjustment dialog
				PreferencesChoiceListener.show(activity, 20);
				break;
			case 21: // get ready help dialog
				PreferencesActivity.showHelpDialog(activity, R.string.get_ready_beeps_title, 0, R.string.help_get_ready);
				break;
			case 22: // pick the background image
				activity.filePicker.launch("image/*");
				break;
			case 23: // background image position
				activity.positionIndex = (activity.positionIndex + 1) % activity.positionIcons.length;
				activity.positionButton.setImageDrawable(ContextCompat.getDrawable(activity, activity.positionIcons[activity.positionIndex]));
				break;
			case 24: // background image scale type
				activity.scaleTypeIndex = (activity.scaleTypeIndex + 1) % activity.scaleTypeIcons.length;
				activity.scaleTypeButton.setImageDrawable(ContextCompat.getDrawable(activity, activity.scaleTypeIcons[activity.scaleTypeIndex]));
				break;
			case 25: // background image rotation
				activity.rotationIndex = (activity.rotationIndex + 1) % activity.rotationIcons.length;
				activity.rotationButton.setImageDrawable(ContextCompat.getDrawable(activity, activity.rotationIcons[activity.rotationIndex]));
				// The preview is loaded again, turned by the new rotation
				activity.updateBackgroundImage(activity.backgroundImageUri, null);
				break;
			case 26: // clear the background image
				new AlertDialog.Builder(activity).setMessage(R.string.background_image_clear_confirmation)
						.setPositiveButton(android.R.string.ok, new PreferencesDialogListener(activity, 1))
						.setNegativeButton(android.R.string.cancel, null).create().show();
				break;
			case 27: // background image size -
				activity.backgroundImageSizeBar.setProgress(activity.backgroundImageSizeBar.getProgress() - 1);
				break;
			case 28: // background image size +
				activity.backgroundImageSizeBar.setProgress(activity.backgroundImageSizeBar.getProgress() + 1);
				break;
			case 29: // start list dialog
				PreferencesChoiceListener.show(activity, 29);
				break;
			default:
				break;
		}
	}

	// The info text dialog; OK stores its fields in the info text and sets up its button, where an
	// empty text restores the defaults. Size runs from 0.2 to 2.2, shown as 20 to 220.
	private void showInfoTextDialog(final InfoText info, final Button button, final int titleId) {
		final View layout = activity.getLayoutInflater().inflate(R.layout.info_text_dialog, null);
		final EditText text = layout.findViewById(R.id.dialog_info_text_text);
		text.setText(info.text);
		text.setTextColor(info.color);
		final View color = layout.findViewById(R.id.dialog_info_text_color);
		color.setOnClickListener(new ColorPickerListener(activity, text, 0));
		final CheckBox autoColor = layout.findViewById(R.id.dialog_info_text_auto_color);
		autoColor.setOnCheckedChangeListener((box, checked) -> color.setEnabled(!checked));
		autoColor.setChecked(info.autoColor);
		final RadioGroup alignment = layout.findViewById(R.id.dialog_info_text_alignment);
		alignment.check(alignment.getChildAt(info.alignment).getId());
		final SeekBar position = layout.findViewById(R.id.dialog_info_text_position);
		position.setProgress(Math.round(info.position * position.getMax()));
		final SeekBar size = layout.findViewById(R.id.dialog_info_text_size);
		size.setProgress(Math.round(info.size * 100) - 20);
		final SeekBar blink = layout.findViewById(R.id.dialog_info_text_blink);
		blink.setProgress(info.blinkPeriod);
		final SeekBar opacity = layout.findViewById(R.id.dialog_info_text_opacity);
		opacity.setProgress(Math.round(info.opacity * opacity.getMax()));
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setTitle(titleId);
		builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
			info.text = text.getText().toString().trim();
			info.color = text.getCurrentTextColor();
			info.autoColor = autoColor.isChecked();
			info.alignment = alignment.indexOfChild(layout.findViewById(alignment.getCheckedRadioButtonId()));
			info.position = (float) position.getProgress() / position.getMax();
			info.size = (size.getProgress() + 20) / 100f;
			// The blink style is the blink period in seconds, 0 for a steady text.
			info.blinkPeriod = blink.getProgress();
			info.opacity = (float) opacity.getProgress() / opacity.getMax();
			activity.setUpInfoText(info, button);
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}
}
