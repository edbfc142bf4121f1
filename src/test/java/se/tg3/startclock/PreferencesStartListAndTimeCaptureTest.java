/*
 * Robolectric tests for the start-list, time-capture, camera and false-start controls of
 * PreferencesActivity. A serialized Event in event.dat gives the start-list views file details to
 * show. Clicks go through a helper that idles the main looper, so choice dialogs opened by a click
 * exist before the test fetches the latest one and presses an option inside it. Each test pauses
 * the controller before reading the saved preferences; one test resumes afterwards to change the
 * list mode and checks that this turns time capture off.
 */
package se.tg3.startclock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import se.tg3.imports.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStartListAndTimeCaptureTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	/**
	 * Clicks a view found under the given root and runs pending main-thread work, so a dialog
	 * opened by the click is already showing.
	 */
	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Returns the newest dialog as an androidx AlertDialog; another dialog type makes the cast
		// fail.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void J20_intervalStartShowsFileInfoAndList() throws Exception {
		Event event = new Event();
		event.name = "Club race";
		event.noRunners = 42;
		event.importedFilename = "race.csv";
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "event.dat");
		// Writes the Event with Java serialization into event.dat in the files dir, where the
		// activity is expected to read it.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(event);
		}
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();

		click(root, R.id.start_list_button);
		// Choosing the first option in the start-list dialog is expected to select interval start
		// and to show the imported file name.
		click(dialog().getWindow().getDecorView(), R.id.start_list_dialog_1);
		assertEquals("Interval start", ((TextView) activity.findViewById(R.id.start_list_button)).getText().toString());
		assertEquals("race.csv", ((TextView) activity.findViewById(R.id.start_list_file_info)).getText().toString());

		click(root, R.id.start_list_file_info);
		String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
		// The info dialog must mention the event name, runner count and file name.
		assertTrue(message, message.contains("Club race") && message.contains("42") && message.contains("race.csv"));
		// The neutral button is expected to open ShowStartListActivity.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowStartListActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void J20_columnsSizesAndSpeechSaved() {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		click(root, R.id.start_list_columns);
		click(root, R.id.start_list_text_size_increase);
		click(root, R.id.start_list_clock_size_decrease);
		click(root, R.id.start_list_text_to_speech);
		assertEquals("Two columns in landscape", activity.startListColumns.getContentDescription());
		// The test delivers the text-to-speech init callback itself; the activity is then expected
		// to speak the sample text "Read aloud".
		shadowOf(activity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Read aloud", shadowOf(activity.textToSpeech).getLastSpokenText());
		controller.pause();

		// Each control was clicked once, and the test expects the saved values 2, 0.06, 0.19 and
		// 1.
		assertEquals(2, prefs().getInt("30", 0));
		assertEquals(0.06f, prefs().getFloat("13", 0), 1e-6);
		assertEquals(0.19f, prefs().getFloat("44", 0), 1e-6);
		assertEquals(1, prefs().getInt("67", 0));
	}

	@Test
	public void J21_timeSourceCaptureAndListModeSaved() {
		Application app = RuntimeEnvironment.getApplication();
		// The GPS feature is declared before setup(), so the activity sees it when it builds its
		// views.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		// The time-capture group is expected to stay hidden until capture is switched on.
		assertEquals(View.GONE, activity.timeCaptureGroup.getVisibility());

		click(root, R.id.time_source_gnss);
		click(root, R.id.time_capture);
		assertEquals(View.VISIBLE, activity.timeCaptureGroup.getVisibility());
		click(root, R.id.time_capture_columns);
		click(root, R.id.time_capture_text_size_increase);
		click(root, R.id.time_capture_clock_size_increase);
		controller.pause();
		// Key 12 and key 68 are expected to be true after choosing the GNSS time source and
		// turning capture on.
		assertTrue(prefs().getBoolean("12", false));
		assertTrue(prefs().getBoolean("68", false));
		assertEquals(2, prefs().getInt("71", 0));
		assertEquals(0.06f, prefs().getFloat("69", 0), 1e-6);
		assertEquals(0.21f, prefs().getFloat("70", 0), 1e-6);

		controller.resume();
		click(root, R.id.start_list_button);
		// Choosing the fourth list mode is expected to switch time capture off and hide its group;
		// the saved values confirm both.
		click(dialog().getWindow().getDecorView(), R.id.start_list_dialog_4);
		assertFalse(activity.timeCaptureToggle.checked);
		assertEquals(View.GONE, activity.timeCaptureGroup.getVisibility());
		controller.pause();
		assertFalse(prefs().getBoolean("68", true));
		assertEquals(4, prefs().getInt("11", 0));
	}

	@Test
	public void J23_cameraChoiceShowsAndIsSaved() {
		Application app = RuntimeEnvironment.getApplication();
		// The camera feature is declared before setup(), so the activity sees it when it builds
		// its views.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		View root = activity.getWindow().getDecorView();
		click(root, R.id.false_start);
		// The typed reaction time is expected to be saved as the int 150 under key 32, with false
		// start on under key 31.
		activity.falseStartReactionTime.setText("150");

		click(root, R.id.camera_button);
		View dialogRoot = dialog().getWindow().getDecorView();
		click(dialogRoot, R.id.camera_dialog_2);
		((SeekBar) dialogRoot.findViewById(R.id.camera_dialog_preview_size)).setProgress(80);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing the second camera option is expected to label the button "Front" and save 2.
		assertEquals("Front", ((TextView) activity.findViewById(R.id.camera_button)).getText().toString());
		controller.pause();

		assertEquals(2, prefs().getInt("45", 0));
		assertEquals(80, prefs().getInt("57", 0));
		assertEquals(50, prefs().getInt("58", 0));
		assertTrue(prefs().getBoolean("31", false));
		assertEquals(150, prefs().getInt("32", 0));
	}
}
