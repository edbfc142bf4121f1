/*
 * A settings seek bar running from 20 to 220 that shows its value as a bare whole number in
 * Locale.US, so 120 reads as 120.
 */
package se.tg3.startclock;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class SeekBarInfoTextSize extends SettingsSeekBar {
	public SeekBarInfoTextSize(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final String formatValue(final int roundedValue) {
		return String.format(Locale.US, "%d", roundedValue);
	}

	@Override
	public float getMaxValue() {
		return 220.0f;
	}

	@Override
	public float getMinValue() {
		return 20.0f;
	}
}
