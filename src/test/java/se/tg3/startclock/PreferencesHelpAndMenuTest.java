/*
 * Robolectric tests for the help icons, the start-list help screen and the menu of
 * PreferencesActivity: quick guide, restore defaults, translate, privacy policy and about. Menu
 * actions are sent straight to onOptionsItemSelected with a RoboMenuItem, without inflating an
 * options menu. Each check fetches the newest dialog after its action and idles the main looper,
 * so dialogs or activities posted by the handlers exist before the asserts. The restore test also
 * runs the lifecycle to destroy and rebuilds the activity from the restart intent it captured.
 */
package se.tg3.startclock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelpAndMenuTest {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the text of a TextView inside the dialog; it fails if the id is absent or the view is
	 * not a TextView.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the handler directly and then runs pending main-thread work, so anything the handler
	 * posts has happened before the caller continues.
	 */
	private static void menu(PreferencesActivity activity, int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void J24_helpIconShowsItsTextsAndImages() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		activity.findViewById(R.id.maximize_help).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The title is read through the appcompat alertTitle id because the help dialog is an
		// androidx AlertDialog.
		assertEquals("Maximize", text(dialog, androidx.appcompat.R.id.alertTitle));
		assertEquals(activity.getString(R.string.help_maximize), text(dialog, R.id.help_dialog_text_0));
		assertEquals(activity.getString(R.string.help_maximize_brightness), text(dialog, R.id.help_dialog_text_2));
		// The help dialog has several numbered text and image slots; the ones this help entry does
		// not use are expected to be GONE and the ones it uses visible.
		assertEquals(View.GONE, dialog.findViewById(R.id.help_dialog_image_0).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.help_dialog_image_1).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.help_dialog_text_3).getVisibility());
	}

	@Test
	public void J24_startListHelpOpensHelpActivity() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		activity.findViewById(R.id.start_list_help).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		// HelpActivity is expected to receive the layout to show as an int extra named
		// "Help_layout_res_id".
		assertEquals(R.layout.help_start_list_activity, intent.getIntExtra("Help_layout_res_id", 0));
	}

	@Test
	public void J25_quickGuideWalksSixStepsAndCancelEndsIt() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		menu(activity, R.id.menu_prefs_item_quick_guide_id);
		// Each row of quickGuideData holds a title string id, a message string id and the id of
		// the view to highlight. That view must be shown while its step's dialog is up and become
		// INVISIBLE once Next closes the dialog.
		for (int[] step : activity.quickGuideData) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(step[0]), text(dialog, R.id.quick_guide_title));
			assertEquals(activity.getString(step[1]), text(dialog, R.id.quick_guide_message));
			assertTrue(activity.findViewById(step[2]).isShown());
			dialog.findViewById(R.id.quick_guide_next_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertEquals(View.INVISIBLE, activity.findViewById(step[2]).getVisibility());
		}
		// After the last step's Next, the latest dialog is still that step's closed dialog, so no
		// further step was opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		menu(activity, R.id.menu_prefs_item_quick_guide_id);
		// Restarts the guide and moves one step forward before cancelling, so quickGuideStep is
		// expected to stay at 1 and that step's box to be hidden.
		ShadowDialog.getLatestDialog().findViewById(R.id.quick_guide_next_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.quick_guide_cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, activity.quickGuideStep);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.quick_guide_sound_and_maximize_box).getVisibility());

		menu(activity, R.id.menu_prefs_item_quick_guide_id);
		// Cancelling the dialog itself, as the Back key would, is also expected to hide the
		// highlighted box.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.quick_guide_timing_box).getVisibility());
	}

	@Test
	public void J27_restoreDefaultsEmptiesPreferencesAndScreenShowsDefaults() throws Exception {
		// Seeds one preference and an empty persons.dat file, so the restore can be seen to remove
		// both.
		prefs().edit().putInt("f", 3).putString("i", "Club race").commit();
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getFilesDir(), "persons.dat");
		assertTrue(file.createNewFile());
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();

		menu(activity, R.id.menu_prefs_item_default_id);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Restoring defaults is expected to restart the screen: a new PreferencesActivity intent
		// is started and this one finishes.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The lifecycle is run through destroy before checking, so the empty preferences show that
		// pausing the finishing activity does not write the settings back.
		controller.pause().stop().destroy();
		assertTrue(prefs().getAll().isEmpty());
		assertFalse(file.exists());

		// Builds the restarted screen from the captured intent; it is expected to show the default
		// labels.
		activity = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
		assertEquals("Clock hh:mm:ss", ((TextView) activity.findViewById(R.id.function_button)).getText().toString());
		assertEquals("Info text 1", ((TextView) activity.findViewById(R.id.info_text_1_edit_button)).getText().toString());
	}

	@Test
	public void J28_translateLogoAndAboutOpenTheirScreens() {
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		menu(activity, R.id.menu_prefs_item_translate_id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking the logo in the translate dialog is expected to close it and open
		// TranslateActivity.
		dialog.findViewById(R.id.translate_logo_green).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(TranslateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		menu(activity, R.id.menu_prefs_item_privacy_policy_id);
		// The privacy policy is a plain message dialog, so its text is read through
		// android.R.id.message.
		assertEquals(activity.getString(R.string.privacy_policy_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));

		menu(activity, R.id.menu_prefs_item_about_id);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
