package se.tg3.startlistimporter;

import android.app.Activity;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.tg3.imports.Person;
import se.tg3.startclock.R;

/**
 * Parses an IOF XML 3.0 StartList: the event's name, date and organiser, and of each PersonStart
 * the person's given and family name, organisation, class, start time, bib number and control
 * card. The result or the first error goes to the callback on the UI thread.
 */
public class XmlParserTask {

    /**
     * Receives the parsed start list or the first error, on the UI thread.
     */
    public interface XmlParseCallback {
        void onStartListParsed(StartList startList);

        /**
         * An error at the line and column of the file.
         */
        void onRowError(int line, int column, String message);

        /**
         * The file holds no person.
         */
        void onEmpty();

        /**
         * The file could not be read.
         */
        void onFileError();
    }

    // The time of day of an ISO date-time; a zone offset after it is left as written.
    private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T(\\d{2}:\\d{2}:\\d{2}).*");

    private final Activity activity;
    private final XmlParseCallback callback;

    public XmlParserTask(final Activity activity, final XmlParseCallback callback) {
        this.activity = activity;
        this.callback = callback;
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
        final XmlPullParser parser = Xml.newPullParser();
        String path = "";
        String className = "";
        String given = "", family = "", organisation = "", startTime = "", bibNumber = "", controlCard = "";
        try (InputStream in = inputStream) {
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    path += "/" + parser.getName();
                    if (path.endsWith("/ClassStart")) {
                        className = "";
                    } else if (path.endsWith("/PersonStart")) {
                        given = family = organisation = startTime = bibNumber = controlCard = "";
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (path.endsWith("/PersonStart")) {
                        final Matcher matcher = DATE_TIME.matcher(startTime);
                        final int seconds = matcher.matches() ? CsvParserTask.seconds(matcher.group(1)) : -1;
                        if (seconds < 0) {
                            throw new XmlPullParserException(activity.getString(R.string.import_unknown_time_format) + " " + startTime);
                        }
                        final Person person = new Person((given + " " + family).trim(), organisation, className, bibNumber, matcher.group(1), controlCard, null);
                        person.startTimeSec = seconds;
                        startList.persons.add(person);
                    }
                    path = path.substring(0, path.lastIndexOf('/'));
                } else if (event == XmlPullParser.TEXT) {
                    final String text = parser.getText().trim();
                    if (path.endsWith("/StartList/Event/Name")) startList.event.name = text;
                    else if (path.endsWith("/StartList/Event/StartTime/Date")) startList.event.date = text;
                    else if (path.endsWith("/StartList/Event/Organiser/Name")) startList.event.organiser = text;
                    else if (path.endsWith("/ClassStart/Class/Name")) className = text;
                    else if (path.endsWith("/PersonStart/Person/Name/Given")) given = text;
                    else if (path.endsWith("/PersonStart/Person/Name/Family")) family = text;
                    else if (path.endsWith("/PersonStart/Organisation/Name")) organisation = text;
                    else if (path.endsWith("/PersonStart/Start/StartTime")) startTime = text;
                    else if (path.endsWith("/PersonStart/Start/BibNumber")) bibNumber = text;
                    else if (path.endsWith("/PersonStart/Start/ControlCard")) controlCard = text;
                }
            }
        } catch (final XmlPullParserException e) {
            final int line = parser.getLineNumber();
            final int column = parser.getColumnNumber();
            // The line and column are given apart; the pull parser's own position text is left out.
            final String message = String.valueOf(e.getMessage()).replaceFirst(" \\(position:.*", "");
            activity.runOnUiThread(() -> callback.onRowError(line, column, message));
            return;
        } catch (final IOException e) {
            activity.runOnUiThread(callback::onFileError);
            return;
        }
        if (startList.persons.isEmpty()) {
            activity.runOnUiThread(callback::onEmpty);
        } else {
            activity.runOnUiThread(() -> callback.onStartListParsed(startList));
        }
    }
}
