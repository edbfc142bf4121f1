/*
 * Checks PreferencesActivity under Robolectric against its own preferences file, whose keys are
 * short codes. Tests seed values, build the activity, then read button labels, values saved after
 * pause, the intent started on leaving, the airplane-mode hint and results of the static
 * contrastColor. Values are written back on pause, so the saving tests pause the controller before
 * reading the file.
 */
package se.tg3.startclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * A different file from the one ClockJobsTest uses; this is where PreferencesActivity reads
	 * and writes.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	private static String text(PreferencesActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void J11_storedSettingsShowInLabels() {
		// The labels below come from these stored values; "40" holds a double as raw long bits,
		// and -90 s shows as an en dash followed by 00:01:30.
		prefs().edit().putInt("76", 5).putInt("74-30-a", 3).putInt("74-30-b", 3).putInt("f", 3)
				.putString("i", "Club race").putLong("40", Double.doubleToRawLongBits(-90)).putInt("11", 2).commit();
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();

		assertEquals("30 second", text(activity, R.id.start_interval_button));
		assertEquals("3 beeps", text(activity, R.id.get_ready_button));
		assertEquals("15 second before", text(activity, R.id.prewarning_button));
		assertEquals("Countdown", text(activity, R.id.function_button));
		assertEquals("Club race", text(activity, R.id.info_text_1_edit_button));
		// Nothing is stored for the second info text, so its button keeps the default label.
		assertEquals("Info text 2", text(activity, R.id.info_text_2_edit_button));
		assertEquals("\u201300:01:30", text(activity, R.id.time_adjustment_button));
		assertEquals("Interval start (demo)", text(activity, R.id.start_list_button));
		assertEquals("Demo with fictional participants", text(activity, R.id.start_list_file_info));
	}

	@Test
	public void J11_pauseWritesEveryKeyBack() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		// Pausing without any change still writes every listed key, with defaults where nothing
		// was stored.
		controller.pause();

		SharedPreferences prefs = prefs();
		// 26 presets (one of them shares its interval with another), the custom interval and the
		// settings of savePreferences.
		for (String key : Arrays.asList("74-5-a", "74-600-b", "74-0-a", "79", "76", "77", "50", "51", "52", "53", "54", "56",
				"y", "12", "68", "73", "69", "70", "71", "72", "40", "33", "63", "f", "1", "2", "55", "31", "32", "11", "13",
				"44", "30", "67", "g", "25", "i", "22", "42", "26", "k", "j", "7", "28", "18", "23", "43", "27", "20", "19",
				"21", "29", "41", "l", "m", "n", "o", "48", "49", "36", "q", "37", "39", "r", "38", "45", "62", "60", "66",
				"64", "65", "59", "61", "47", "46", "78", "10")) {
			assertTrue(key, prefs.contains(key));
		}
		// Defaults written for keys that were never set.
		assertEquals(9, prefs.getInt("76", -1));
		assertEquals(100, prefs.getInt("32", -1));
		assertEquals(0.05f, prefs.getFloat("13", -1), 1e-6);
	}

	@Test
	public void J11_upAndBackOpenMainActivity() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Up is simulated by passing a home menu item straight to onOptionsItemSelected.
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Back goes through the OnBackPressedDispatcher; both paths must start MainActivity and
		// finish the screen.
		activity.getOnBackPressedDispatcher().onBackPressed();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void J11_airplaneModeHintFollowsTheSetting() {
		Context context = RuntimeEnvironment.getApplication();
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// airplaneModeText and airplaneModeHelp are read as fields; isShown also needs every
		// parent visible.
		assertTrue(activity.airplaneModeText.isShown());

		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		// Idling the looper delivers the broadcast before the hint is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.airplaneModeText.isShown());
		assertFalse(activity.airplaneModeHelp.isShown());

		// Turning airplane mode back off shows the hint again.
		Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.airplaneModeText.isShown());
	}

	@Test
	public void J14_soundSelectorsAndMaximizeTogglesChangeOnClickAndAreSaved() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		// A selected control is marked by having a background; unselected ones have none.
		assertNull(activity.findViewById(R.id.sound_volume_max).getBackground());

		activity.findViewById(R.id.sound_volume_max).performClick();
		activity.findViewById(R.id.sound_beep_3).performClick();
		activity.findViewById(R.id.max_screen_size).performClick();
		activity.findViewById(R.id.max_brightness).performClick();
		// The second click turns max_brightness off again, so it ends without a background.
		activity.findViewById(R.id.max_brightness).performClick();

		assertTrue(activity.findViewById(R.id.sound_volume_max).getBackground() != null);
		// Selecting volume max unmarks volume on.
		assertNull(activity.findViewById(R.id.sound_volume_on).getBackground());
		assertTrue(activity.findViewById(R.id.max_screen_size).getBackground() != null);
		assertNull(activity.findViewById(R.id.max_brightness).getBackground());
		controller.pause();
		// The clicks above reach the file only through this pause.
		assertEquals(2, prefs().getInt("33", -1));
		assertEquals(2, prefs().getInt("63", -1));
		assertTrue(prefs().getBoolean("g", false));
		assertFalse(prefs().getBoolean("25", true));
	}

	@Test
	public void contrastColorFollowsThemeAndBackground() {
		// A first argument of 0 or 1 gives a fixed blue shade whatever the background; with 2 the
		// result follows the background, white on red and black on yellow.
		assertEquals(0xFF0000FF, PreferencesActivity.contrastColor(0, Color.BLACK));
		assertEquals(0xFF00BFFF, PreferencesActivity.contrastColor(1, Color.WHITE));
		assertEquals(Color.WHITE, PreferencesActivity.contrastColor(2, 0xFFFF0000));
		assertEquals(Color.BLACK, PreferencesActivity.contrastColor(2, Color.YELLOW));
	}
}
