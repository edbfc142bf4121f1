/*
 * Shows the layout whose resource id comes in the "Help_layout_res_id" extra, falling back to the
 * start list help layout when the extra is absent.
 */
package se.tg3.startclock;

import android.content.Intent;
import android.os.Bundle;

import base.BaseActivity;

public class HelpActivity extends BaseActivity {
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		final int layoutId = intent.getIntExtra("Help_layout_res_id", R.layout.help_start_list_activity);
		setContentView(layoutId);
	}
}
