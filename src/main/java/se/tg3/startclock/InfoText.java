package se.tg3.startclock;

/**
 * One info text of the clock and how it is shown.
 */
public class InfoText {
	public String text;
	public String defaultText;
	public int color;
	public boolean autoColor;
	public int alignment;
	public float defaultPosition;
	public float position;
	public float size;
	public int blinkPeriod;
	public float opacity;
}
