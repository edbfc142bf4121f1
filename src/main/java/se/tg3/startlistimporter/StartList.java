package se.tg3.startlistimporter;

import java.util.ArrayList;

import se.tg3.imports.Event;
import se.tg3.imports.Person;

/**
 * What a parser read from a start list file: the event (name, date, organiser) and the persons in
 * file order. The saver fills in the rest of the event.
 */
public class StartList {
    public final Event event = new Event();
    public final ArrayList<Person> persons = new ArrayList<>();
}
