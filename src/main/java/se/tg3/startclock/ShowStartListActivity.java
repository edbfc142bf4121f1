/*
 * Shows a recycler view. On every resume it refreshes two static colors that other code can read
 * and starts a FileLoader for "persons.dat" on a new thread.
 */
package se.tg3.startclock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;

import base.BaseActivity;
import base.FileLoader;

import timer.ActionRunnable;

public class ShowStartListActivity extends BaseActivity {
	public static int themeBackgroundColor;
	public static int listBackgroundColor;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycler_view);
	}

	@Override
	public final void onResume() {
		super.onResume();
		final TypedValue typedValue = new TypedValue();
		// With resolveRefs true, the attribute is followed to its final value, whose data becomes
		// the theme background color.
		getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
		themeBackgroundColor = typedValue.data;
		final int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		// In night mode the list gets the darker of two opaque ARGB colors, otherwise the light
		// one.
		listBackgroundColor = nightMode == Configuration.UI_MODE_NIGHT_YES ? 0xFF424262 : 0xFFF0F8FF;
		final FileLoader fileLoader = new FileLoader(this, "persons.dat", new ActionRunnable(15, this), 17, 0);
		new Thread(new ActionRunnable(21, fileLoader)).start();
	}
}
