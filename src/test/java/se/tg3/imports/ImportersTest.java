/*
 * Drives each CSV and XML start-list importer activity end to end under Robolectric. A URI is
 * handed in through an ACTION_VIEW intent, the parse runs on its own thread, and the test pumps
 * the main looper until the next alert dialog appears. Imports are checked through that dialog's
 * text and by deserialising event.dat and persons.dat from the files dir. Content URIs from held
 * block every read until the release latch counts down, so a test can pause, resume and recreate
 * the activity while a parse is still waiting.
 */
package se.tg3.imports;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import se.tg3.startclock.R;
import se.tg3.startlistimporter.ActivityStartListCsvImporter;
import se.tg3.startlistimporter.ActivityStartListXmlImporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportersTest {
    /**
     * The six-field header row that every CSV here starts with.
     */
    private static final String HEADER = "name,organisation,className,bibNumber,startTime,controlCard\n";
    /**
     * Three rows out of start-time order. The last row has spaces around its organisation, an
     * empty control card and a one-digit hour, so the expected first person checks trimming and
     * the 09:01:30 form: 9*3600 + 1*60 + 30 = 32490 s.
     */
    private static final String CSV = HEADER
        + "Cleo Berg,OK Ost,H21,103,10:02:00,5003\n"
        + "Anna Ek,IFK Lund,D21,101,10:00:00,5001\n"
        + "Bo Lind, OK Ost ,H21,102,9:01:30,\n";
    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<StartList xmlns=\"http://www.orienteering.org/datastandard/3.0\" iofVersion=\"3.0\">\n"
        + "<Event><Name>Spring Cup</Name><StartTime><Date>2025-05-01</Date></StartTime>"
        + "<Organiser><Name>OK Ost</Name></Organiser></Event>\n";
    /**
     * The same three runners as the CSV, split over two classes. The 09:01:30 runner is second in
     * its class, so a correct import has to sort across the whole list.
     */
    private static final String XML = XML_HEAD
        + "<ClassStart><Class><Name>H21</Name></Class>\n"
        + person("Cleo", "Berg", "OK Ost", "10:02:00", "103", "5003")
        + person("Bo", "Lind", "OK Ost", "09:01:30", "102", "") + "</ClassStart>\n"
        + "<ClassStart><Class><Name>D21</Name></Class>\n"
        + person("Anna", "Ek", "IFK Lund", "10:00:00", "101", "5001") + "</ClassStart>\n</StartList>\n";
    /**
     * Each test repeats its steps for both activity classes of a format.
     */
    private static final List<Class<? extends Activity>> CSV_IMPORTERS = Arrays.asList(ActivityCsvImporter.class, ActivityStartListCsvImporter.class);
    private static final List<Class<? extends Activity>> XML_IMPORTERS = Arrays.asList(ActivityXmlImporter.class, ActivityStartListXmlImporter.class);

    /**
     * The dialog last returned by message(), so a later call waits for a newer one.
     */
    private AlertDialog seen;
    /**
     * Latch of the most recent held URI, which assertImported counts down to let that parse read.
     */
    private CountDownLatch release;

    /**
     * Family comes before Given in the markup. The start time carries a date prefix and a +02:00
     * offset, which the importers have to strip down to hh:mm:ss.
     */
    private static String person(String given, String family, String club, String time, String bib, String card) {
        return "<PersonStart><Person><Name><Family>" + family + "</Family><Given>" + given + "</Given></Name></Person>"
            + "<Organisation><Name>" + club + "</Name></Organisation><Start><StartTime>2025-05-01T" + time
            + "+02:00</StartTime><BibNumber>" + bib + "</BibNumber><ControlCard>" + card + "</ControlCard></Start></PersonStart>\n";
    }

    /**
     * Writes the text into the app's cache dir and returns a file URI for it, for tests that need
     * no pause in the parse.
     */
    private static Uri file(String name, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** A content URI whose streams give the text once release counts down, so the parse waits. */
    private Uri held(String name, String text) {
        Uri uri = Uri.parse("content://files/" + name);
        // The latch is also kept locally, so each stream waits on the latch made here even after a
        // later held call replaces release.
        CountDownLatch latch = release = new CountDownLatch(1);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
            () -> new FilterInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))) {
                @Override public int read(byte[] b, int off, int len) throws IOException {
                    try {
                        // This blocks the parse thread, not the test thread. An interrupt while
                        // waiting surfaces as an InterruptedIOException.
                        latch.await();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                    return super.read(b, off, len);
                }
            });
        return uri;
    }

    /**
     * setup() takes the activity through create, start and resume with an intent whose data is the
     * URI, or no data when uri is null.
     */
    private static ActivityController<? extends Activity> start(Class<? extends Activity> type, Uri uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).setAction(Intent.ACTION_VIEW).setData(uri);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits (bounded) for the next dialog while the parse thread runs; returns its message. */
    private String message() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the runOnUiThread posts from the parse thread, and those posts are what
            // show the dialog.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog equal to seen was already consumed by an earlier call, so it does not
            // count.
            if (dialog != null && dialog != seen) {
                seen = dialog;
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    /** Lets the main looper and any parse thread run a while, then checks how many dialogs were shown. */
    private static void assertDialogsShown(int count) throws InterruptedException {
        // About 300 ms for late posts to show any extra dialog before the count is checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The count covers every dialog shown since the test began.
        assertEquals(count, ShadowDialog.getShownDialogs().size());
    }

    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Reads back one object that the saver wrote with Java serialisation.
     */
    private static Object read(Activity activity, String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), name)))) {
            return in.readObject();
        }
    }

    /**
     * Imports the three runners through a held URI and checks the summary dialog and both saved
     * files. It also checks that pause, resume and recreate show no second dialog, and returns the
     * activity so callers can read more of its files.
     */
    @SuppressWarnings("unchecked")
    private Activity assertImported(Class<? extends Activity> type, Uri uri, String fileName, String startName) throws Exception {
        // Removes any persons.dat left by the previous importer, so the file can only pass if this
        // import writes it.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "persons.dat").delete();
        // The dialogs shown so far; exactly one more, the summary, must follow.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ActivityController<? extends Activity> controller = start(type, uri);
        Activity activity = controller.get();
        // A resume while the parse runs does not start a second one.
        controller.pause().resume();
        // Only now can the parse thread read the file, after the pause and resume above.
        release.countDown();
        String message = message();
        assertEquals(text(R.string.import_start_list_loaded_title), shadowOf(seen).getTitle().toString());
        assertTrue(message, message.contains(text(R.string.import_no_participants, 3)));
        assertTrue(message, message.contains(text(R.string.import_filename, fileName)));
        Event event = (Event) read(activity, "event.dat");
        assertEquals(3, event.noRunners);
        // The earliest and latest start after sorting by seconds, not the first and last rows of
        // the file.
        assertEquals("09:01:30", event.firstStartTime);
        assertEquals("10:02:00", event.lastStartTime);
        assertEquals(fileName, event.importedFilename);
        assertFalse(event.importedDateTime.isEmpty());
        List<Person> persons = (ArrayList<Person>) read(activity, "persons.dat");
        assertEquals(3, persons.size());
        Person first = persons.get(0);
        // The first person is the 09:01:30 runner, with the organisation trimmed and an empty
        // control card.
        assertEquals(Arrays.asList("Bo Lind", "OK Ost", "H21", "102", "09:01:30", "", startName),
            Arrays.asList(first.name, first.organisation, first.className, first.bibNumber, first.startTime, first.controlCard, first.startName));
        assertEquals("Anna Ek", persons.get(1).name);
        assertEquals("Cleo Berg", persons.get(2).name);
        // 9:01:30, 10:00:00 and 10:02:00 as seconds since midnight: 32490, 36000 and 36120.
        assertEquals(Arrays.asList(32490, 36000, 36120), Arrays.asList(first.startTimeSec, persons.get(1).startTimeSec, persons.get(2).startTimeSec));
        // A second resume does not import again, nor does the screen made anew on rotation.
        controller.pause().resume();
        controller.recreate();
        assertDialogsShown(dialogs + 1);
        return activity;
    }

    @Test
    public void J36_csvOfThreeRunnersIsSavedInStartTimeOrder() throws Exception {
        for (Class<? extends Activity> type : CSV_IMPORTERS) {
            // The CSV persons are expected to carry the start name Start.
            assertImported(type, held("runners.csv", CSV), "runners.csv", "Start");
        }
    }

    @Test
    public void J37_xmlOfThreeRunnersIsSavedWithItsEvent() throws Exception {
        for (Class<? extends Activity> type : XML_IMPORTERS) {
            // The XML persons are expected to carry an empty start name, and the event's name,
            // date and organiser come from the Event element.
            Event event = (Event) read(assertImported(type, held("runners.xml", XML), "runners.xml", ""), "event.dat");
            assertEquals(Arrays.asList("Spring Cup", "2025-05-01", "OK Ost"), Arrays.asList(event.name, event.date, event.organiser));
        }
    }

    @Test
    public void J36_J37_eachImporterReportsBadUris() throws Exception {
        List<Class<? extends Activity>> all = new ArrayList<>(CSV_IMPORTERS);
        all.addAll(XML_IMPORTERS);
        for (Class<? extends Activity> type : all) {
            // The four cases are no URI, no scheme, an https scheme and a missing file, each
            // expected to show its own text. The unhandled-scheme text takes the scheme, and the
            // not-found text takes the file's last path segment.
            start(type, null);
            assertEquals(text(R.string.import_null_uri), message());
            start(type, Uri.parse("runners.csv"));
            assertEquals(text(R.string.import_null_uri_scheme), message());
            start(type, Uri.parse("https://example.org/runners.csv"));
            assertEquals(text(R.string.import_unhandled_uri_scheme, "https"), message());
            start(type, Uri.parse("file:///nowhere/runners.csv"));
            assertEquals(text(R.string.import_file_not_found, "runners.csv"), message());
        }
    }

    @Test
    public void J36_csvErrorsShowTheImportersTexts() throws Exception {
        // Five fields on the row after the header, so the error names row 2. The message is the
        // error text, a blank line, then the row text.
        Uri badRow = file("bad.csv", HEADER + "Anna Ek,IFK Lund,D21,101,10:00:00\n");
        // The class column is empty, which goes through onMissingField rather than a plain parse
        // error.
        Uri noClass = file("noclass.csv", HEADER + "Anna Ek,IFK Lund,,101,10:00:00,5001\n");
        // Hour 25 is out of range, so seconds returns -1 and the time error is reported.
        Uri badTime = file("badtime.csv", HEADER + "Anna Ek,IFK Lund,D21,101,25:00:00,5001\n");
        // Header only: no person is read, so the file counts as empty.
        Uri empty = file("empty.csv", HEADER);
        String row = text(R.string.import_csv_row, 2, "Anna Ek,IFK Lund,D21,101,10:00:00");
        for (Class<? extends Activity> type : CSV_IMPORTERS) {
            start(type, badRow);
            assertEquals(text(R.string.import_csv_wrong_no_fields) + "\n\n" + row, message());
            start(type, badTime);
            assertTrue(message().startsWith(text(R.string.import_csv_invalid_start_time)));
            start(type, empty);
            assertTrue(message().startsWith(text(R.string.import_csv_is_empty)));
        }
        // The two importers word a missing class differently, so each is checked against its own
        // text.
        start(ActivityCsvImporter.class, noClass);
        assertTrue(message().startsWith(text(R.string.import_csv_missing_class)));
        start(ActivityStartListCsvImporter.class, noClass);
        assertTrue(message().startsWith(text(R.string.import_csv_missing_field)));
    }

    @Test
    public void J37_xmlErrorsShowTheImportersTexts() throws Exception {
        Uri broken = file("broken.xml", XML_HEAD + "<ClassStart>\n</StartList>\n");
        // 9:00 lacks the seconds the date-time pattern needs, so the dialog quotes the whole raw
        // start time after the unknown-format text.
        Uri badTime = file("badtime.xml", XML_HEAD + "<ClassStart>\n" + person("Anna", "Ek", "IFK", "9:00", "1", "") + "</ClassStart></StartList>");
        // An event with no ClassStart, so no person is read.
        Uri empty = file("empty.xml", XML_HEAD + "</StartList>\n");
        for (Class<? extends Activity> type : XML_IMPORTERS) {
            start(type, broken);
            // The expected text is formatted with an empty message argument, and the dialog must
            // start with it.
            assertTrue(message().startsWith(text(R.string.import_xml_parse_error_format, 5, 13, "")));
            start(type, badTime);
            String message = message();
            assertTrue(message, message.contains(text(R.string.import_unknown_time_format) + " 2025-05-01T9:00+02:00"));
            start(type, empty);
            assertEquals(text(R.string.import_zero_participants), message());
        }
    }

    @Test
    public void J38_helpMenuShowsTheFormats() throws Exception {
        List<Class<? extends Activity>> all = new ArrayList<>(CSV_IMPORTERS);
        all.addAll(XML_IMPORTERS);
        for (Class<? extends Activity> type : all) {
            // setupActivity gives no data, so the first dialog is the no-URI message, which is
            // consumed before the menu click.
            Activity activity = Robolectric.setupActivity(type);
            message(); // no file given
            assertTrue(shadowOf(activity).clickMenuItem(R.id.import_help_menu));
            assertEquals(text(R.string.import_help), message());
            assertEquals(text(R.string.import_title), shadowOf(seen).getTitle().toString());
        }
    }
}
