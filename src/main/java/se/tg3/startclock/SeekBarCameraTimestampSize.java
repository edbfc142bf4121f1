/*
 * A settings seek bar running from 20 to 80 that shows its value as a bare whole number, formatted
 * in Locale.US, so 35 reads as 35.
 */
package se.tg3.startclock;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class SeekBarCameraTimestampSize extends SettingsSeekBar {
	public SeekBarCameraTimestampSize(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final String formatValue(final int roundedValue) {
		return String.format(Locale.US, "%d", roundedValue);
	}

	@Override
	public float getMaxValue() {
		return 80.0f;
	}

	@Override
	public float getMinValue() {
		return 20.0f;
	}
}
