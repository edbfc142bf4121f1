/*
 * Robolectric tests of TranslateActivity, whose list shows each string resource with its current
 * text and an edit field. Edits are saved on pause to the PREFS file, keyed by resource name, and
 * a new activity shows them again. The search field filters the list and shows a match count, a
 * row can show all languages in a dialog, and menu items submit by mail, show help, and delete all
 * after confirmation. Each use of row re-runs layout so the list's children match the current
 * adapter.
 */
package se.tg3.startclock;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {

    /**
     * The preferences file the activity is expected to fill; tests open it through the activity's
     * own context.
     */
    private static final String PREFS = "se.tg3.startclock.translation.versionCode1";

    /**
     * ListView creates children only during layout. A fixed 480×2000 layout creates enough rows,
     * and because the list is never scrolled, getChildAt(i) is adapter position i. Re-running
     * layout picks up rows changed by filtering.
     */
    private static View row(TranslateActivity activity, int i) {
        ListView list = activity.findViewById(R.id.translate_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    private static EditText edit(TranslateActivity activity, int i) {
        return row(activity, i).findViewById(R.id.translate_new_text);
    }

    private static SharedPreferences prefs(TranslateActivity activity) {
        return activity.getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    @Test
    public void J33_editSavedOnPauseWithSpacesCollapsedAndShownAfterRestart() {
        ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class).setup();
        TranslateActivity activity = controller.get();
        assertEquals("Id: common_news", ((TextView) row(activity, 0).findViewById(R.id.translate_res_name)).getText().toString());
        assertEquals("News", ((TextView) row(activity, 0).findViewById(R.id.translate_text)).getText().toString());
        // Leading and trailing spaces are trimmed and inner runs collapse to one space. "  Nyheter
        // och    mer " is stored under "common_news" as "Nyheter och mer".
        edit(activity, 0).setText("  Nyheter   och    mer ");
        controller.pause();
        assertEquals("Nyheter och mer", prefs(activity).getString("common_news", null));
        // The first activity is stopped and destroyed, so the fresh activity can show the text
        // only by reading the stored value.
        controller.stop().destroy();

        TranslateActivity again = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        assertEquals("Nyheter och mer", edit(again, 0).getText().toString());
    }

    @Test
    public void J34_searchNarrowsListCountsMatchesClearsAndShowsAllLanguages() {
        TranslateActivity activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.translate_list_view);
        int all = list.getAdapter().getCount();
        EditText search = activity.findViewById(R.id.translate_search_text);
        TextView matches = activity.findViewById(R.id.translate_search_no_matches);
        View clear = activity.findViewById(R.id.translate_search_clear);

        search.setText("xyzzy");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.translate_search_no_match), matches.getText().toString());
        // One match for "COMMON_NEWS " shows that the search ignores case and trailing spaces.
        // "common_" must match more than one row but fewer than all, and the message is formatted
        // with that count.
        search.setText("COMMON_NEWS ");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.translate_search_one_match), matches.getText().toString());
        search.setText("common_");
        int n = list.getAdapter().getCount();
        assertTrue(n > 1 && n < all);
        assertEquals(String.format(activity.getString(R.string.translate_search_number_of_matches), n), matches.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clear restores every row, empties the message and makes the clear button INVISIBLE.
        clear.performClick();
        assertEquals(all, list.getAdapter().getCount());
        assertEquals("", matches.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());

        search.setText("common_news");
        // The show-all-languages button is expected only on a row whose edit field has focus, so
        // focus is requested before looking for it.
        edit(activity, 0).requestFocus();
        View showAll = row(activity, 0).findViewById(R.id.translate_show_all_languages);
        assertEquals(View.VISIBLE, showAll.getVisibility());
        showAll.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the resource name and one text field for each of the eleven languages
        // listed. The test expects "News" in every field.
        assertEquals("common_news", ((TextView) dialog.findViewById(R.id.translate_lang_name)).getText().toString());
        int[] ids = {R.id.translate_lang_en_text, R.id.translate_lang_ca_text, R.id.translate_lang_da_text,
                R.id.translate_lang_de_text, R.id.translate_lang_es_text, R.id.translate_lang_fi_text,
                R.id.translate_lang_fr_text, R.id.translate_lang_it_text, R.id.translate_lang_nb_text,
                R.id.translate_lang_sv_text, R.id.translate_lang_zh_text};
        for (int id : ids) {
            assertEquals("News", ((TextView) dialog.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void J35_submitMailsTranslationsHelpAndDeleteAllEmptiesFile() {
        ActivityController<TranslateActivity> controller = Robolectric.buildActivity(TranslateActivity.class).setup();
        TranslateActivity activity = controller.get();
        // With no edits, submit shows a message and starts nothing.
        shadowOf(activity).clickMenuItem(R.id.menu_translate_submit_id);
        assertEquals(activity.getString(R.string.translate_no_new_translations_to_submit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // A fake mail app is registered for a SENDTO "mailto:" intent. Two edits then yield a body
        // of "name: text" lines in row order, joined by a newline.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        edit(activity, 0).setText("Nyheter");
        edit(activity, 1).setText("Visa inte igen");
        shadowOf(activity).clickMenuItem(R.id.menu_translate_submit_id);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("common_news: Nyheter\ncommon_do_not_show_again: Visa inte igen", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_translate_help_id);
        assertEquals(activity.getString(R.string.translate_guidelines),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The pause stores the two edits, so the file holds exactly 2 keys before delete-all.
        controller.pause().resume();
        assertEquals(2, prefs(activity).getAll().size());
        shadowOf(activity).clickMenuItem(R.id.menu_translate_delete_all_id);
        // Confirming with the positive button finishes the activity after the looper idles. The
        // file must stay empty across the pause that follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause();
        assertTrue(prefs(activity).getAll().isEmpty());
    }
}
