/*
 * Robolectric tests for the colour-theme and info-text controls of PreferencesActivity. The colour
 * test switches themes, opens the custom-colour dialog and from it a colour picker from a separate
 * library. It sets green by touching the picker's hue bar and saturation/value field, then
 * confirms the picker before the colours dialog. The info-text test edits text, alignment, size
 * and blink in its dialog, then checks that an empty text restores the layout defaults. The
 * helpers idle the main looper so posted dialog work finishes before the assertions run.
 */
package se.tg3.startclock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesColoursAndInfoTextsTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	/**
	 * Idles first, so a dialog shown through a posted message already exists when the latest
	 * dialog is fetched.
	 */
	private static Dialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Presses the positive button and then runs pending main-thread work, so the dialog's result
	 * has been applied when this returns; it only works for androidx AlertDialogs.
	 */
	private static void ok(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the default colour of the view's background tint list; a view without a tint list
	 * makes this throw NullPointerException.
	 */
	private static int tint(View view) {
		return view.getBackgroundTintList().getDefaultColor();
	}

	@Test
	public void J15_customThemeAndColoursThroughTheDialogs() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		Button normal = activity.findViewById(R.id.custom_color_theme_normal);
		Button infoText = activity.findViewById(R.id.info_text_1_edit_button);

		activity.findViewById(R.id.color_theme_dark).performClick();
		// The dark theme is expected to hide the custom-colour button and to give the info-text
		// button a black tint with a fixed text colour.
		assertEquals(View.GONE, normal.getVisibility());
		assertEquals(Color.BLACK, tint(infoText));
		assertEquals(0xFF00BFFF, infoText.getCurrentTextColor());

		activity.findViewById(R.id.color_theme_custom).performClick();
		assertEquals(View.VISIBLE, normal.getVisibility());
		assertEquals(Color.WHITE, normal.getCurrentTextColor());

		normal.performClick();
		Dialog colours = latest();
		colours.findViewById(R.id.dialog_custom_color_background).performClick();
		// The picker is a framework android.app.AlertDialog, unlike the androidx dialogs used
		// elsewhere, so it is fetched through ShadowAlertDialog. The looper is idled before using
		// getMeasuredHeight and getMeasuredWidth, because the touch coordinates are computed from
		// those measured sizes.
		android.app.AlertDialog picker = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		View hue = picker.findViewById(se.tg3.colorpicker.R.id.colorpicker_view_hue);
		View field = picker.findViewById(se.tg3.colorpicker.R.id.colorpicker_view_sat_val);
		// Hue 120 (two thirds down the bar), full saturation and value: green.
		hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, hue.getMeasuredHeight() * 2 / 3f, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, field.getMeasuredWidth(), 0, 0));
		// The picker's OK must come before the colours dialog's OK, since the picked colour is
		// expected to reach the activity only after both dialogs are confirmed.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ok(colours);

		assertEquals(0xFF00FF00, tint(normal));
		assertEquals(0xFF00FF00, tint(infoText));
		// With the green custom tint, the info-text button's text is expected to become black.
		assertEquals(Color.BLACK, infoText.getCurrentTextColor());
		controller.pause();
		// The theme choice and the picked colour are saved; two other colour keys are expected to
		// keep their own values.
		assertEquals(2, prefs().getInt("41", -1));
		assertEquals(0xFF00FF00, prefs().getInt("o", 0));
		assertEquals(Color.WHITE, prefs().getInt("l", 0));
		assertEquals(0xFFFFA500, prefs().getInt("48", 0));
	}

	@Test
	public void J16_infoTextDialogSetsTextAndLayoutAndEmptyTextRestoresDefaults() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		Button button = activity.findViewById(R.id.info_text_1_edit_button);

		button.performClick();
		Dialog dialog = latest();
		((EditText) dialog.findViewById(R.id.dialog_info_text_text)).setText(" Club race ");
		dialog.findViewById(R.id.dialog_info_text_align_right).performClick();
		((SeekBar) dialog.findViewById(R.id.dialog_info_text_size)).setProgress(80);
		((SeekBar) dialog.findViewById(R.id.dialog_info_text_blink)).setProgress(3);
		ok(dialog);
		assertEquals("Club race", button.getText().toString());
		controller.pause();
		assertEquals("Club race", prefs().getString("i", null));
		assertEquals(2, prefs().getInt("26", -1));
		assertEquals(1.0f, prefs().getFloat("j", -1), 1e-6);
		assertEquals(3, prefs().getInt("7", -1));

		// Resuming and reopening the dialog checks that it starts from the saved values and not
		// from defaults.
		controller.resume();
		button.performClick();
		dialog = latest();
		assertEquals(80, ((SeekBar) dialog.findViewById(R.id.dialog_info_text_size)).getProgress());
		((EditText) dialog.findViewById(R.id.dialog_info_text_text)).setText("");
		ok(dialog);
		assertEquals("Info text 1", button.getText().toString());
		controller.pause();
		assertEquals("", prefs().getString("i", null));
		assertEquals(1, prefs().getInt("26", -1));
		assertEquals(0.4f, prefs().getFloat("j", -1), 1e-6);
		assertEquals(0, prefs().getInt("7", -1));
	}
}
