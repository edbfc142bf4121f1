/*
 * Robolectric tests for the start-list, help and about screens. The start-list tests write a
 * serialized list of Person objects to persons.dat, or a missing or empty file, and then use
 * startList to wait until the loader thread's result reaches the RecyclerView. The help test
 * checks the default content and a layout passed as an intent extra. The about test walks the
 * contributor switcher and logo cycle, then sends a comment with and without a mail app installed.
 */
package se.tg3.startclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import se.tg3.imports.Person;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static RecyclerView startList(final int expected) throws Exception {
		final ShowStartListActivity activity = Robolectric.buildActivity(ShowStartListActivity.class).setup().get();
		final RecyclerView list = activity.findViewById(R.id.recycler_view);
		// The loader runs on its own thread: idle the looper until its list shows, at most 5 s.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() != expected); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(list.getAdapter());
		assertEquals(expected, list.getAdapter().getItemCount());
		return list;
	}

	@Test
	public void J31_showsPersonsInOrder() throws Exception {
		final ArrayList<Person> persons = new ArrayList<>();
		persons.add(new Person("Anna", "Club A", "W21", "101", "10:00:00", null, null));
		persons.add(new Person("Bert", "Club B", "M21", "102", "10:01:00", null, null));
		final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "persons.dat");
		// The file is written with Java serialization before startList builds the activity, so the
		// loader finds it on its first read.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(persons);
		}
		final RecyclerView list = startList(2);
		// RecyclerView creates row views only during layout. A fixed 480×800 layout leaves room
		// for both rows, so getChildAt(row) matches adapter position row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Each inner array follows the order of ids: start time, bib, name, organisation, class.
		final String[][] rows = {{"10:00:00", "101", "Anna", "Club A", "W21"}, {"10:01:00", "102", "Bert", "Club B", "M21"}};
		final int[] ids = {R.id.recycler_view_item_start_time, R.id.recycler_view_item_bib, R.id.recycler_view_item_name, R.id.recycler_view_item_organisation, R.id.recycler_view_item_class};
		for (int row = 0; row < rows.length; row++) {
			for (int column = 0; column < ids.length; column++) {
				assertEquals(rows[row][column], ((TextView) list.getChildAt(row).findViewById(ids[column])).getText().toString());
			}
		}
	}

	@Test
	public void J31_missingOrEmptyFileShowsEmptyList() throws Exception {
		startList(0);
		// The first call runs with no file at all. Then a zero-byte file is created, and a fresh
		// activity must also show zero rows.
		new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "persons.dat")).close();
		startList(0);
	}

	@Test
	public void J30_helpShowsStartListHelpOrGivenLayout() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Without an extra, the first text in the content view must be the start-list help
		// ingress. With "Help_layout_res_id", the given layout is shown instead, as about_root
		// proves.
		assertEquals(help.getString(R.string.help_start_list_ingress), texts(help.findViewById(android.R.id.content)).get(0));
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("Help_layout_res_id", R.layout.activity_about);
		help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertNotNull(help.findViewById(R.id.about_root));
	}

	/**
	 * Unlike ScreenRunner.print, this collects the texts of hidden views too, which the switcher
	 * check below needs. It walks depth first in child order.
	 */
	private static ArrayList<String> texts(final View view) {
		final ArrayList<String> texts = new ArrayList<>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	@Test
	public void J29_aboutCyclesContributorsAndLogosAndMailsComments() {
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		final String[] contributors = about.getResources().getStringArray(R.array.about_contributors);
		assertEquals("6.4.2", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
		assertEquals(contributors[0], ((TextView) about.contributorsSwitcher.getCurrentView()).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_logo_green).getVisibility());
		// After 2 s of looper time, the test expects the next contributor and the red logo in
		// place of the green one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Robolectric's ViewAnimator shadow keeps its own displayed index, so look in both views.
		assertTrue(texts(about.contributorsSwitcher).contains(contributors[1]));
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_logo_red).getVisibility());
		assertEquals(View.INVISIBLE, about.findViewById(R.id.about_logo_green).getVisibility());
		// Clicks step the same logo cycle as the timer: red goes to yellow, and then a click on
		// logoText goes to green and hides yellow.
		about.findViewById(R.id.about_logo_red).performClick();
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_logo_yellow).getVisibility());
		about.logoText.performClick();
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_logo_green).getVisibility());
		assertEquals(View.INVISIBLE, about.findViewById(R.id.about_logo_yellow).getVisibility());

		final View comments = about.findViewById(R.id.about_email_comments);
		// With no app able to handle the mail intent, the click shows the no-email dialog. Once a
		// fake mail app is registered for a SENDTO mailto intent, the next click starts an
		// ACTION_SENDTO intent carrying the subject string.
		comments.performClick();
		assertEquals(about.getString(R.string.about_no_email_app_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		final ResolveInfo mailApp = new ResolveInfo();
		mailApp.activityInfo = new android.content.pm.ActivityInfo();
		mailApp.activityInfo.packageName = "mail.app";
		mailApp.activityInfo.name = "Mail";
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:comments@example.com")), mailApp);
		comments.performClick();
		final Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(about.getString(R.string.about_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
