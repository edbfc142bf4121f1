/*
 * Finishes an import. The parsed persons are sorted by start time in place, the event gets its
 * runner count, first and last start, source file name and import time, and both objects are
 * serialised into private files. A titled dialog then lists what was imported, and an IOException
 * while writing shows an error message in place of that list.
 */
package se.tg3.startlistimporter;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import se.tg3.imports.Event;
import se.tg3.imports.Person;
import se.tg3.startclock.R;

import util.Utils;

/**
 * Saves a parsed start list as event.dat (one Event) and persons.dat (an ArrayList of Person, in
 * start time order) in the files dir, and shows what was imported.
 */
public class StartListSaver {
    private final Activity activity;
    private final StartList startList;

    public StartListSaver(final Activity activity, final StartList startList) {
        this.activity = activity;
        this.startList = startList;
    }

    /**
     * Needs at least one person, because get(0) is read. A null fileName is saved as an empty
     * name.
     */
    public void save(final String fileName) {
        final ArrayList<Person> persons = startList.persons;
        // A stable sort: persons of one start time keep their order in the file.
        Collections.sort(persons, (a, b) -> Integer.compare(a.startTimeSec, b.startTimeSec));
        final Event event = startList.event;
        // These are filled after the sort. With start times 10:02:00, 10:00:00 and 9:01:30, the
        // first start is the 9:01:30 person's time and the last is 10:02:00.
        event.noRunners = persons.size();
        event.firstStartTime = persons.get(0).startTime;
        event.lastStartTime = persons.get(persons.size() - 1).startTime;
        event.importedFilename = fileName != null ? fileName : "";
        // Locale.ROOT keeps the stamp in ASCII digits whatever the device locale.
        event.importedDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        try {
            // event.dat is written before persons.dat, and MODE_PRIVATE replaces any earlier file
            // of the same name.
            write("event.dat", event);
            write("persons.dat", persons);
        } catch (final IOException e) {
            Utils.showMessage(activity, activity.getString(R.string.import_save_error));
            return;
        }
        final StringBuilder text = new StringBuilder();
        // The name, date and organiser lines appear only when set. The count, first start, last
        // start and file name lines are always added.
        if (!event.name.isEmpty()) {
            text.append(activity.getString(R.string.import_event_name, event.name)).append('\n');
        }
        if (!event.date.isEmpty()) {
            text.append(activity.getString(R.string.import_event_date, event.date)).append('\n');
        }
        if (!event.organiser.isEmpty()) {
            text.append(activity.getString(R.string.import_event_organizer, event.organiser)).append('\n');
        }
        text.append(activity.getString(R.string.import_no_participants, event.noRunners)).append('\n')
            .append(activity.getString(R.string.import_first_start, event.firstStartTime)).append('\n')
            .append(activity.getString(R.string.import_last_start, event.lastStartTime)).append('\n')
            .append(activity.getString(R.string.import_filename, event.importedFilename));
        Utils.showTitledMessage(activity, R.string.import_start_list_loaded_title, text.toString());
    }

    private void write(final String name, final Object object) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        }
    }
}
