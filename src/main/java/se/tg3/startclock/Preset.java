package se.tg3.startclock;

import timer.ImageSelector;

/**
 * A start interval with its get-ready and pre-warning choices. getReadySeconds indexes
 * getReadyBeeps (one beep a second, so the index is also the seconds) and prewarningIndex indexes
 * prewarningSeconds (-1: off). Both indices are stored per interval under "74-N-a" and "74-N-b".
 */
public class Preset {
	public static final int[] PREWARNING_CHOICES = {-1, 5, 10, 15, 20, 30, 45, 60, 120};

	public final String key;
	public int startInterval;
	public int[] getReadyBeeps;
	public int getReadySeconds;
	public int[] prewarningSeconds;
	public int prewarningIndex;

	/**
	 * The choices fit the interval: at most 10 beeps and fewer than the interval's seconds, and
	 * pre-warnings shorter than the interval. The defaults are 5 beeps and 10 s, or the nearest
	 * that fits.
	 */
	public Preset(final String key, final int startInterval) {
		this.key = key;
		this.startInterval = startInterval;
		getReadyBeeps = new int[Math.min(10, startInterval - 1) + 1];
		for (int i = 0; i < getReadyBeeps.length; i++) {
			getReadyBeeps[i] = i;
		}
		getReadySeconds = Math.min(5, getReadyBeeps.length - 1);
		int count = 1;
		while (count < PREWARNING_CHOICES.length && PREWARNING_CHOICES[count] < startInterval) {
			count++;
		}
		prewarningSeconds = new int[count];
		System.arraycopy(PREWARNING_CHOICES, 0, prewarningSeconds, 0, count);
		prewarningIndex = Math.min(2, count - 1);
	}

	public void save(final ImageSelector writer) {
		writer.putInt(key + "-a", getReadySeconds);
		writer.putInt(key + "-b", prewarningIndex);
		// The custom preset (key "74-0") keeps its interval too.
		if (key.equals("74-0")) writer.putInt("79", startInterval);
	}
}
