package se.tg3.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation/value field of ColorPicker: saturation grows from left to right and value falls
 * from top to bottom, for the hue last given to setHue.
 */
public class ColorSelectionView extends View {

	private final Paint paint = new Paint();
	private final float[] color = {1f, 1f, 1f};

	public ColorSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHue(float hue) {
		color[0] = hue;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Shader value = new LinearGradient(0f, 0f, 0f, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(0f, 0f, getMeasuredWidth(), 0f, Color.WHITE, Color.HSVToColor(color), Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), paint);
	}
}
