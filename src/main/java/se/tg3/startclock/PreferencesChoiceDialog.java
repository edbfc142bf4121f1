package se.tg3.startclock;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog of choice rows, each with its name, the current one highlighted; its job picked by
 * the id. 0: the start list mode, set by a click on a row. 1: the camera, a row is chosen and
 * OK sets it with the preview and timestamp size bars.
 */
public class PreferencesChoiceDialog implements View.OnClickListener, DialogInterface.OnClickListener {
	public final PreferencesActivity activity;
	public final int id;
	public final View layout;
	public final View[] rows;
	public final AlertDialog dialog;
	public int selected;

	public PreferencesChoiceDialog(final PreferencesActivity activity, final int id, final int layoutId, final int[] rowIds, final int[] textIds, final int[] names, final int selected) {
		this.activity = activity;
		this.id = id;
		layout = activity.getLayoutInflater().inflate(layoutId, null);
		rows = new View[rowIds.length];
		for (int i = 0; i < rowIds.length; i++) {
			rows[i] = layout.findViewById(rowIds[i]);
			rows[i].setOnClickListener(this);
			((TextView) layout.findViewById(textIds[i])).setText(names[i]);
		}
		select(selected);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		if (id == 1) {
			builder.setTitle(R.string.camera_title);
			((SeekBar) layout.findViewById(R.id.camera_dialog_preview_size)).setProgress(activity.cameraSettings.previewSize);
			((SeekBar) layout.findViewById(R.id.camera_dialog_timestamp_size)).setProgress(activity.cameraSettings.timestampSize);
			builder.setPositiveButton(android.R.string.ok, this);
			builder.setNegativeButton(android.R.string.cancel, null);
		} else {
			builder.setTitle(R.string.activity_start_list_name);
		}
		dialog = builder.create();
		dialog.show();
	}

	public final void select(final int index) {
		selected = index;
		for (int i = 0; i < rows.length; i++) {
			// A light translucent blue keeps the name readable in light and dark themes
			rows[i].setBackgroundColor(i == index ? 0x402196F3 : Color.TRANSPARENT);
		}
	}

	@Override
	public void onClick(final View view) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] == view) select(i);
		}
		if (id == 0) {
			activity.setStartListMode(selected);
			dialog.dismiss();
		}
	}

	// OK of the camera dialog
	@Override
	public void onClick(final DialogInterface dialogInterface, final int which) {
		final CameraSettings settings = activity.cameraSettings;
		settings.camera = selected;
		settings.previewSize = ((SeekBar) layout.findViewById(R.id.camera_dialog_preview_size)).getProgress();
		settings.timestampSize = ((SeekBar) layout.findViewById(R.id.camera_dialog_timestamp_size)).getProgress();
		activity.cameraButton.setText(activity.cameraNames[selected]);
	}
}
