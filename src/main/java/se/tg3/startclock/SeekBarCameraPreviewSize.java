/*
 * A settings seek bar running from 20 to 100 that shows its value with a percent sign, formatted
 * in Locale.US, so 55 reads as 55%.
 */
package se.tg3.startclock;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

public class SeekBarCameraPreviewSize extends SettingsSeekBar {
	public SeekBarCameraPreviewSize(final Context context, final AttributeSet attrs) {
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
		return 20.0f;
	}
}
