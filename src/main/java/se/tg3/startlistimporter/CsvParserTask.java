package se.tg3.startlistimporter;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.tg3.imports.Person;
import se.tg3.startclock.R;

/**
 * Parses a CSV start list: a header row, then one person a row with the six fields name,
 * organisation, className, bibNumber, startTime (h:mm:ss) and controlCard, separated by commas.
 * The result or the first error goes to the callback on the UI thread.
 */
public class CsvParserTask {

    /**
     * Receives the parsed start list or the first error, on the UI thread.
     */
    public interface CsvParseCallback {
        void onStartListParsed(StartList startList);

        /**
         * index is one of the error numbers below; message names the row.
         */
        void onParseError(int index, String message);

        /**
         * A row without its name (column 0), organisation (1) or class (2); a bad name unless
         * the receiver tells them apart.
         */
        default void onMissingField(final int column, final String message) {
            onParseError(BAD_NAME, message);
        }
    }

    // The error numbers, in the order of ActivityStartListCsvImporter's texts.
    public static final int EMPTY_FILE = 0;
    public static final int BAD_HEADER = 1;
    public static final int BAD_ROW = 2;
    public static final int BAD_TIME = 3;
    public static final int BAD_NUMBER = 4;
    public static final int BAD_NAME = 5;
    public static final int READ_ERROR = 6;

    private static final int FIELDS = 6;
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2}):(\\d{2})");

    private final Activity activity;
    private final CsvParseCallback callback;
    private final String startName;

    public CsvParserTask(final Activity activity, final CsvParseCallback callback) {
        this(activity, callback, ActivityStartListCsvImporter.title);
    }

    /**
     * startName is given to every person: the file has no start names.
     */
    public CsvParserTask(final Activity activity, final CsvParseCallback callback, final String startName) {
        this.activity = activity;
        this.callback = callback;
        this.startName = startName;
    }

    /**
     * Parses the stream on a new thread.
     */
    public void parse(final InputStream inputStream) {
        new Thread(() -> parseNow(inputStream)).start();
    }

    /**
     * Parses the stream on the calling thread and closes it.
     */
    public void parseNow(final InputStream inputStream) {
        final StartList startList = new StartList();
        int row = 1;
        String line = "";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            line = reader.readLine();
            if (line == null) {
                error(EMPTY_FILE, "");
                return;
            }
            if (line.split(",", -1).length != FIELDS) {
                error(BAD_HEADER, rowText(row, line));
                return;
            }
            while ((line = reader.readLine()) != null) {
                row++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                final String[] fields = line.split(",", -1);
                if (fields.length != FIELDS) {
                    error(BAD_ROW, rowText(row, line));
                    return;
                }
                for (int i = 0; i < FIELDS; i++) {
                    fields[i] = fields[i].trim();
                }
                for (int column = 0; column < 3; column++) {
                    if (fields[column].isEmpty()) {
                        final int missing = column;
                        final String message = rowText(row, line);
                        activity.runOnUiThread(() -> callback.onMissingField(missing, message));
                        return;
                    }
                }
                if (!fields[3].matches("\\d*") || !fields[5].matches("\\d*")) {
                    error(BAD_NUMBER, rowText(row, line));
                    return;
                }
                final int seconds = seconds(fields[4]);
                if (seconds < 0) {
                    error(BAD_TIME, rowText(row, line));
                    return;
                }
                final Person person = new Person(fields[0], fields[1], fields[2], fields[3], time(seconds), fields[5], startName);
                person.startTimeSec = seconds;
                startList.persons.add(person);
            }
        } catch (final IOException e) {
            error(READ_ERROR, rowText(row, String.valueOf(e.getMessage())));
            return;
        }
        if (startList.persons.isEmpty()) {
            error(EMPTY_FILE, "");
            return;
        }
        activity.runOnUiThread(() -> callback.onStartListParsed(startList));
    }

    private String rowText(final int row, final String line) {
        return activity.getString(R.string.import_csv_row, row, line);
    }

    private void error(final int index, final String message) {
        activity.runOnUiThread(() -> callback.onParseError(index, message));
    }

    /**
     * The seconds since midnight of an h:mm:ss time, or -1 when it is not one.
     */
    static int seconds(final String time) {
        final Matcher matcher = TIME.matcher(time);
        if (!matcher.matches()) {
            return -1;
        }
        final int hours = Integer.parseInt(matcher.group(1));
        final int minutes = Integer.parseInt(matcher.group(2));
        final int seconds = Integer.parseInt(matcher.group(3));
        return hours < 24 && minutes < 60 && seconds < 60 ? hours * 3600 + minutes * 60 + seconds : -1;
    }

    /**
     * The hh:mm:ss form of seconds since midnight.
     */
    static String time(final int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
