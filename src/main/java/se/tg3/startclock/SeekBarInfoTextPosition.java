/*
 * A settings seek bar running from 0 to 100 that shows its value as a percentage in Locale.US, so
 * the ends read 0% and 100%.
 */
package se.tg3.startclock;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class SeekBarInfoTextPosition extends SettingsSeekBar {
	public SeekBarInfoTextPosition(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final String formatValue(final int roundedValue) {
		return String.format(Locale.US, "%d%%", roundedValue);
	}

	@Override
	public float getMaxValue() {
		return 100.0f;
	}

	@Override
	public float getMinValue() {
		return 0.0f;
	}
}
