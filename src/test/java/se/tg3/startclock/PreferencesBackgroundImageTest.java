/*
 * Robolectric tests for the background-image controls of PreferencesActivity. They cover picking
 * an image through a GET_CONTENT result, the position, scale and rotation cycle buttons with the
 * size bar, and clearing the image after a confirmation dialog. Each test builds the activity with
 * setup() and drives its views directly. Each then pauses the controller before reading the
 * preferences file, because the tests expect the activity to write its settings during onPause.
 */
package se.tg3.startclock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesBackgroundImageTest {

	/**
	 * Opens the preferences file by its exact name, so the assertions read the same file the tests
	 * expect the activity to write.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	/**
	 * Looks up the ImageView by id and uses Robolectric's drawable shadow to return the resource
	 * id the current drawable was created from, so icons can be compared as resource ids.
	 */
	private static int iconOf(PreferencesActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void J19_pickedImageIsCopiedPreviewedAndSaved() throws Exception {
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		// With no image saved, the size bar is expected to be hidden; it should appear only once
		// an image is picked.
		assertEquals(View.GONE, activity.backgroundImageSizeBar.getVisibility());
		File picked = new File(activity.getCacheDir(), "logo.png");
		// Writes a real, decodable 400x200 PNG so the pick result points at an image wider than
		// the 125 px preview, which makes the width check below meaningful.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", picked);

		activity.backgroundImageView.performClick();
		// The click is expected to start an activity for result; the captured intent is passed
		// back to receiveResult so the result is matched to this request.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		// Answers the request as a content picker would: RESULT_OK with the picked file's URI as
		// data.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The activity is expected to copy the picked file into its files dir under the same name;
		// equal byte lengths are the check.
		File copy = new File(activity.getFilesDir(), "logo.png");
		assertEquals(picked.length(), copy.length());
		assertEquals(View.VISIBLE, activity.backgroundImageSizeBar.getVisibility());
		// The loader runs on its own thread and hands the bitmap to the UI thread
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 s, idling the main looper every 10 ms so the posted bitmap gets
		// applied; the loop ends as soon as the preview no longer shows the wait icon.
		while (iconOf(activity, R.id.background_image_add_and_preview) == R.drawable.wait && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Downsampled to fit the preview size (125 px)
		assertEquals(125, ((BitmapDrawable) activity.backgroundImageView.getDrawable()).getBitmap().getWidth());

		// Pausing triggers the save; the stored URI must point at the copy in the files dir, not
		// at the picked file in the cache dir.
		controller.pause();
		assertEquals("file://" + activity.getFilesDir() + "/logo.png", prefs().getString("36", null));
	}

	@Test
	public void J19_cycleButtonsAndSizeBarChangeAndAreSaved() {
		// Seeds the saved value under key 37 with 8, so a single position click can show the value
		// wrapping to 0 together with the upper-left icon.
		prefs().edit().putInt("37", 8).commit();
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();

		activity.positionButton.performClick();
		activity.scaleTypeButton.performClick();
		activity.rotationButton.performClick();
		// One increase followed by two decreases is a net change of one step down, which the test
		// expects to save as 98.
		activity.findViewById(R.id.background_image_size_increase).performClick();
		activity.findViewById(R.id.background_image_size_decrease).performClick();
		activity.findViewById(R.id.background_image_size_decrease).performClick();

		assertEquals(R.drawable.position_upper_left, iconOf(activity, R.id.background_image_position));
		assertEquals(R.drawable.background_image_scaling_entire_image, iconOf(activity, R.id.background_image_scale_type));
		assertEquals(R.drawable.background_image_rotate_0_deg, iconOf(activity, R.id.background_image_rotation));
		controller.pause();
		assertEquals(0, prefs().getInt("37", -1));
		assertEquals(1, prefs().getInt("q", -1));
		assertEquals(1, prefs().getInt("39", -1));
		assertEquals(98, prefs().getInt("38", -1));
	}

	@Test
	public void J19_clearAfterConfirmationEmptiesUriAndHidesSize() {
		// Saves a URI to a file that does not exist; the size bar is still expected to be visible,
		// so its visibility follows the stored URI, not a successful load.
		prefs().edit().putString("36", "file:///nowhere/logo.png").commit();
		ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		PreferencesActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.backgroundImageSizeBar.getVisibility());

		activity.findViewById(R.id.background_image_clear).performClick();
		// The clear button only opens a confirmation; nothing changes until the positive button is
		// pressed and the looper has run.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.GONE, activity.backgroundImageSizeBar.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.background_image_size_increase).getVisibility());
		assertEquals(R.drawable.background_image_get, iconOf(activity, R.id.background_image_add_and_preview));
		controller.pause();
		// After a clear the key is expected to hold an empty string rather than being removed,
		// because the null default would otherwise be returned.
		assertEquals("", prefs().getString("36", null));
	}
}
