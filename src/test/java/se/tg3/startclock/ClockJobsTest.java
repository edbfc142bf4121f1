/*
 * Drives the start clock screen (MainActivity) and its settings screen (Preferences) under
 * Robolectric, plus the background image decode task and a private parser reached by reflection.
 * Each test writes settings into the shared preferences file through store, builds an activity
 * that reads them, then steps the paused main looper with idle or tick and checks views, played
 * sounds, toasts, started intents or the values written back on pause. tick moves the clock by
 * overwriting MainActivity's private offset fields, so clock tests land on exact seconds of the
 * current hour whatever the real time is. Values written by store are never cleared within a test,
 * so later activities in the same test also see earlier keys.
 */
package se.tg3.startclock;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockJobsTest {

    /**
     * The file both screens are expected to read and write; store fills it before an activity is
     * built and assertSaved reads it back after a pause.
     */
    private static SharedPreferences saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("se.tg3.startclock.prefs.versionCode6", Context.MODE_PRIVATE);
    }

    /** Stores "key", "value" pairs as the settings screen does. */
    private static void store(String... kv) {
        SharedPreferences.Editor editor = saved().edit();
        // Takes key, value pairs; an odd count fails with an index error on the missing value.
        for (int i = 0; i < kv.length; i += 2) {
            // Only the exact texts "true" and "false" become booleans; every other value, numbers
            // included, is saved as a string, so "3600" is stored as the string "3600".
            if (kv[i + 1].matches("true|false")) editor.putBoolean(kv[i], Boolean.parseBoolean(kv[i + 1]));
            else editor.putString(kv[i], kv[i + 1]);
        }
        // commit finishes the write before returning, ahead of the activity built next.
        editor.commit();
    }

    /** Checks the saved "key", "value" pairs. */
    private static void assertSaved(String... kv) {
        // Compares text forms: String.valueOf gives "null" for a key that is not stored, so an
        // expected "null" asserts the key is absent, and a stored float 0.25 compares as "0.25".
        for (int i = 0; i < kv.length; i += 2) assertEquals(kv[i], kv[i + 1], String.valueOf(saved().getAll().get(kv[i])));
    }

    private static void idle(long ms) {
        // Runs every main-looper task that falls due within the next ms milliseconds of the paused
        // clock, such as the clock's tick callbacks and posted listener calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Field field(String name) throws Exception {
        // Looks up a private MainActivity field; setAccessible lifts the access check so tests can
        // read or overwrite the clock's offset parts.
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Sets the clock to mm:ss of this hour (plus half a second) and lets the next tick run. */
    private static void tick(MainActivity a, int minute, int second) throws Exception {
        Calendar now = Calendar.getInstance();
        // Worked example: real time 12:07:40.200 and target 10:30 give 630 - 460 = 170 whole
        // seconds and 500 - 200 = 300 ms, so the clock reads 12:10:30.500. The target is taken
        // within the current hour, so minute 0, second 0 means that hour's start and the second
        // offset may be negative.
        field("prefsTimeOffset_SecOnly").setInt(a, minute * 60 + second - now.get(Calendar.MINUTE) * 60 - now.get(Calendar.SECOND));
        // Half a second past the target puts the reading mid-second, 500 ms from either
        // neighbouring second.
        field("prefsTimeOffset_MilliSecOnly").setInt(a, 500 - now.get(Calendar.MILLISECOND));
        idle(1000);
    }

    private static MainActivity clock() {
        // setupActivity creates, starts and resumes; each call builds a new activity that reads
        // the settings and qualifiers current at that moment.
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static ActivityController<Preferences> settings() {
        // Returns the controller rather than the activity so tests can pause and resume, and pause
        // is when the settings screen writes its values.
        return Robolectric.buildActivity(Preferences.class).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Ticks at each minute, second and checks which of the sounds played. */
    private static void assertSounds(MainActivity a, int[][] minuteSecondSound, int... sounds) throws Exception {
        // Each row is {minute, second, expected sound}; an expected 0 matches none of the listed
        // sounds, since Android resource ids are never 0, so such a row asserts silence.
        for (int[] c : minuteSecondSound) {
            ShadowSoundPool pool = shadowOf((android.media.SoundPool) field("soundPool").get(a));
            // Clears earlier plays so each row checks only what its own tick played.
            pool.clearPlayed();
            tick(a, c[0], c[1]);
            for (int sound : sounds) assertEquals(c[0] + ":" + c[1], sound == c[2], pool.wasResourcePlayed(sound));
        }
    }

    /** A picture file as a gallery holds it. */
    private static File image(Context c) throws Exception {
        // Copies the app's own background png into app storage as picked.png; the relative source
        // path needs the module directory as working directory, and Files.copy fails if picked.png
        // already exists, so each test calls this at most once.
        File image = new File(c.getFilesDir(), "picked.png");
        Files.copy(new File("src/main/res/drawable/generic_background.png").toPath(), image.toPath());
        return image;
    }

    /** Polls until the image view got a decoded bitmap from the background task. */
    private static boolean decoded(ImageView view) throws Exception {
        // Waits up to 50 rounds of 100 ms sleep, about five seconds, for the decode off the main
        // thread, idling the looper each round so a result posted to the main thread reaches the
        // view.
        for (int i = 0; i < 50 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            idle(10);
        }
        return view.getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void J1_startClockShowsOffsetTimeInColoursFullScreen() throws Exception {
        // One hour of offset, yellow text on dark red, full screen; colours are stored as six hex
        // digits without alpha.
        store("timeOffset", "3600", "textColor", "ffff00", "backgroundColor", "800000", "fullScreen", "true");
        MainActivity a = clock();
        // Either of two HH:MM times an hour ahead, now and one second later, so a minute turning
        // over during the test still matches; %tR accepts the long milliseconds directly.
        String inAnHour = String.format("%tR|%tR", System.currentTimeMillis() + 3600000, System.currentTimeMillis() + 3601000);
        idle(1000);
        assertTrue(text(a, R.id.tv1_start_time_portrait_layout).matches(inAnHour));
        assertTrue(text(a, R.id.tv2_start_time_portrait_layout).matches("\\d\\d"));
        // The stored colours come back fully opaque, with alpha ff.
        assertEquals(0xffffff00, ((TextView) a.findViewById(R.id.tv2_start_time_portrait_layout)).getCurrentTextColor());
        assertEquals(0xff800000, ((ColorDrawable) a.findViewById(R.id.start_time_portrait_layout).getBackground()).getColor());
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With no image path stored the portrait background shows the bundled generic_background
        // resource.
        assertEquals(R.drawable.generic_background, shadowOf(((ImageView) a.findViewById(R.id.start_time_portrait_background_image)).getDrawable()).getCreatedFromResId());

        // A stored path makes the next clock decode the picked file in the background instead.
        store("backgroundImagePath", image(a).getPath());
        // Activities built after this use the landscape layouts.
        RuntimeEnvironment.setQualifiers("land");
        MainActivity land = clock();
        // Landscape shows hours, minutes and a trailing colon in tv1.
        assertTrue(text(land, R.id.tv1_start_time_landscape_layout).matches("\\d\\d:\\d\\d:"));
        assertTrue(decoded((ImageView) land.findViewById(R.id.start_time_landscape_background_image)));
    }

    @Test
    public void J2_callupClockLayoutsPerIntervalAndOrientation() throws Exception {
        // Call-up clock, 60 s interval, 120 s call-up: at 10:30 the shown time is 10:30 + 120 s =
        // 12:30, displayed as minute 12 in the start layout, which has no call-up seconds field.
        store("useAs", "callupTime", "startInterval", "60", "callup", "120");
        MainActivity a = clock();
        tick(a, 10, 30);
        assertEquals("12", text(a, R.id.tv2_start_time_portrait_layout));
        assertNull(a.findViewById(R.id.tv3_callup_time_portrait_layout));

        // With a 30 s interval seconds matter: 10:30 + 90 s = 12:00 fills both the minute and
        // second fields of the call-up layout.
        store("startInterval", "30", "callup", "90");
        a = clock();
        tick(a, 10, 30);
        assertEquals("12", text(a, R.id.tv2_callup_time_portrait_layout));
        assertEquals("00", text(a, R.id.tv3_callup_time_portrait_layout));

        // Landscape puts the whole call-up time in tv1; later, 240 s at a 120 s interval gives
        // 10:30 + 240 s = 14:30, shown only up to minute 14.
        RuntimeEnvironment.setQualifiers("land");
        a = clock();
        tick(a, 10, 30);
        assertTrue(text(a, R.id.tv1_callup_time_landscape_layout).matches("\\d\\d:12:00"));
        store("startInterval", "120", "callup", "240");
        a = clock();
        tick(a, 10, 30);
        assertTrue(text(a, R.id.tv1_callup_time_landscape_layout).matches("\\d\\d:14"));
    }

    @Test
    public void J3_soundsAtTheirSecondsOfTheInterval() throws Exception {
        // 30 s interval, 10 s pre-warning, three get-ready beeps: the start falls at 7:30, the
        // pre-warning 10 s before at 7:20, 7:25 is silent and 7:28 is one of the beeps before the
        // start.
        store("startInterval", "30", "preWarning", "10", "noGetReadyBeeps", "3", "sound", "whistle1");
        MainActivity a = clock();
        assertSounds(a, new int[][] {{7, 20, R.raw.prewarning}, {7, 25, 0}, {7, 28, R.raw.whistle1_get_ready}, {7, 30, R.raw.whistle1_start}},
                R.raw.prewarning, R.raw.whistle1_get_ready, R.raw.whistle1_start);
    }

    @Test
    public void J4_infoTextToastEverySixSeconds() throws Exception {
        store("infoTextEnabled", "true", "infoText", "Lane 2", "textColor", "ff0000");
        // Size and position are fractions written with putFloat, since store only writes strings
        // and booleans.
        saved().edit().putFloat("infoTextSize", 0.4f).putFloat("infoTextPos", 0.5f).commit();
        MainActivity a = clock();
        // Drops toasts from start-up so the counts below only see the ticks.
        ShadowToast.reset();
        // Second 13 is no multiple of six and shows nothing; second 18 is, and shows the toast.
        tick(a, 3, 13);
        assertEquals(0, ShadowToast.shownToastCount());
        tick(a, 3, 18);
        Toast toast = ShadowToast.getLatestToast();
        TextView info = (TextView) toast.getView().findViewById(R.id.info_text);
        assertEquals("Lane 2", info.getText().toString());
        assertEquals(0xffff0000, info.getCurrentTextColor());
        // A size fraction of 0.4 comes out as 95 sp, compared in pixels within half a pixel.
        assertEquals(95 * a.getResources().getDisplayMetrics().scaledDensity, info.getTextSize(), 0.5f);
        int height = a.getResources().getDisplayMetrics().heightPixels;
        // Position 0.5 puts the toast about halfway down, within a tenth of the screen height.
        assertEquals(height / 2, toast.getYOffset(), height / 10);
    }

    @Test
    public void J5_menuItemAndLongPressOpenPreferences() {
        MainActivity a = clock();
        // Both the menu entry and a long press on the seconds field open the settings screen;
        // getNextStartedActivity consumes each intent, so the second check sees only the long
        // press.
        assertTrue(shadowOf(a).clickMenuItem(R.id.preferences_menu));
        assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tv2_start_time_portrait_layout).performLongClick();
        assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Selects, per spinner id, the item at the position that follows it. */
    private static void select(Activity a, int... idAndPosition) {
        // Pairs of spinner id and position; idle(100) after each lets the selection listener,
        // which the spinner calls through the main looper, run before the next choice, since the
        // call-up choices depend on the interval chosen before.
        for (int i = 0; i < idAndPosition.length; i += 2) {
            ((Spinner) a.findViewById(idAndPosition[i])).setSelection(idAndPosition[i + 1]);
            idle(100);
        }
    }

    @Test
    public void J6_spinnersSaveTheirChoices() {
        ActivityController<Preferences> c = settings();
        Preferences p = c.get();
        // Interval position 1 is 30 s; call-up, pre-warning, beeps and sound are chosen under it,
        // then the interval moves to position 3 and the call-up spinner shows that interval's own
        // choice.
        select(p, R.id.use_as_spinner, 1, R.id.start_interval_spinner, 1, R.id.callup_spinner, 2, R.id.preWarning_spinner, 3,
                R.id.get_ready_beeps_spinner, 2, R.id.sound_spinner, 4, R.id.start_interval_spinner, 3);
        assertEquals("2 minutes before start", ((Spinner) p.findViewById(R.id.callup_spinner)).getSelectedItem());
        // Going back to 30 s restores the 1:30 chosen earlier, so call-up and pre-warning are kept
        // per interval, saved also under the ...30sec keys.
        select(p, R.id.start_interval_spinner, 1);
        assertEquals("1:30 before start", ((Spinner) p.findViewById(R.id.callup_spinner)).getSelectedItem());
        c.pause();
        assertSaved("useAs", "callupTime", "startInterval", "30", "callup", "90", "callup30sec", "90",
                "preWarning", "15", "preWarning30sec", "15", "noGetReadyBeeps", "2", "sound", "gunshot");
    }

    @Test
    public void J7_offsetFullScreenAndInfoTextSavedOnPause() {
        // Without a hardware menu key the screen shows the hint on how to reach the settings.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        ActivityController<Preferences> c = settings();
        Preferences p = c.get();
        ((EditText) p.findViewById(R.id.time_offset_value)).setText(" -2,5 ");
        p.findViewById(R.id.full_screen_checkbox).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.hint_enter_prefs_caption).getVisibility());
        // Size and position controls stay hidden until the info text is switched on.
        assertEquals(View.GONE, p.findViewById(R.id.info_text_size).getVisibility());
        p.findViewById(R.id.info_text_checkbox).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.info_text_size).getVisibility());
        ((EditText) p.findViewById(R.id.info_text)).setText(" Lane 2 ");
        SeekBar position = (SeekBar) p.findViewById(R.id.info_text_position);
        position.setProgress(25);
        // The test calls the stop-tracking listener by hand after setProgress; progress 25 ends up
        // saved as 0.25.
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        c.pause();
        assertSaved("timeOffset", "-2.5", "fullScreen", "true", "infoTextEnabled", "true", "infoText", "Lane 2", "infoTextPos", "0.25");
    }

    private static void touch(View v, float x, float y) {
        // A single ACTION_DOWN at (x, y) in the view's own coordinates, with no move or up event.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void J8_colourPickerSetsTextColour() {
        ActivityController<Preferences> c = settings();
        Preferences p = c.get();
        p.findViewById(R.id.text_color_button).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View hue = dialog.findViewById(se.tg3.colorpicker.R.id.colorpicker_view_hue);
        View field = dialog.findViewById(se.tg3.colorpicker.R.id.colorpicker_view_sat_val);
        // Hue strip at its left edge, half-way down, then the saturation-value field at its
        // top-right corner; confirming gives opaque 0xff00ffff on the button text.
        touch(hue, 0, hue.getMeasuredHeight() / 2f);
        touch(field, field.getMeasuredWidth(), 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0xff00ffff, ((Button) p.findViewById(R.id.text_color_button)).getCurrentTextColor());

        p.findViewById(R.id.background_color_button).performClick();
        idle(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        c.pause();
        // The picked text colour is saved as six hex digits without the alpha byte.
        assertSaved("textColor", "00ffff", "backgroundColor", "null");
    }

    @Test
    public void J9_backgroundImagePickScaleAndRemove() throws Exception {
        ActivityController<Preferences> c = settings();
        Preferences p = c.get();
        ImageView preview = (ImageView) p.findViewById(R.id.background_image_preview);
        // Clicking the preview asks for an image with an ACTION_PICK intent.
        preview.performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File image = image(p);
        Uri uri = Uri.parse("content://gallery/images/7");
        // The fake gallery answers uri 7 with a cursor whose first column holds the copied file's
        // path, which the screen then decodes into the preview.
        shadowOf(p.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int index) { return image.getPath(); }
            @Override public void close() {}
        });
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(decoded(preview));
        // A pick that resolves to no cursor, or to no row, keeps the image
        shadowOf(p.getContentResolver()).setCursor(Uri.parse("content://gallery/images/8"), new BaseCursor() {
            @Override public boolean moveToFirst() { return false; }
            @Override public void close() {}
        });
        // Uri 8 has a cursor with no row and uri 9 no cursor at all; neither replaces the stored
        // path.
        for (String none : new String[] {"content://gallery/images/8", "content://gallery/images/9"}) {
            shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(none)));
        }
        // One click on the scale type leads to a saved index of 2.
        p.findViewById(R.id.background_image_scale_type).performClick();
        c.pause();
        assertSaved("backgroundImagePath", image.getPath(), "backgroundImageScaleTypeIndex", "2");

        // After resume, a further scale click and a confirmed removal hide the preview, show the
        // get-image button again and save an empty path with index 0.
        c.resume();
        p.findViewById(R.id.background_image_scale_type).performClick();
        p.findViewById(R.id.remove_background_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(View.GONE, preview.getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.get_background_image).getVisibility());
        c.pause();
        assertSaved("backgroundImagePath", "", "backgroundImageScaleTypeIndex", "0");
    }

    @Test
    public void backgroundImage_decodesAPathThatOnlyTheTaskHolds() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // queued::add serves as the executor, so the task's work sits in the list and runs only
        // when the test calls it.
        java.util.List<Runnable> queued = new java.util.ArrayList<>();
        // new String gives a path object no other variable refers to, so only the task keeps it
        // alive through the System.gc() below.
        new DecodeAndDownsampleImage_AsyncTask(view, new String(image(view.getContext()).getPath()))
                .executeOnExecutor(queued::add, 100, 100);
        System.gc();
        // Runs the queued work on the test thread after the collection; decoded then idles the
        // looper for the result.
        queued.get(0).run();
        assertTrue(decoded(view));
        // The picture's own 48 px, not a decode of no file
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void J10_airplaneHintAndBackUpRestartClock() {
        // Airplane mode is off at start here, so the hint to switch it on shows.
        Preferences p = Robolectric.setupActivity(Preferences.class);
        View hint = p.findViewById(R.id.hint_flight_mode_caption);
        assertEquals(View.VISIBLE, hint.getVisibility());
        Settings.Global.putInt(p.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // The hint is checked only after ACTION_AIRPLANE_MODE_CHANGED is sent and the looper has
        // run, which delivers the broadcast.
        p.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle(100);
        assertEquals(View.GONE, hint.getVisibility());

        // The home (up) item and back press each must start MainActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finish the settings screen.
        assertTrue(shadowOf(p).clickMenuItem(android.R.id.home));
        Preferences back = Robolectric.setupActivity(Preferences.class);
        back.onBackPressed();
        for (Preferences left : new Preferences[] {p, back}) {
            Intent intent = shadowOf(left).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(left.isFinishing());
        }
    }

    @Test
    public void parseAndFormat_acceptsCommaDropsWholeFractionAndSavesBadInputAsZero() throws Exception {
        Method m = Preferences.class.getDeclaredMethod("parseAndFormat", String.class);
        // The method is private and static, so it is invoked with a null receiver.
        m.setAccessible(true);
        // Comma taken as decimal point, a zero fraction dropped ("5,0" gives "5"), and text that
        // is no number, such as "1:30" or empty, gives "0".
        String[][] inOut = {{"2,5", "2.5"}, {"5,0", "5"}, {"-1,25", "-1.25"}, {"1:30", "0"}, {"", "0"}};
        for (String[] io : inOut) assertEquals(io[0], io[1], m.invoke(null, io[0]));
    }

    @Test
    public void soundRule_preWarningWinsOverBeepAndOddIntervalRestartsAtFullHour() throws Exception {
        // Starts every 90 s counted from the full hour: 58:30 is 3510 s, 39 × 90, and the next
        // start is 0:00 at 3600 s, 40 × 90. Pre-warning 5 s and five beeps both claim 58:25; the
        // pre-warning plays there and beeps begin at 58:26. 59:59 is a beep before the 0:00 start.
        store("startInterval", "90", "preWarning", "5", "noGetReadyBeeps", "5");
        MainActivity a = clock();
        assertSounds(a, new int[][] {{58, 25, R.raw.prewarning}, {58, 26, R.raw.beep_get_ready}, {58, 30, R.raw.beep_start},
                {59, 59, R.raw.beep_get_ready}, {0, 0, R.raw.beep_start}}, R.raw.prewarning, R.raw.beep_get_ready, R.raw.beep_start);
    }

    @Test
    public void timeOffset_splitsWithOneSignAndTicksWhenTheOffsetClocksSecondTurns() throws Exception {
        // -1.3 s splits into -1 s and -300 ms, both carrying the offset's sign.
        store("timeOffset", "-1.3");
        MainActivity a = clock();
        assertEquals(-1, field("prefsTimeOffset_SecOnly").get(a));
        assertEquals(-300, field("prefsTimeOffset_MilliSecOnly").get(a));
        Method deltaTime = MainActivity.class.getDeclaredMethod("deltaTime");
        deltaTime.setAccessible(true);
        for (String offset : new String[] {"-1.3", "0.3"}) {
            store("timeOffset", offset);
            a = clock();
            int ms = field("prefsTimeOffset_MilliSecOnly").getInt(a);
            // Now plus deltaTime plus the millisecond offset is the offset clock's millisecond
            // reading when the next tick runs, which must sit within 50 ms of a whole second.
            // Example: real time at .200 and offset -0.3 read .900, so a delay near 100 ms gives
            // 200 + 100 - 300 = 0.
            long due = System.currentTimeMillis() + (int) deltaTime.invoke(a) + ms;
            // floorMod keeps the remainder in 0..999 even for a negative sum.
            long offsetClockMs = Math.floorMod(due, 1000L);
            assertTrue(offset + ": " + offsetClockMs, offsetClockMs < 50 || offsetClockMs > 950);
        }
    }
}
