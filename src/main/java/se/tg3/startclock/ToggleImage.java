package se.tg3.startclock;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import timer.ImageSelector;

/**
 * An image that a click turns on or off; on shows the selected background. The listener is told
 * of each setChecked.
 */
public class ToggleImage implements View.OnClickListener {
	public final boolean darkTheme;
	public final ImageView imageView;
	public final Drawable selectedBackground;
	public boolean checked;
	public Runnable listener;

	public ToggleImage(final boolean darkTheme, final ImageView imageView, final Drawable selectedBackground) {
		this.darkTheme = darkTheme;
		this.imageView = imageView;
		this.selectedBackground = selectedBackground;
		imageView.setOnClickListener(this);
	}

	public void setChecked(final boolean checked) {
		this.checked = checked;
		imageView.setBackground(checked ? ImageSelector.background(darkTheme, selectedBackground) : null);
		if (listener != null) {
			listener.run();
		}
	}

	@Override
	public void onClick(final View view) {
		setChecked(!checked);
	}
}
