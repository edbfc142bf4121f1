package se.tg3.startclock;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import util.Utils;

/**
 * The clicks of the About screen, picked by id: 0 a logo (the next logo now), 1 the logo text
 * (the first logo again), 2 the e-mail address for comments.
 */
public class AboutClickListener implements View.OnClickListener {
	private final AboutActivity activity;
	private final int id;

	public AboutClickListener(final AboutActivity activity, final int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(final View view) {
		final Handler handler = (Handler) activity.imageSelector.handler;
		final Runnable nextLogo = (Runnable) activity.imageSelector.runnable;
		switch (id) {
			case 0:
				// The timer's step runs now and starts its interval anew.
				handler.removeCallbacks(nextLogo);
				nextLogo.run();
				break;
			case 1:
				handler.removeCallbacks(nextLogo);
				activity.logoViews[activity.logoIndex].setVisibility(View.INVISIBLE);
				activity.logoIndex = AboutActivity.defaultIndex;
				activity.logoViews[activity.logoIndex].setVisibility(View.VISIBLE);
				handler.postDelayed(nextLogo, activity.imageSelector.interval);
				break;
			case 2: {
				final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ((TextView) view).getText()));
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.about_email_subject));
				if (intent.resolveActivity(activity.getPackageManager()) != null) {
					activity.startActivity(intent);
				} else {
					Utils.showTitledMessage(activity, R.string.about_no_email_app_title, activity.getString(R.string.about_no_email_app_message));
				}
				break;
			}
			default:
				break;
		}
	}
}
