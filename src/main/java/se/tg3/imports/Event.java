/*
 * Holds an imported event's details in serializable form; the no-argument constructor sets every
 * text field to empty text and the runner count to zero.
 */
package se.tg3.imports;

import java.io.Serializable;

public class Event implements Serializable {

	/**
	 * Fixes the identity of the serialized form; changing it makes objects saved earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 2579972340078086537L;
	public String name;
	public String date;
	public String organiser;
	public int noRunners;
	public String firstStartTime;
	public String lastStartTime;
	public String importedFilename;
	public String importedDateTime;
	
	public Event() {
		this.name = "";
		this.date = "";
		this.organiser = "";
		this.noRunners = 0;
		this.firstStartTime = "";
		this.lastStartTime = "";
		this.importedFilename = "";
		this.importedDateTime = "";
	}

	// leaves all fields unset
	public Event(int ignored) {}

}
