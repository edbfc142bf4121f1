/*
 * Shows a dialog for picking a color in HSV space, starting from the given old color. One touch
 * listener, shared by the hue bar and the saturation/value field, writes into currentColorHSV,
 * repaints the new-color swatch and moves the matching cursor. The cursor methods add offsets that
 * a one-time global layout listener computes after the dialog is shown; until then those offsets
 * are zero. OK reports the current HSV as a packed color, while both the Cancel button and
 * cancelling the dialog report onCancel.
 */
package se.tg3.colorpicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Dialog for picking a color with a hue bar and a saturation/value field.
 */
public class ColorPicker {

	public interface OnColorPickerListener {

		/**
		 * Called when the user cancels and keeps the old color.
		 */
		void onCancel(ColorPicker dialog);
		
		/**
		 * Called when the user accepts the new color.
		 * 
		 * @param color The new color that was picked by the user.
		 */
		void onOk(ColorPicker dialog, int color);
	}

	private static final int HUE = 0;
	private static final int SAT = 1;
	private static final int VAL = 2;

	private final ImageView viewHueCursor;
	private final View viewHue;
	private final ViewGroup viewContainer;
	private final ColorSelectionView viewSatVal;
	private final ImageView viewSatValCursor;

	/**
	 * Shared picker state, indexed by HUE (0 to 360), SAT and VAL (each 0 to 1); every touch
	 * writes here and every cursor position is read from here.
	 */
	private final float[] currentColorHSV = new float[3];
	/**
	 * Cursor offsets from the layout listener; each one makes a cursor's center sit on its view's
	 * left or top edge when the matching HSV component is at its origin.
	 */
	private int satValLeftMargin, satValTopMargin, hueLeftMargin, hueTopMargin;

	public ColorPicker(Context context, int oldColor, OnColorPickerListener listener) {
		Color.colorToHSV(oldColor, currentColorHSV);

		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.colorpicker_dialog, null);

		viewHue = dialogLayout.findViewById(R.id.colorpicker_view_hue);
		viewHueCursor = (ImageView) dialogLayout.findViewById(R.id.colorpicker_view_hue_cursor);
		viewSatVal = (ColorSelectionView) dialogLayout.findViewById(R.id.colorpicker_view_sat_val);
		viewSatValCursor = (ImageView) dialogLayout.findViewById(R.id.colorpicker_view_sat_val_cursor);
		View viewOldColor = dialogLayout.findViewById(R.id.colorpicker_view_old_color);
		View viewNewColor = dialogLayout.findViewById(R.id.colorpicker_view_new_color);
		viewContainer = (ViewGroup) dialogLayout.findViewById(R.id.colorpicker_layout_container);

		// Keeps the field's hue matched to the initial color before any touch.
		viewSatVal.setHue(currentColorHSV[HUE]);
		
		viewOldColor.setBackgroundColor(oldColor);
		// The new-color swatch starts equal to the old one until the first touch.
		viewNewColor.setBackgroundColor(oldColor);

		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean update = false;

				if (event.getAction() == MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {

					if (v.equals(viewHue)) {
						update = true;
						// Clamping keeps a drag past the bar's ends from producing a hue outside 0
						// to 360.
						float y = Math.min(Math.max(event.getY(), 0), viewHue.getMeasuredHeight());
						// Top of the bar is 360 and bottom is 0; with height 300 and y 75, hue is
						// 360 - 75/300*360 = 270.
						currentColorHSV[HUE] = 360f - y / viewHue.getMeasuredHeight() * 360f;
						
						viewSatVal.setHue(currentColorHSV[HUE]);

						moveHueCursor();

						viewNewColor.setBackgroundColor(Color.HSVToColor(currentColorHSV));

					} else if (v.equals(viewSatVal)) {
						update = true;
						float x = Math.min(Math.max(event.getX(), 0), viewSatVal.getMeasuredWidth());
						// With width 200 and x 50, saturation is 0.25; value below is 1 at the top
						// edge and 0 at the bottom.
						currentColorHSV[SAT] = x / viewSatVal.getMeasuredWidth();

						float y = Math.min(Math.max(event.getY(), 0), viewSatVal.getMeasuredHeight());
						currentColorHSV[VAL] = 1f - y / viewSatVal.getMeasuredHeight();

						moveSatValCursor();

						viewNewColor.setBackgroundColor(Color.HSVToColor(currentColorHSV));
					}

				}

				// Returning true for ACTION_DOWN makes the view receive the MOVE and UP events
				// that follow.
				return update;
			}
		};

		viewHue.setOnTouchListener(touchListener);
		viewSatVal.setOnTouchListener(touchListener);

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onOk(ColorPicker.this, Color.HSVToColor(currentColorHSV));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel(ColorPicker.this);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel(ColorPicker.this);
						}
					}
				})
				.create();
		
		dialog.setView(dialogLayout);
		
		// Views get measured sizes only after the dialog is shown, so the margins are taken in the
		// layout listener below, not here.
		dialog.show();

		ViewTreeObserver vto = dialogLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// Container padding is subtracted because a RelativeLayout margin is measured from
				// inside the padding, while getLeft and getTop include it.
				hueLeftMargin = viewHue.getLeft() - (viewHueCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft();
				hueTopMargin = viewHue.getTop() - (viewHueCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop();

				satValLeftMargin = viewSatVal.getLeft() - (viewSatValCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft();
				satValTopMargin = viewSatVal.getTop() - (viewSatValCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop();

				moveHueCursor();
				moveSatValCursor();

				// Removing the listener keeps the margins computed once; setLayoutParams in the
				// cursor moves requests another layout, which would otherwise call this again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					dialogLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	private void moveHueCursor() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHueCursor.getLayoutParams();
		layoutParams.leftMargin = hueLeftMargin;
		// Inverse of the touch mapping: hue 270 on a 300-pixel bar gives 300 - 225 = 75.
		int y = viewHue.getMeasuredHeight() - (int) ((currentColorHSV[HUE] * viewHue.getMeasuredHeight()) / 360);
		layoutParams.topMargin = hueTopMargin + y;
		viewHueCursor.setLayoutParams(layoutParams);
	}

	private void moveSatValCursor() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewSatValCursor.getLayoutParams();

		int x = (int) (currentColorHSV[SAT] * viewSatVal.getMeasuredWidth());
		layoutParams.leftMargin = satValLeftMargin + x;

		// Value 1 puts the cursor at the field's top edge and value 0 at its bottom, matching the
		// touch mapping.
		int y = (int) ((1f - currentColorHSV[VAL]) * viewSatVal.getMeasuredHeight());

		layoutParams.topMargin = satValTopMargin + y;

		viewSatValCursor.setLayoutParams(layoutParams);
	}
}
