/*
 * A settings seek bar running from 0 to 9 that shows its value with an s unit after a space,
 * formatted in Locale.US, so 3 reads as 3 s.
 */
package se.tg3.startclock;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class SeekBarInfoTextBlinkPeriod extends SettingsSeekBar {
	public SeekBarInfoTextBlinkPeriod(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final String formatValue(final int roundedValue) {
		return String.format(Locale.US, "%d s", roundedValue);
	}

	@Override
	public float getMaxValue() {
		return 9.0f;
	}

	@Override
	public float getMinValue() {
		return 0.0f;
	}
}
