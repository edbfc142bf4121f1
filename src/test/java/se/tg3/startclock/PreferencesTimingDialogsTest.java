/*
 * Robolectric tests that drive PreferencesActivity through its timing dialogs and check both what
 * it shows and what it stores. Each test builds the activity, clicks a button on it to open a
 * dialog, makes a choice, and checks the label that button then shows. Stored values are read only
 * after controller.pause(), where the activity is expected to have written them. The helpers work
 * as one flow: open clicks and idles the main looper before taking the newest dialog, pick sets
 * NumberPicker values, and ok presses the positive button and idles again. The last two tests call
 * the activity's split and format helpers directly.
 */
package se.tg3.startclock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTimingDialogsTest {

	/**
	 * The defaults callers pass (-1, 0 or false) differ from the expected values, so a key that
	 * was never written fails the assert instead of passing by chance.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	/**
	 * Idling runs whatever the click posted, so the dialog is showing before it is looked up; the
	 * cast fails if the newest dialog is not an androidx AlertDialog.
	 */
	private static AlertDialog open(PreferencesActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(PreferencesActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void pick(AlertDialog dialog, int id, int value) {
		((NumberPicker) dialog.findViewById(id)).setValue(value);
	}

	/**
	 * Idling after the click lets the button's handler and the dialog's dismissal finish before
	 * the caller reads any label.
	 */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void J12_startIntervalDialogSetsPreset() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		AlertDialog dialog = open(activity, R.id.start_interval_button);
		// Row 14a's label must read "2 minute 15 second", which checks the dialog's own duration
		// formatting before anything is chosen.
		assertEquals("2 minute 15 second", ((TextView) dialog.findViewById(R.id.start_interval_dialog_14a_text)).getText().toString());
		assertTrue(dialog.findViewById(R.id.start_interval_dialog_9).getBackground() != null);

		// A preset row closes the dialog on a single click, with no OK. The same choice also
		// rewrites the prewarning label, and key "76" then holds 1.
		dialog.findViewById(R.id.start_interval_dialog_1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("10 second", text(activity, R.id.start_interval_button));
		assertEquals("5 second before", text(activity, R.id.prewarning_button));
		controller.pause();
		assertEquals(1, prefs().getInt("76", -1));
	}

	@Test
	public void J12_customIntervalIsTypedInSeconds() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		AlertDialog dialog = open(activity, R.id.start_interval_button);
		TextView seconds = dialog.findViewById(R.id.start_interval_dialog_22_text_custom);
		assertEquals("60", seconds.getText().toString());
		// A value of 0 is refused: the dialog stays open and nothing is applied. The value 95 is
		// accepted and shown as 1 minute 35 second, since 95 = 60 + 35.
		seconds.setText("0");
		dialog.findViewById(R.id.start_interval_dialog_22_custom).performClick();
		assertTrue(dialog.isShowing());

		seconds.setText("95");
		dialog.findViewById(R.id.start_interval_dialog_22_custom).performClick();
		assertEquals("1 minute 35 second", text(activity, R.id.start_interval_button));
		assertEquals(PresetStore.CUSTOM, activity.presetIndex);
		controller.pause();
		assertEquals(22, prefs().getInt("76", -1));
		assertEquals(95, prefs().getInt("79", -1));
	}

	@Test
	public void J13_getReadyAndPrewarningDialogsFitTheCurrentPreset() {
		// commit() writes synchronously, so preset 1 is already stored when the activity reads its
		// preferences during setup; apply() could still be pending at that point.
		prefs().edit().putInt("76", 1).commit();
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		AlertDialog dialog = open(activity, R.id.get_ready_button);
		// With preset 1, the test expects get-ready row 10 and prewarning row 2 to be hidden.
		// After choosing get-ready row 1 and prewarning row 0 ("Off"), keys "74-10-a" and
		// "74-10-b" hold 1 and 0.
		assertEquals(View.GONE, dialog.findViewById(R.id.get_ready_dialog_10).getVisibility());
		dialog.findViewById(R.id.get_ready_dialog_1).performClick();
		assertEquals("1 beep", text(activity, R.id.get_ready_button));

		dialog = open(activity, R.id.prewarning_button);
		assertEquals(View.GONE, dialog.findViewById(R.id.prewarning_dialog_2).getVisibility());
		assertEquals("Off", ((TextView) dialog.findViewById(R.id.prewarning_dialog_0_text)).getText().toString());
		dialog.findViewById(R.id.prewarning_dialog_0).performClick();
		assertEquals("Off", text(activity, R.id.prewarning_button));
		controller.pause();
		assertEquals(1, prefs().getInt("74-10-a", -1));
		assertEquals(0, prefs().getInt("74-10-b", -1));
	}

	@Test
	public void J17_functionAndTimeZeroDialogs() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		// The time-zero group stays GONE until function row 4 is chosen, and choosing it makes the
		// group VISIBLE.
		assertEquals(View.GONE, activity.timeZeroGroup.getVisibility());
		open(activity, R.id.function_button).findViewById(R.id.function_dialog_4).performClick();
		assertEquals("Time from zero hh:mm:ss", text(activity, R.id.function_button));
		assertEquals(View.VISIBLE, activity.timeZeroGroup.getVisibility());

		AlertDialog dialog = open(activity, R.id.time_zero_button);
		pick(dialog, R.id.picker_dialog_hours, 1);
		pick(dialog, R.id.picker_dialog_minutes, 30);
		pick(dialog, R.id.picker_dialog_seconds, 15);
		ok(dialog);
		// The picked values 1, 30 and 15 come back zero-padded to two digits, and after pause they
		// sit under keys "1", "2" and "55".
		assertEquals("01:30:15", text(activity, R.id.time_zero_button));
		controller.pause();
		assertEquals(4, prefs().getInt("f", -1));
		assertEquals(1, prefs().getInt("1", -1));
		assertEquals(30, prefs().getInt("2", -1));
		assertEquals(15, prefs().getInt("55", -1));
	}

	@Test
	public void J18_timeAdjustmentDialogRoundTripsThroughTheLongBits() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		AlertDialog dialog = open(activity, R.id.time_adjustment_button);
		// Sign picker value 1 produces a negative adjustment. 1 h 2 min 5 s 500 ms = 3600 + 120 +
		// 5 + 0.5 = 3725.5 s, so the stored value is -3725.5 and the label starts with an en dash.
		pick(dialog, R.id.picker_dialog_sign, 1);
		pick(dialog, R.id.picker_dialog_hours, 1);
		pick(dialog, R.id.picker_dialog_minutes, 2);
		pick(dialog, R.id.picker_dialog_seconds, 5);
		((TextView) dialog.findViewById(R.id.picker_dialog_milliseconds)).setText("500");
		ok(dialog);
		assertEquals("\u201301:02:05.500", text(activity, R.id.time_adjustment_button));
		controller.pause();
		// SharedPreferences has no double type, so the value is stored as the raw bits of a double
		// in a long. A delta of 0 demands exact equality, which holds because 3725.5 is exact in
		// binary.
		assertEquals(-3725.5, Double.longBitsToDouble(prefs().getLong("40", 0)), 0);

		// A second activity reads those bits back and must restore the label, the sign picker and
		// the millisecond text.
		activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		assertEquals("\u201301:02:05.500", text(activity, R.id.time_adjustment_button));
		dialog = open(activity, R.id.time_adjustment_button);
		assertEquals(1, ((NumberPicker) dialog.findViewById(R.id.picker_dialog_sign)).getValue());
		assertEquals("500", ((TextView) dialog.findViewById(R.id.picker_dialog_milliseconds)).getText().toString());
	}

	@Test
	public void J22_startWindowDialog() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		AlertDialog dialog = open(activity, R.id.start_window_button);
		assertEquals("Rally", ((TextView) dialog.findViewById(R.id.start_window_dialog_2_text)).getText().toString());
		dialog.findViewById(R.id.start_window_dialog_1).performClick();
		assertEquals("\u00b15 second", text(activity, R.id.start_window_button));
		controller.pause();
		assertEquals(1, prefs().getInt("50", -1));
		assertTrue(prefs().getBoolean("54", false));
	}

	@Test
	public void splitTimeAdjustmentAndFormatDuration() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		activity.timeAdjustmentSeconds = -3725.5;
		// The result is {sign, hours, minutes, seconds, milliseconds}. -3725.5 splits into 1·3600
		// + 2·60 + 5 + 0.5, giving {-1, 1, 2, 5, 500}. A positive 0.25 gives sign 1 and 250 ms.
		assertArrayEquals(new int[]{-1, 1, 2, 5, 500}, activity.splitTimeAdjustment());
		activity.timeAdjustmentSeconds = 0.25;
		assertArrayEquals(new int[]{1, 0, 0, 0, 250}, activity.splitTimeAdjustment());
		// A zero seconds part is dropped (120 gives "2 minute"), but a total of 0 still shows "0
		// second".
		assertEquals("1 minute 30 second", activity.formatDuration(90));
		assertEquals("2 minute", activity.formatDuration(120));
		assertEquals("0 second", activity.formatDuration(0));
	}

	@Test
	public void updateTimeAdjustmentLabelBranches() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Each row uses the order sign, hours, minutes, seconds, ms. All zeros show "Off", and one
		// nonzero unit shows alone ("1 hour", but "2 hours"). Seconds with ms show as a decimal
		// with three ms digits (5 s 25 ms gives "5.025"). A mix of h/m/s shows hh:mm:ss, with
		// ".mmm" added only when ms is nonzero.
		int[][] parts = {{1, 0, 0, 0, 0}, {1, 1, 0, 0, 0}, {-1, 2, 0, 0, 0}, {1, 0, 3, 0, 0}, {1, 0, 0, 4, 0},
				{1, 0, 0, 0, 250}, {-1, 0, 0, 5, 25}, {1, 0, 1, 5, 0}, {1, 2, 0, 0, 7}};
		String[] labels = {"Off", "1 hour", "\u20132 hours", "3 minute", "4 second", "250 millisecond", "\u20135.025 second",
				"00:01:05", "02:00:00.007"};
		// One activity is reused because each call overwrites the label completely.
		for (int i = 0; i < parts.length; i++) {
			activity.updateTimeAdjustmentLabel(parts[i]);
			assertEquals(labels[i], text(activity, R.id.time_adjustment_button));
		}
	}
}
