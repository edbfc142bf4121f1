/*
 * Runs the about screen. onCreate builds the three logo views, the version text, the click
 * handlers, a sliding TextSwitcher showing the first contributor, and an ImageSelector. onResume
 * posts the selector's runnable and the contributor runnable on their handlers, and onPause
 * removes both, so the timers run only while the screen is in front. The handler is made anew in
 * each onResume, which always comes before onPause.
 */
package se.tg3.startclock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import base.BaseActivity;

import timer.ActionRunnable;
import timer.ImageSelector;

public class AboutActivity extends BaseActivity {
	// system short animation duration in milliseconds
	public int animationDuration;
	public ImageSelector imageSelector = null;
	public Handler handler;
	public ImageView[] logoViews;
	public int logoIndex;
	public int contributorIndex = 0;
	public String[] contributors;
	public TextView logoText;
	public TextSwitcher contributorsSwitcher;
	public static final int defaultIndex = 0;
	public final ActionRunnable contributorRunnable = new ActionRunnable(10, this);

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only asks for the activity to close; the rest of onCreate still runs.
		if(!getPackageName().equals("se.tg3.startclock")) {
			finish();
		}
		setContentView(R.layout.activity_about);
		final View rootView = findViewById(R.id.about_root);
		// post queues the runnable on the UI thread, so it runs after onCreate returns.
		rootView.post(new ActionRunnable(25, rootView));
		animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		logoViews = new ImageView[] {
			findViewById(R.id.about_logo_green),
			findViewById(R.id.about_logo_red),
			findViewById(R.id.about_logo_yellow),
		};
		logoIndex = defaultIndex;
		logoText = findViewById(R.id.about_logo_text);

		imageSelector = new ImageSelector(2000, new ActionRunnable(14, this));

		final TextView versionText = findViewById(R.id.about_app_version);
		versionText.setText("6.4.2");

		// Each logo view, the logo text and the email view get an AboutClickListener, told apart
		// by its second argument.
		for(final ImageView view : logoViews) {
			view.setOnClickListener(new AboutClickListener(this,0));
		}
		logoText.setOnClickListener(new AboutClickListener(this,1));
		findViewById(R.id.about_email_comments).setOnClickListener(new AboutClickListener(this,2));

		contributors = getResources().getStringArray(R.array.about_contributors);
		contributorsSwitcher = findViewById(R.id.about_contributors);
		// The factory must be set before setText, which fills the switcher views the factory
		// creates.
		contributorsSwitcher.setFactory(new ContributorFactory(this));

		Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

		// Both slide animations run for 500 ms instead of their default length.
		final int transitionDuration = 500;
		inAnimation.setDuration(transitionDuration);
		outAnimation.setDuration(transitionDuration);

		contributorsSwitcher.setInAnimation(inAnimation);
		contributorsSwitcher.setOutAnimation(outAnimation);
		contributorsSwitcher.setText(contributors[contributorIndex]);
	}

	@Override
	public final void onPause() {
		super.onPause();
		handler.removeCallbacks(contributorRunnable);
		if (imageSelector != null)
			((Handler) imageSelector.handler).removeCallbacks((Runnable) imageSelector.runnable);
	}

	@Override
	public final void onResume() {
		super.onResume();
		((Handler) imageSelector.handler).postDelayed((Runnable) imageSelector.runnable, imageSelector.interval);
		// A new main-looper handler is made on each resume; the contributor runnable first fires
		// 2000 ms later.
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(contributorRunnable,2000);
	}

}
