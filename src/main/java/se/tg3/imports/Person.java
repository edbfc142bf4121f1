/*
 * Holds one runner's start-list entry in serializable form; the constructor replaces any null text
 * argument with an empty string, so none of the seven final text fields is null.
 */
package se.tg3.imports;

import java.io.Serializable;

public class Person implements Serializable {
	private static final long serialVersionUID = 2069703778485031929L;

	public final String name;
	public final String organisation;
	public final String className;
	public final String bibNumber;
	public final String startTime;
	public final String controlCard;
	public final String startName;
	/**
	 * The constructor does not set it, so it stays 0 until assigned.
	 */
	public int startTimeSec;
	/**
	 * Transient, so it is not written when serialized and reads back as 0.
	 */
	public transient int sortIndex = 0;
	
	public Person(String name, String organisation, String className, String bibNumber, String startTime, String controlCard, String startName) {
		this.name = name != null ? name : "";
		this.organisation = organisation != null ? organisation : "";
		this.className = className != null ? className : "";
		this.bibNumber = bibNumber != null ? bibNumber : "";
		this.startTime = startTime != null ? startTime : "";
		this.controlCard = controlCard != null ? controlCard : "";
		this.startName = startName != null ? startName : "";
	}
}
