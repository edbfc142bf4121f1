package se.tg3.startclock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that sets the largest pixel text size, between 20 and 5000, at which the text fits the
 * width on one line and its font height fits the view.
 */
public class AutoFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 20;
	private static final float MAX_TEXT_SIZE = 5000;
	
	// Precision of the binary search for the text size.
	private static final float DIFF_TEXT_SIZE = 0.5f;
	
	/**
	 * Stops refitting on every measure pass; it is cleared only when the size changes.
	 */
	private boolean isRefitted = false;

	public AutoFitTextView(Context context) {
		super(context);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	private void refitText(String text, int viewWidth, int viewHeight) {
		/** Nothing to do if already fitted or the view has no size. */
		if (isRefitted || viewWidth <= 0 || viewHeight <= 0) return;
		
		// Fitting uses the measured size less padding; the passed sizes only decide whether to fit
		// at all.
		float availableWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float availableHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		
		float low = MIN_TEXT_SIZE, high = MAX_TEXT_SIZE, mid = 0;
		
		/** Do binary search to find proper text size */
		while (high - low > DIFF_TEXT_SIZE) {
			mid = (low + high) / 2;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, mid);
			
			if (getPaint().measureText(text) < availableWidth) {
				low = mid;
			} else {
				high = mid;
			}
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, low); // Use the lower limit to ensure a single line.
		
		Paint.FontMetrics metrics = getPaint().getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;
		/** If the text element is larger than the available height, shrink - but don't shrink beyond min limit */
		if (textHeight > availableHeight) {
			// This second search can only shrink the size, so the width fit found above still
			// holds.
			high = low; // The previous lower limit is now the new upper limit.
			low = MIN_TEXT_SIZE; // Set default min size as limit
			
			while (high - low > DIFF_TEXT_SIZE) {
				mid = (low + high) / 2;
				setTextSize(TypedValue.COMPLEX_UNIT_PX, mid);

				metrics = getPaint().getFontMetrics();
				if (metrics.descent - metrics.ascent >= availableHeight) {
					high = mid;
				} else {
					low = mid;
				}
			}
			setTextSize(TypedValue.COMPLEX_UNIT_PX, low); // Note: Use low limit to ensure text is inside the view element bounds.
		}
		
		/**
		 * Vertically center the text by offsetting the difference between
		 * the font's extra space above and below the glyphs.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			metrics = getPaint().getFontMetrics();
			float descent = metrics.descent;
			float ascent = metrics.ascent;
			float bottom = metrics.bottom;
			float top = metrics.top;
			// Ascent and top are negative offsets; this is half the difference between the font's
			// spare room above and below the glyphs. setTranslationY needs API 11.
			float textHeightDiff = ((ascent - top) - (bottom - descent)) / 2;
			setTranslationY(-textHeightDiff);
		}
		
		isRefitted = true;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// While isRefitted is true, new text keeps the current size until the view's size changes.
		refitText(text.toString(), getMeasuredWidth(), getMeasuredHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			isRefitted = false;
			refitText(getText().toString(), w, h);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		refitText(getText().toString(), parentWidth, parentHeight);
	}
}
