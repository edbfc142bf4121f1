package se.tg3.startclock;

import android.content.SharedPreferences;

/**
 * One preset per choice of the start interval dialog, in the order of its ids: start_interval_dialog_0
 * to _21, _22_custom, _5a, _9a and _14a. Index 9 (1 minute) is the default. The custom preset is
 * stored under "74-0", its interval under "79".
 */
public class PresetStore {
	public static final int[] START_INTERVALS = {5, 10, 15, 20, 25, 30, 40, 45, 50, 60, 75, 80, 90, 100, 120, 150, 180, 240, 300, 360, 450, 600, 0, 35, 70, 135};
	public static final int CUSTOM = 22;

	public final Preset[] presets = new Preset[START_INTERVALS.length];

	public void load(final SharedPreferences sp) {
		for (int i = 0; i < presets.length; i++) {
			final int startInterval = i == CUSTOM ? sp.getInt("79", 60) : START_INTERVALS[i];
			final Preset preset = new Preset("74-" + START_INTERVALS[i], startInterval);
			// Stored indices outside the choices fall back to the defaults.
			final int getReady = sp.getInt(preset.key + "-a", preset.getReadySeconds);
			final int prewarning = sp.getInt(preset.key + "-b", preset.prewarningIndex);
			if (getReady >= 0 && getReady < preset.getReadyBeeps.length) preset.getReadySeconds = getReady;
			if (prewarning >= 0 && prewarning < preset.prewarningSeconds.length) preset.prewarningIndex = prewarning;
			presets[i] = preset;
		}
	}
}
