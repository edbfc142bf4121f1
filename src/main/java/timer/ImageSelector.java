package timer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import se.tg3.startclock.R;

import java.io.File;

/**
 * One class for several roles, each picked by its constructor. Timer: the runnable is posted
 * on the handler after interval milliseconds. Selector: one of the image views is selected,
 * selectedIndex is its index and listener is told of each selection. Writer: putBoolean,
 * putFloat, putInt and putString put a boolean, float, int or String into the editor and, when
 * the string builder is not null, append it as a {@code <type key="K">V</type>} line. Share: the
 * activity shares the file.
 */
public class ImageSelector implements View.OnClickListener {
	public Object handler;
	public Object runnable;
	public int interval;

	public int selectedIndex;
	public Runnable listener;
	public boolean darkTheme;
	public ImageView[] imageViews;
	public Drawable selectedBackground;

	public SharedPreferences.Editor editor;
	public StringBuilder stringBuilder;

	public Activity activity;
	public int id;
	public File file;

	public ImageSelector(final int interval, final Runnable runnable) {
		this.handler = new Handler(Looper.getMainLooper());
		this.runnable = runnable;
		this.interval = interval;
	}

	public ImageSelector(final boolean darkTheme, final ImageView[] imageViews, final Runnable listener, final Drawable selectedBackground) {
		this.darkTheme = darkTheme;
		this.imageViews = imageViews;
		this.listener = listener;
		this.selectedBackground = selectedBackground;
		for (final ImageView imageView : imageViews) {
			imageView.setOnClickListener(this);
		}
	}

	public ImageSelector(final SharedPreferences.Editor editor, final StringBuilder stringBuilder) {
		this.editor = editor;
		this.stringBuilder = stringBuilder;
	}

	public ImageSelector(final Activity activity, final int id, final File file) {
		this.activity = activity;
		this.id = id;
		this.file = file;
	}

	@Override
	public void onClick(final View view) {
		for (int index = 0; index < imageViews.length; index++) {
			if (imageViews[index] == view) {
				select(index);
			}
		}
	}

	public void select(final int index) {
		selectedIndex = index;
		for (int viewIndex = 0; viewIndex < imageViews.length; viewIndex++) {
			imageViews[viewIndex].setBackground(viewIndex == index ? background(darkTheme, selectedBackground) : null);
		}
		if (listener != null) {
			listener.run();
		}
	}

	/**
	 * The selected background for one view (each view needs its own copy), white in the dark theme.
	 */
	public static Drawable background(final boolean darkTheme, final Drawable selectedBackground) {
		final Drawable drawable = selectedBackground.getConstantState().newDrawable().mutate();
		if (darkTheme) {
			drawable.setTint(Color.WHITE);
		}
		return drawable;
	}

	public void putBoolean(final String key, final boolean value) {
		editor.putBoolean(key, value);
		append("boolean", key, String.valueOf(value));
	}

	public void putFloat(final String key, final float value) {
		editor.putFloat(key, value);
		append("float", key, String.valueOf(value));
	}

	public void putInt(final String key, final int value) {
		editor.putInt(key, value);
		append("int", key, String.valueOf(value));
	}

	public void putString(final String key, final String value) {
		editor.putString(key, value);
		append("string", key, value);
	}

	private void append(final String type, final String key, final String value) {
		if (stringBuilder != null) {
			stringBuilder.append("\n    <").append(type).append(" key=\"").append(key).append("\">")
				.append(value).append("</").append(type).append('>');
		}
	}

	/**
	 * The share step (id 1): a send intent, through a chooser, with a content URI of the file
	 * from the app's FileProvider.
	 */
	public void share() {
		final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
		final Intent intent = new Intent(Intent.ACTION_SEND).setType("application/gzip")
			.putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.menu_prefs_item_share)));
	}
}
