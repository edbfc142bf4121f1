/*
 * Robolectric tests for sharing the settings as an archive and importing it with
 * PreferencesImportActivity. share() seeds an image, both start-list files and preferences, then
 * triggers the share menu and polls until a chooser intent is started. The archive read here is a
 * gzip stream of entries, each a text header "name length" followed by that many bytes. The import
 * tests copy the archive to the cache dir and wipe the files dir and preferences. They then open
 * the copy through the import screen and compare the result with what was shared. The FileProvider
 * cache is cleared before every test.
 */
package se.tg3.startclock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesShareAndImportTest {

	/** FileProvider keeps the files dir of the first test in a static cache; each test has its own. */
	@Before
	public void clearFileProviderCache() throws Exception {
		// Reaches the private static field by reflection; the lookup throws NoSuchFieldException
		// if FileProvider has no such field.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return context().getSharedPreferences("se.tg3.startclock.prefs.versionCode8", Context.MODE_PRIVATE);
	}

	/**
	 * Writes the text as UTF-8, replacing any existing file, and returns the file.
	 */
	private static File write(File dir, String name, String text) throws Exception {
		return Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/**
	 * The import screen uses framework AlertDialogs, so the message comes from the shadow of the
	 * latest android.app.AlertDialog.
	 */
	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Shares in list mode 1 with a background image and both start-list files; the chooser. */
	private static Intent share() throws Exception {
		File image = write(context().getFilesDir(), "bg.png", "png");
		write(context().getFilesDir(), "event.dat", "event");
		write(context().getFilesDir(), "persons.dat", "persons");
		prefs().edit().putInt("11", 1).putString("36", Uri.fromFile(image).toString()).commit();
		PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_prefs_item_share_id));
		Intent chooser = null;
		// Polls up to 500 times at 10 ms each, about 5 s, because the menu call does not start the
		// chooser synchronously; it returns null if nothing was started in time.
		for (int i = 0; i < 500 && chooser == null; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
			chooser = shadowOf(activity).getNextStartedActivity();
		}
		return chooser;
	}

	/** Opens the file with the import screen and presses the button of its confirmation. */
	private static PreferencesImportActivity open(File file, int button) throws Exception {
		// An explicit ACTION_VIEW intent with a file URI, as when another app opens the archive
		// with the import screen.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), context(), PreferencesImportActivity.class);
		PreferencesImportActivity activity = Robolectric.buildActivity(PreferencesImportActivity.class, intent).setup().get();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(button).performClick();
		// Waits up to about 5 s until a new dialog replaces the confirmation (the result message)
		// or the activity finishes (after cancel).
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == confirm && !activity.isFinishing(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		return activity;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void J26_shareSendsArchiveOfSettingsImageAndStartList() throws Exception {
		// The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent send = share().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The archive is shared as a FileProvider content URI under the files dir, which is why
		// the provider's cached paths are reset before each test.
		assertEquals("content://se.tg3.startclock.fileprovider/files/startclocksettings.gz", uri.toString());

		Map<String, String> entries = new HashMap<>();
		try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(new File(context().getFilesDir(), "startclocksettings.gz"))))) {
			for (String header; (header = in.readLine()) != null; ) {
				// Header "persons.dat 7", for example, is split into the name and a length of 7,
				// and exactly 7 bytes are then read as that entry's content.
				byte[] bytes = new byte[Integer.parseInt(header.split(" ")[1])];
				in.readFully(bytes);
				entries.put(header.split(" ")[0], new String(bytes, StandardCharsets.UTF_8));
			}
		}
		// Exactly four entries are expected: the settings XML, the image and both start-list
		// files.
		assertEquals(new HashSet<>(Arrays.asList("startclocksettings.xml", "bg.png", "event.dat", "persons.dat")), entries.keySet());
		assertEquals("persons", entries.get("persons.dat"));
		String xml = entries.get("startclocksettings.xml");
		assertTrue(xml.contains("<string key=\"creator\">Start Clock</string>"));
		assertTrue(xml.contains("<string key=\"creator-version\">6.4.2</string>"));
		// The image URI is expected to be stored in the XML as the bare file name, not as the full
		// URI that was saved.
		assertTrue(xml.contains("<string key=\"36\">bg.png</string>"));
		for (String key : prefs().getAll().keySet()) {
			// Every preference key except 10 and 78 must appear as a key attribute in the XML.
			assertTrue(key, key.equals("10") || key.equals("78") || xml.contains("key=\"" + key + "\""));
		}
	}

	@Test
	public void J32_importRestoresSharedSettingsAndFiles() throws Exception {
		share();
		Map<String, Object> shared = new HashMap<>(prefs().getAll());
		// Not in the XML, or in it but skipped by applySetting
		shared.keySet().removeAll(Arrays.asList("10", "78", "57", "58", "creator", "creator-version", "settings-version"));
		File archive = new File(context().getCacheDir(), "shared.gz");
		Files.copy(new File(context().getFilesDir(), "startclocksettings.gz").toPath(), archive.toPath());
		// Empties the files dir and preferences, so only the import can bring them back.
		for (File file : context().getFilesDir().listFiles()) file.delete();
		prefs().edit().clear().commit();

		open(archive, AlertDialog.BUTTON_POSITIVE);
		assertEquals("The settings have been imported.", message());
		// After import, the preferences must equal the shared snapshot minus the keys removed
		// above.
		assertEquals(shared, prefs().getAll());
		for (String name : new String[] {"bg.png", "event.dat", "persons.dat"}) {
			assertTrue(name, new File(context().getFilesDir(), name).exists());
		}
	}

	@Test
	public void J32_legacyKeysMapAsApplySettingSays() {
		// applySetting is called one XML line at a time; prefsEditor must be set first, because it
		// is the editor the method writes to.
		PreferencesImportActivity activity = Robolectric.buildActivity(PreferencesImportActivity.class).setup().get();
		activity.prefsEditor = prefs().edit();
		// Single-letter keys are expected to map to current keys: s with 11 becomes 76 with 12,
		// and v with 3,7 splits into 74-5-a and 74-10-a. The other lines are expected to add
		// nothing.
		for (String line : new String[] {"<int key=\"s\">11</int>", "<intArr key=\"v\">3,7</intArr>", "<intArr key=\"w\">2</intArr>",
				"<int key=\"99\">1</int>", "<int key=\"ab\">1</int>", "<int key=\"b\">1</int>", "<int key=\"creator\">1</int>"}) {
			activity.applySetting(line);
		}
		activity.prefsEditor.commit();
		Map<String, Object> expected = new HashMap<>();
		expected.put("76", 12);
		expected.put("74-5-a", 3);
		expected.put("74-10-a", 7);
		expected.put("74-5-b", 2);
		assertEquals(expected, prefs().getAll());
	}

	@Test
	public void J32_brokenFileResetsAndShowsError() throws Exception {
		// Seeds a file and a preference to show that a failed import clears both.
		write(context().getFilesDir(), "bg.png", "png");
		prefs().edit().putInt("76", 3).commit();
		open(write(context().getCacheDir(), "broken.gz", "not gzip"), AlertDialog.BUTTON_POSITIVE);
		// The error message is expected to contain the ZipException thrown by reading a file that
		// is not gzip data.
		assertTrue(message(), message().startsWith("The settings could not be imported.\n\njava.util.zip.ZipException"));
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(0, context().getFilesDir().list().length);
	}

	@Test
	public void J32_cancelChangesNothing() throws Exception {
		prefs().edit().putInt("76", 3).commit();
		// Pressing the negative button is expected to finish the screen and leave the existing
		// preferences untouched.
		PreferencesImportActivity activity = open(write(context().getCacheDir(), "broken.gz", "not gzip"), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertEquals(3, prefs().getInt("76", -1));
	}
}
