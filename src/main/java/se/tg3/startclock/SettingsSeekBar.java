/*
 * Draws the bar's current value above its thumb on each redraw; subclasses supply the value range
 * and the text format.
 */
package se.tg3.startclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that shows its value above the thumb: the progress mapped onto getMinValue() to
 * getMaxValue(), rounded and formatted by formatValue.
 */
public abstract class SettingsSeekBar extends SeekBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SettingsSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 11 sp converted to pixels.
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public abstract String formatValue(int roundedValue);

	public abstract float getMaxValue();

	public abstract float getMinValue();

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Example: max 100 and progress 25 on a range of 20 to 220 give 20 + 0.25 × 200 = 70.
		final float fraction = (float) getProgress() / getMax();
		final int value = Math.round(getMinValue() + fraction * (getMaxValue() - getMinValue()));
		// The text follows the thumb along the track between the paddings.
		final float x = getPaddingLeft() + fraction * (getWidth() - getPaddingLeft() - getPaddingRight());
		// A baseline at the text size puts the text at the top edge.
		canvas.drawText(formatValue(value), x, paint.getTextSize(), paint);
	}
}
