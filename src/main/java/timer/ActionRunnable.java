package timer;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.FileLoader;
import se.tg3.startclock.AboutActivity;
import se.tg3.startclock.R;
import se.tg3.startclock.StartListAdapter;

/**
 * One Runnable for several actions, picked by the id given to the constructor; the target is the
 * object the action works on.
 */
public class ActionRunnable implements Runnable {
	public final int id;
	public final Object target;

	public ActionRunnable(final int id, final Object target) {
		this.id = id;
		this.target = target;
	}

	@Override
	public void run() {
		switch (id) {
			case 10: {
				// The next contributor slides in, and again 2 s later.
				final AboutActivity activity = (AboutActivity) target;
				activity.contributorIndex = (activity.contributorIndex + 1) % activity.contributors.length;
				activity.contributorsSwitcher.setText(activity.contributors[activity.contributorIndex]);
				activity.handler.postDelayed(this, 2000);
				break;
			}
			case 14: {
				// The next logo fades in, and the timer comes again after its interval.
				final AboutActivity activity = (AboutActivity) target;
				activity.logoViews[activity.logoIndex].setVisibility(View.INVISIBLE);
				activity.logoIndex = (activity.logoIndex + 1) % activity.logoViews.length;
				final View logo = activity.logoViews[activity.logoIndex];
				logo.setAlpha(0f);
				logo.setVisibility(View.VISIBLE);
				logo.animate().alpha(1f).setDuration(activity.animationDuration);
				((Handler) activity.imageSelector.handler).postDelayed(this, activity.imageSelector.interval);
				break;
			}
			case 15: {
				// The loaded start list shows in the activity's RecyclerView.
				final Activity activity = (Activity) target;
				final RecyclerView list = activity.findViewById(R.id.recycler_view);
				list.setLayoutManager(new LinearLayoutManager(activity));
				list.setAdapter(new StartListAdapter(FileLoader.list));
				break;
			}
			case 21:
				((FileLoader) target).load();
				break;
			case 25:
				// The laid-out screen starts at its top.
				((View) target).scrollTo(0, 0);
				break;
			default:
				break;
		}
	}
}
