/*
 * Lets the user translate the app's strings inside the app. allEntries lists every translatable
 * string resource, and onCreate fills each entry with its text in the current language and any
 * translation saved earlier in SharedPreferences. An ItemAdapter shows the entries in a ListView
 * with an edit field per row, and typing in a row goes through EntryTextWatcher into the entry's
 * saved text and sets its modified flag. onPause writes modified entries back to the same
 * preference file, or clears that file after the delete-all menu action. A search field swaps in
 * an adapter over the matching subset, kept in visibleEntries, and the submit menu action collects
 * every non-empty translation into one email body.
 */
package se.tg3.startclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The activity holds both the master list of entries and the current filtered view. visibleEntries
 * and allEntries hold the same StringEntry objects, so an edit made while a search is active is
 * still there when the search is cleared.
 */
public class TranslateActivity extends Activity {

    /**
     * Substrings removed by stripMarkers before any text is shown, so a positional format
     * specifier such as %1$s is displayed as %s. Only the digits 1 through 9 are covered.
     */
    private static final String[] markers = new String[]{"1$", "2$", "3$", "4$", "5$", "6$", "7$", "8$", "9$"};

    /**
     * Array backing the current adapter, either allEntries itself or a filtered copy made by the
     * search watcher. Row buttons store an index into this array, so it must be replaced together
     * with the adapter.
     */
    private StringEntry[] visibleEntries;
    private ListView listView;
    private EditText searchField;
    private TextView noMatchesView;
    private ImageView clearButton;

    /**
     * Set only by the confirmed delete-all menu action, just before finish(). onPause checks it to
     * clear the preference file instead of saving, and onCreate resets it to false.
     */
    private boolean deleteAll;

    // Languages shown in the "show all languages" dialog, with the matching text view ids.
    private final String[] languageCodes = new String[] {"en", "ca", "da", "de", "es", "fi", "fr", "it", "nb", "sv", "zh"};
    
    /**
     * Text view ids in the show-all dialog layout, in the same order as languageCodes. Index i of
     * this array, of languageCodes and of localeContexts must refer to the same language, so the
     * three must be changed together.
     */
    private final int[] langTextIds = new int[] {
            R.id.translate_lang_en_text, R.id.translate_lang_ca_text,R.id.translate_lang_da_text,
            R.id.translate_lang_de_text, R.id.translate_lang_es_text, R.id.translate_lang_fi_text,
            R.id.translate_lang_fr_text, R.id.translate_lang_it_text, R.id.translate_lang_nb_text,
            R.id.translate_lang_sv_text, R.id.translate_lang_zh_text };
    
    /**
     * One context per entry of languageCodes, whose resources resolve in that language. It is
     * built in onCreate only on API 17 and above and otherwise stays null.
     */
    private Context[] localeContexts;

    /**
     * One translatable string: its resource id and name, its text in the current language, and the
     * user's translation in progress.
     */
    private static class StringEntry {

        StringEntry(int resId, String key) {
            this.resId = resId;
            this.key = key;
        }

        /**
         * Android string resource id. onCreate reads it for the current language, and the show-all
         * dialog reads it for each language in languageCodes.
         */
        private final int resId;

        /**
         * Text of the resource in the device's current language after stripMarkers. It is shown
         * above the edit field and searched by the filter, and it stays empty until onCreate fills
         * it.
         */
        private String translated = "";

        // The string key is the name of the Android resource, which is unique.
        private final String key;

        // A newly translated string is saved in memory as the user navigates around and then persisted when this
        // activity is paused.
        private String saved = "";
        /**
         * True once the text in this entry's edit field has changed in this activity instance, and
         * only entries with this flag are written in onPause. Nothing resets it, so a later pause
         * writes the entry again.
         */
        private boolean modified = false;

        // The position in the main entries array. Needed because visible entries are changed when the user searches.
        private int position;
    }

    /**
     * Adapter over a fixed array of entries that recycles row views through a ViewHolder stored as
     * each view's tag. A new adapter is built each time the search text changes.
     */
    private class ItemAdapter extends ArrayAdapter<StringEntry> {

        ItemAdapter(Context context, StringEntry[] entries) {
            super(context, R.layout.translate_item, entries);
            _entries = entries;
        }

        /**
         * Kept so that getView can index the array directly with the adapter position.
         */
        private final StringEntry[] _entries;

        /**
         * Builds or reuses a row view for the entry at position. A new row is inflated once with
         * its own watcher, and every call, new or reused, rebinds the row to the entry so that a
         * recycled edit field never writes into the entry it showed before.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                // Inflated against the parent but not attached, because getView must return the
                // row and let the ListView add it.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.translate_item, parent, false);
                final ViewHolder holder = new ViewHolder();
                holder.row = (RelativeLayout) itemView.findViewById(R.id.translate_list_item);
                holder.nameView = (TextView) itemView.findViewById(R.id.translate_res_name);
                holder.textView = (TextView) itemView.findViewById(R.id.translate_text);
                holder.editView = (EditText) itemView.findViewById(R.id.translate_new_text);
                // Each row owns a single watcher for its whole life, and getView later points that
                // watcher at whichever entry the row is showing.
                holder.watcher = new EntryTextWatcher();
                holder.editView.addTextChangedListener(holder.watcher);
                // The listener reads holder.showAllButton only when focus changes, so the button
                // can be looked up after the listener is set.
                holder.editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The button is shown only while the edit field has focus, and only on API
                        // 17 and above. That is the same level at which onCreate builds
                        // localeContexts for the dialog the button opens.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            holder.showAllButton.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                });
                holder.showAllButton = (Button) itemView.findViewById(R.id.translate_show_all_languages);
                // The holder travels with the view, so a recycled convertView already has its
                // child views and watcher.
                itemView.setTag(holder);
            }

            final ViewHolder holder = (ViewHolder) itemView.getTag();
            final StringEntry e = _entries[position];
            // The resource name follows a fixed English prefix, and the lint check on concatenated
            // text is suppressed for this method because of it.
            holder.nameView.setText("Id: " + e.key);
            holder.textView.setText(e.translated);
            final EntryTextWatcher w = holder.watcher;
            // The watcher is detached while the saved text is loaded. Otherwise setText would fire
            // afterTextChanged, marking the entry modified and, for a recycled row, writing this
            // text into the entry the row showed before.
            holder.editView.removeTextChangedListener(w);
            holder.editView.setText(e.saved);
            // The watcher is bound before it is reattached, so the next user edit goes to this
            // entry.
            w.bind(e);
            holder.editView.addTextChangedListener(w);
            // The tag is the index into this adapter's array, which is the same array as
            // visibleEntries, and onClickTranslateShowAllLanguages reads it back from the clicked
            // view.
            holder.showAllButton.setTag(position);

            // Alternate the row background color.
            int bgColor = ((position & 1) == 0) ? 0xffffffff : 0xfff0f8ff;
            // For example, position 4 gives 4 & 1 == 0 and opaque white, and position 5 gives 1
            // and the second opaque color. The test uses the position in the current list, so the
            // stripes restart with each search.
            holder.row.setBackgroundColor(bgColor);

            return itemView;
        }

        /**
         * Copies a row's edited text into the bound entry. Only afterTextChanged does work; the
         * other two callbacks are required by TextWatcher and left empty.
         */
        private class EntryTextWatcher implements TextWatcher {

            private StringEntry entry;

            /**
             * Must be called before the watcher is attached to a field, because afterTextChanged
             * dereferences entry without a null check.
             */
            void bind(StringEntry entry) {
                this.entry = entry;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * Runs after every change to the field, including each keystroke, so the bound entry's
             * saved text always equals what the field shows.
             */
            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                entry.saved = newText;
                entry.modified = true;
                // We also update the corresponding entry in the main entries array, since that one persists through
                // searches.
                StringEntry realEntry = allEntries[entry.position];
                realEntry.saved = newText;
                realEntry.modified = true;
            }

        }
        
        /**
         * Cached child views and the watcher for one row, kept as the row view's tag.
         */
        private class ViewHolder {

            private RelativeLayout row;
            private TextView nameView;
            private TextView textView;
            private EditText editView;
            private Button showAllButton;
            private EntryTextWatcher watcher;

        }

    }

    /**
     * Opens an email draft with the given subject and body, addressed to a fixed recipient.
     * ACTION_SENDTO with a bare mailto: URI limits the choice to apps that handle mailto links.
     */
    private void sendEmail(String subject, String body) {
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"translations@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        // If no app takes the mailto intent, the launch fails and the user is told so.
        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.about_no_email_app_title)
                    .setMessage(R.string.about_no_email_app_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }
    }

    /**
     * Master list of every string offered for translation, in the order shown. Each key is the
     * resource's name and also serves as the preference key in onCreate and onPause and as the
     * label in the submitted email, so renaming a key orphans its saved translation. A string
     * missing from this array cannot be translated here. The array is built with the activity
     * object, and onCreate then fills in each entry's text, saved translation and position.
     */
    private final StringEntry[] allEntries = new StringEntry[] {
        // Common
        new StringEntry(R.string.common_news, "common_news"),
        new StringEntry(R.string.common_do_not_show_again, "common_do_not_show_again"),
        new StringEntry(R.string.common_help, "common_help"),
        new StringEntry(R.string.common_max, "common_max"),
        new StringEntry(R.string.common_more, "common_more"),
        new StringEntry(R.string.common_more_info, "common_more_info"),
        new StringEntry(R.string.common_off, "common_off"),
        new StringEntry(R.string.common_on, "common_on"),
        new StringEntry(R.string.common_restore_default_confirmation, "common_restore_default_confirmation"),
        new StringEntry(R.string.common_text_delete, "common_text_delete"),
        new StringEntry(R.string.common_text_size_adjust, "common_text_size_adjust"),
        new StringEntry(R.string.common_text_size_decrease, "common_text_size_decrease"),
        new StringEntry(R.string.common_text_size_increase, "common_text_size_increase"),
        new StringEntry(R.string.common_unsupported_title, "common_unsupported_title"),

        // General
        new StringEntry(R.string.app_name, "app_name"),

        // Activities
        new StringEntry(R.string.activity_prefs_name, "activity_prefs_name"),
        new StringEntry(R.string.activity_start_list_name, "activity_start_list_name"),
        new StringEntry(R.string.activity_translate_name, "activity_translate_name"),
        new StringEntry(R.string.activity_about_name, "activity_about_name"),

        // Settings
        new StringEntry(R.string.settings_basic_title, "settings_basic_title"),
        new StringEntry(R.string.settings_advanced_title, "settings_advanced_title"),

        // Preference menu
        new StringEntry(R.string.menu_prefs_item_quick_start, "menu_prefs_item_quick_start"),
        new StringEntry(R.string.menu_prefs_item_default, "menu_prefs_item_default"),

        // Translate menu
        new StringEntry(R.string.menu_translate_item_delete, "menu_translate_item_delete"),
        new StringEntry(R.string.menu_translate_item_submit, "menu_translate_item_submit"),

        // Airplane mode
        new StringEntry(R.string.airplane_mode_title, "airplane_mode_title"),
        new StringEntry(R.string.airplane_mode_warning_message, "airplane_mode_warning_message"),
        new StringEntry(R.string.help_airplane_mode, "help_airplane_mode"),

        // Start interval
        new StringEntry(R.string.start_interval_title, "start_interval_title"),
        new StringEntry(R.string.start_interval_5_sec, "start_interval_5_sec"),
        new StringEntry(R.string.start_interval_1_min, "start_interval_1_min"),
        new StringEntry(R.string.help_start_interval, "help_start_interval"),

        // Get ready
        new StringEntry(R.string.get_ready_beeps_title, "get_ready_beeps_title"),
        new StringEntry(R.string.get_ready_beeps_1, "get_ready_beeps_1"),
        new StringEntry(R.string.get_ready_beeps_2, "get_ready_beeps_2"),
        new StringEntry(R.string.help_get_ready, "help_get_ready"),

        // Pre-warning
        new StringEntry(R.string.prewarning_title, "prewarning_title"),
        new StringEntry(R.string.prewarning_5_sec, "prewarning_5_sec"),
        new StringEntry(R.string.help_prewarning, "help_prewarning"),

        // Sound
        new StringEntry(R.string.sound_title, "sound_title"),
        new StringEntry(R.string.help_sound, "help_sound"),

        // Maximize screen and brightness
        new StringEntry(R.string.maximize_title, "maximize_title"),
        new StringEntry(R.string.help_maximize, "help_maximize"),
        new StringEntry(R.string.help_maximize_screen, "help_maximize_screen"),
        new StringEntry(R.string.help_maximize_brightness, "help_maximize_brightness"),
        new StringEntry(R.string.access_max_screen, "access_max_screen"),
        new StringEntry(R.string.access_max_brightness, "access_max_brightness"),
        
        // Color theme
        new StringEntry(R.string.text_and_background_colors_title, "text_and_background_colors_title"),
        new StringEntry(R.string.text_color_normal, "text_color_normal"),
        new StringEntry(R.string.text_color_get_ready, "text_color_get_ready"),
        new StringEntry(R.string.text_color_start, "text_color_start"),
        new StringEntry(R.string.background_color, "background_color"),
        new StringEntry(R.string.text_color_normal_dialog_title, "text_color_normal_dialog_title"),
        new StringEntry(R.string.text_color_get_ready_dialog_title, "text_color_get_ready_dialog_title"),
        new StringEntry(R.string.text_color_start_dialog_title, "text_color_start_dialog_title"),
        new StringEntry(R.string.background_color_dialog_title, "background_color_dialog_title"),
        new StringEntry(R.string.color_theme_light, "color_theme_light"),
        new StringEntry(R.string.color_theme_dark, "color_theme_dark"),
        new StringEntry(R.string.color_theme_custom, "color_theme_custom"),
        new StringEntry(R.string.help_text_and_background_colors, "help_text_and_background_colors"),
        
        // Info texts
        new StringEntry(R.string.info_texts_title, "info_texts_title"),
        new StringEntry(R.string.info_text_hint, "info_text_hint"),
        new StringEntry(R.string.info_text_1, "info_text_1"),
        new StringEntry(R.string.info_text_2, "info_text_2"),
        new StringEntry(R.string.help_info_text, "help_info_text"),
        new StringEntry(R.string.help_info_text_color, "help_info_text_color"),
        new StringEntry(R.string.help_info_text_alignment, "help_info_text_alignment"),
        new StringEntry(R.string.help_info_text_position, "help_info_text_position"),
        new StringEntry(R.string.help_info_text_blink, "help_info_text_blink"),
        new StringEntry(R.string.help_info_text_opacity, "help_info_text_opacity"),
        new StringEntry(R.string.access_info_text_color, "access_info_text_color"),
        new StringEntry(R.string.access_info_text_alignment,"access_info_text_alignment"),
        new StringEntry(R.string.access_info_text_alignment_left, "access_info_text_alignment_left"),
        new StringEntry(R.string.access_info_text_alignment_center, "access_info_text_alignment_center"),
        new StringEntry(R.string.access_info_text_alignment_right, "access_info_text_alignment_right"),
        new StringEntry(R.string.access_info_text_move_up, "access_info_text_move_up"),
        new StringEntry(R.string.access_info_text_move_down, "access_info_text_move_down"),
        new StringEntry(R.string.access_info_text_steady, "access_info_text_steady"),
        new StringEntry(R.string.access_info_text_blink, "access_info_text_blink"),
        new StringEntry(R.string.access_info_text_opacity, "access_info_text_opacity"),

        // Clock function
        new StringEntry(R.string.function_title, "function_title"),
        new StringEntry(R.string.function_clock_hhmmSS, "function_clock_hhmmSS"),
        new StringEntry(R.string.function_clock_hhmmss, "function_clock_hhmmss"),
        new StringEntry(R.string.function_clock_hhmm, "function_clock_hhmm"),
        new StringEntry(R.string.function_countdown, "function_countdown"),
        new StringEntry(R.string.function_time_zero_hhmmss, "function_time_zero_hhmmss"),
        new StringEntry(R.string.function_time_zero_mmmss, "function_time_zero_mmmss"),
        new StringEntry(R.string.function_time_zero_mmm, "function_time_zero_mmm"),
        new StringEntry(R.string.help_function, "help_function"),

        // Time zero
        new StringEntry(R.string.time_zero_title, "time_zero_title"),
        new StringEntry(R.string.help_time_zero, "help_time_zero"),

        // Adjust time
        new StringEntry(R.string.time_adjustment_title, "time_adjustment_title"),
        new StringEntry(R.string.help_time_adjustment, "help_time_adjustment"),

        // Background image
        new StringEntry(R.string.background_image_title, "background_image_title"),
        new StringEntry(R.string.background_image_clear_confirmation, "background_image_clear_confirmation"),
        new StringEntry(R.string.background_image_unavailable, "background_image_unavailable"),
        new StringEntry(R.string.background_image_permission_rationale, "background_image_permission_rationale"),
        new StringEntry(R.string.help_background_image_ingress, "help_background_image_ingress"),
        new StringEntry(R.string.help_background_image_add_and_preview, "help_background_image_add_and_preview"),
        new StringEntry(R.string.help_background_image_position, "help_background_image_position"),
        new StringEntry(R.string.help_background_image_scaling, "help_background_image_scaling"),
        new StringEntry(R.string.help_background_image_rotation, "help_background_image_rotation"),
        new StringEntry(R.string.help_background_image_clear, "help_background_image_clear"),
        new StringEntry(R.string.help_background_image_relative_size, "help_background_image_relative_size"),
        new StringEntry(R.string.access_background_image_add_and_preview, "access_background_image_add_and_preview"),
        new StringEntry(R.string.access_background_image_position, "access_background_image_position"),
        new StringEntry(R.string.access_background_image_scaling, "access_background_image_scaling"),
        new StringEntry(R.string.access_background_image_rotation, "access_background_image_rotation"),
        new StringEntry(R.string.access_background_image_clear, "access_background_image_clear"),
        new StringEntry(R.string.access_background_image_size_decrease, "access_background_image_size_decrease"),
        new StringEntry(R.string.access_background_image_size_increase, "access_background_image_size_increase"),

        // Start list
        new StringEntry(R.string.start_list_item_interval_start, "start_list_item_interval_start"),
        new StringEntry(R.string.start_list_item_chasing_start, "start_list_item_chasing_start"),
        new StringEntry(R.string.start_list_item_interval_start_demo, "start_list_item_interval_start_demo"),
        new StringEntry(R.string.start_list_item_chasing_start_demo, "start_list_item_chasing_start_demo"),
        new StringEntry(R.string.start_list_imported_none_info, "start_list_imported_none_info"),
        new StringEntry(R.string.start_list_imported_none_message, "start_list_imported_none_message"),
        new StringEntry(R.string.start_list_demo_fictional_info, "start_list_demo_fictional_info"),
        new StringEntry(R.string.start_list_demo_fictional_message, "start_list_demo_fictional_message"),
        new StringEntry(R.string.start_list_show, "start_list_show"),
        new StringEntry(R.string.countdown_and_chasing_start_conflict_message, "countdown_and_chasing_start_conflict_message"),
        new StringEntry(R.string.help_start_list_ingress, "help_start_list_ingress"),
        new StringEntry(R.string.help_start_list_one_or_two_columns, "help_start_list_one_or_two_columns"),
        new StringEntry(R.string.help_start_list_show_file_info, "help_start_list_show_file_info"),
        new StringEntry(R.string.help_start_list_clock_size_adjust, "help_start_list_clock_size_adjust"),
        new StringEntry(R.string.help_start_list_interval_start, "help_start_list_interval_start"),
        new StringEntry(R.string.help_start_list_chasing_start, "help_start_list_chasing_start"),
        new StringEntry(R.string.help_start_list_chasing_start_settings, "help_start_list_chasing_start_settings"),
        new StringEntry(R.string.help_start_list_number_of_participants, "help_start_list_number_of_participants"),
        new StringEntry(R.string.access_start_list_landscape_1_column, "access_start_list_landscape_1_column"),
        new StringEntry(R.string.access_start_list_landscape_2_columns, "access_start_list_landscape_2_columns"),
        new StringEntry(R.string.access_start_list_file_info, "access_start_list_file_info"),
        new StringEntry(R.string.help_start_list_and_time_zero_heading, "help_start_list_and_time_zero_heading"),
        new StringEntry(R.string.help_start_list_and_time_zero, "help_start_list_and_time_zero"),
        new StringEntry(R.string.help_start_list_import_workflow_heading, "help_start_list_import_workflow_heading"),
        new StringEntry(R.string.help_start_list_import_heading, "help_start_list_import_heading"),
        new StringEntry(R.string.help_start_list_import, "help_start_list_import"),
        new StringEntry(R.string.help_start_list_file_location_heading, "help_start_list_file_location_heading"),
        new StringEntry(R.string.help_start_list_file_location, "help_start_list_file_location"),
        new StringEntry(R.string.help_start_list_troubleshooting_import_heading, "help_start_list_troubleshooting_import_heading"),
        new StringEntry(R.string.help_start_list_troubleshooting_import, "help_start_list_troubleshooting_import"),
        new StringEntry(R.string.help_start_list_file_formats_heading, "help_start_list_file_formats_heading"),
        new StringEntry(R.string.help_start_list_file_formats, "help_start_list_file_formats"),

        // Time source
        new StringEntry(R.string.time_source_title, "time_source_title"),
        new StringEntry(R.string.time_source_this_device, "time_source_this_device"),
        new StringEntry(R.string.time_source_gnss, "time_source_gnss"),
        new StringEntry(R.string.time_source_gnss_permission_rationale, "time_source_gnss_permission_rationale"),
        new StringEntry(R.string.time_source_gnss_could_not_launch_android_settings, "time_source_gnss_could_not_launch_android_settings"),
        new StringEntry(R.string.time_source_gnss_quality_locating, "time_source_gnss_quality_locating"),
        new StringEntry(R.string.time_source_gnss_quality_locating_blinking, "time_source_gnss_quality_locating_blinking"),
        new StringEntry(R.string.time_source_gnss_quality_fair, "time_source_gnss_quality_fair"),
        new StringEntry(R.string.time_source_gnss_quality_good, "time_source_gnss_quality_good"),
        new StringEntry(R.string.time_source_gnss_quality_with_error_measure, "time_source_gnss_quality_with_error_measure"),
        new StringEntry(R.string.time_source_gnss_quality_without_error_measure, "time_source_gnss_quality_without_error_measure"),
        new StringEntry(R.string.time_source_gnss_warning_big_time_diff, "time_source_gnss_warning_big_time_diff"),
        new StringEntry(R.string.time_source_gnss_failure, "time_source_gnss_failure"),
        new StringEntry(R.string.time_source_gnss_no_permission, "time_source_gnss_no_permission"),
        new StringEntry(R.string.time_source_gnss_unavailable, "time_source_gnss_unavailable"),
        new StringEntry(R.string.time_source_gnss_is_disabled_title, "time_source_gnss_is_disabled_title"),
        new StringEntry(R.string.time_source_gnss_is_disabled_message, "time_source_gnss_is_disabled_message"),
        new StringEntry(R.string.time_source_gnss_request_failure, "time_source_gnss_request_failure"),
        new StringEntry(R.string.time_source_gnss_waiver_title, "time_source_gnss_waiver_title"),
        new StringEntry(R.string.time_source_gnss_waiver_message, "time_source_gnss_waiver_message"),
        new StringEntry(R.string.help_time_source_this_device, "help_time_source_this_device"),
        new StringEntry(R.string.help_time_source_gnss, "help_time_source_gnss"),
        new StringEntry(R.string.help_time_source_gnss_more, "help_time_source_gnss_more"),
        new StringEntry(R.string.help_time_source_gnss_status, "help_time_source_gnss_status"),
        new StringEntry(R.string.access_time_source_gnss_status, "access_time_source_gnss_status"),

        // Start window
        new StringEntry(R.string.start_window_title, "start_window_title"),
        new StringEntry(R.string.start_window, "start_window"),
        new StringEntry(R.string.help_start_window, "help_start_window"),

        // False start
        new StringEntry(R.string.false_start_title, "false_start_title"),
        new StringEntry(R.string.false_start_reaction_time_unit, "false_start_reaction_time_unit"),
        new StringEntry(R.string.help_false_start, "help_false_start"),
        new StringEntry(R.string.help_false_start_details, "help_false_start_details"),

        // Camera
        new StringEntry(R.string.camera_title, "camera_title"),
        new StringEntry(R.string.camera_item_back_facing, "camera_item_back_facing"),
        new StringEntry(R.string.camera_item_front_facing, "camera_item_front_facing"),
        new StringEntry(R.string.camera_priority_mode, "camera_priority_mode"),
        new StringEntry(R.string.camera_flash_mode, "camera_flash_mode"),
        new StringEntry(R.string.camera_permission_rationale, "camera_permission_rationale"),
        new StringEntry(R.string.camera_permission_storage_rationale, "camera_permission_storage_rationale"),
        new StringEntry(R.string.help_camera, "help_camera"),
        new StringEntry(R.string.help_camera_prioritize, "help_camera_prioritize"),
        new StringEntry(R.string.help_camera_flash, "help_camera_flash"),
        new StringEntry(R.string.help_camera_icons_in_main_timing_window, "help_camera_icons_in_main_timing_window"),
        new StringEntry(R.string.help_camera_show_hide_preview, "help_camera_show_hide_preview"),
        new StringEntry(R.string.help_camera_picture_taken, "help_camera_picture_taken"),
        new StringEntry(R.string.help_camera_error_taking_picture, "help_camera_error_taking_picture"),
        new StringEntry(R.string.help_camera_if_false_start, "help_camera_if_false_start"),
        new StringEntry(R.string.access_camera_preview_open, "access_camera_preview_open"),
        new StringEntry(R.string.access_camera_preview_close, "access_camera_preview_close"),

        // Quick start guide
        new StringEntry(R.string.quick_start_timing_title, "quick_start_timing_title"),
        new StringEntry(R.string.quick_start_timing, "quick_start_timing"),
        new StringEntry(R.string.quick_start_sound_and_maximize_title, "quick_start_sound_and_maximize_title"),
        new StringEntry(R.string.quick_start_sound_and_maximize, "quick_start_sound_and_maximize"),
        new StringEntry(R.string.quick_start_colors_title, "quick_start_colors_title"),
        new StringEntry(R.string.quick_start_colors, "quick_start_colors"),
        new StringEntry(R.string.quick_start_info_texts_title, "quick_start_info_texts_title"),
        new StringEntry(R.string.quick_start_info_texts, "quick_start_info_texts"),
        new StringEntry(R.string.quick_start_time_adjustment_title, "quick_start_time_adjustment_title"),
        new StringEntry(R.string.quick_start_time_adjustment, "quick_start_time_adjustment"),
        new StringEntry(R.string.quick_start_background_image_title, "quick_start_background_image_title"),
        new StringEntry(R.string.quick_start_background_image, "quick_start_background_image"),
        new StringEntry(R.string.quick_start_camera_title, "quick_start_camera_title"),
        new StringEntry(R.string.quick_start_camera, "quick_start_camera"),

        // Translate
        new StringEntry(R.string.translate_hint, "translate_hint"),
        new StringEntry(R.string.translate_search_hint, "translate_search_hint"),
        new StringEntry(R.string.translate_search_number_of_matches, "translate_search_number_of_matches"),
        new StringEntry(R.string.translate_search_one_match, "translate_search_one_match"),
        new StringEntry(R.string.translate_search_no_match, "translate_search_no_match"),
        new StringEntry(R.string.translate_email_subject, "translate_email_subject"),
        new StringEntry(R.string.translate_no_new_translations_to_submit, "translate_no_new_translations_to_submit"),
        new StringEntry(R.string.translate_delete_all, "translate_delete_all"),
        new StringEntry(R.string.translate_guidelines, "translate_guidelines"),

        // Privacy policy
        new StringEntry(R.string.privacy_policy_title, "privacy_policy_title"),
        new StringEntry(R.string.privacy_policy_message, "privacy_policy_message"),

        // About
        new StringEntry(R.string.about_version, "about_version"),
        new StringEntry(R.string.about_feedback, "about_feedback"),
        new StringEntry(R.string.about_contributors_title, "about_contributors_title"),
        new StringEntry(R.string.about_email_subject, "about_email_subject"),
        new StringEntry(R.string.about_no_email_app_title, "about_no_email_app_title"),
        new StringEntry(R.string.about_no_email_app_message, "about_no_email_app_message"),

        // Import and errors
        new StringEntry(R.string.import_title, "import_title"),
        new StringEntry(R.string.import_default_start_name, "import_default_start_name"),
        new StringEntry(R.string.import_csv_error, "import_csv_error"),
        new StringEntry(R.string.import_null_uri, "import_null_uri"),
        new StringEntry(R.string.import_null_uri_scheme, "import_null_uri_scheme"),
        new StringEntry(R.string.import_invalid_file_path, "import_invalid_file_path"),
        new StringEntry(R.string.import_unhandled_uri_scheme, "import_unhandled_uri_scheme"),
        new StringEntry(R.string.import_file_not_found, "import_file_not_found"),
        new StringEntry(R.string.import_xml_io_error, "import_xml_io_error"),
        new StringEntry(R.string.import_csv_io_error, "import_csv_io_error"),
        new StringEntry(R.string.import_xml_parse_error, "import_xml_parse_error"),
        new StringEntry(R.string.import_at_least_one_class, "import_at_least_one_class"),
        new StringEntry(R.string.import_zero_participants, "import_zero_participants"),
        new StringEntry(R.string.import_unknown_time_format, "import_unknown_time_format"),
        new StringEntry(R.string.import_all_participants_lack_start_time, "import_all_participants_lack_start_time"),
        new StringEntry(R.string.import_start_list_loaded_title, "import_start_list_loaded_title"),
        new StringEntry(R.string.import_filename, "import_filename"),
        new StringEntry(R.string.import_date_and_time, "import_date_and_time"),
        new StringEntry(R.string.import_no_participants, "import_no_participants"),
        new StringEntry(R.string.import_no_participants_imported, "import_no_participants_imported"),
        new StringEntry(R.string.import_no_participants_rejected, "import_no_participants_rejected"),
        new StringEntry(R.string.import_first_start, "import_first_start"),
        new StringEntry(R.string.import_last_start, "import_last_start"),
        new StringEntry(R.string.import_event_name, "import_event_name"),
        new StringEntry(R.string.import_event_date, "import_event_date"),
        new StringEntry(R.string.import_event_organizer, "import_event_organizer"),
        new StringEntry(R.string.import_help, "import_help"),
        new StringEntry(R.string.import_csv_is_empty, "import_csv_is_empty"),
        new StringEntry(R.string.import_csv_wrong_no_fields, "import_csv_wrong_no_fields"),
        new StringEntry(R.string.import_csv_missing_name, "import_csv_missing_name"),
        new StringEntry(R.string.import_csv_missing_organization, "import_csv_missing_organization"),
        new StringEntry(R.string.import_csv_missing_class, "import_csv_missing_class"),
        new StringEntry(R.string.import_csv_invalid_start_time, "import_csv_invalid_start_time"),
        new StringEntry(R.string.import_save_error, "import_save_error")

    };

    /**
     * On screens wider than 500 dp, adds side margins to the search views and the list so that they are at most
     * 500 dp wide.
     */
    private void adjustSearchWidth() {

        // Runs once from onCreate, after listView has been assigned. screenWidthDp is the width
        // available in the configuration at that moment.
        if (getResources().getConfiguration().screenWidthDp > 500) {

            // Adjust width to be max 500 device-independent "dp".
            int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    500.0f, getResources().getDisplayMetrics());
            // Integer division drops an odd leftover pixel. For example, at 1080 pixels wide and
            // density 2.0, screenWidthDp is 540, maxWidth is 1000 pixels and each side margin is
            // (1080 - 1000) / 2 = 40 pixels.
            int sideMargins = (getResources().getDisplayMetrics().widthPixels - maxWidth) / 2;

            // The ListView containing the translations are affected too.
            LinearLayout.LayoutParams listViewParams = (LinearLayout.LayoutParams)listView.getLayoutParams();
            // The cast relies on the list view sitting in a LinearLayout. The params are set back
            // so that the new margins take effect.
            listViewParams.leftMargin = sideMargins;
            listViewParams.rightMargin = sideMargins;
            listView.setLayoutParams(listViewParams);

            // The search row gets the same margins so that its edges line up with the list.
            LinearLayout searchViews = (LinearLayout) findViewById(R.id.translate_search_views);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)searchViews.getLayoutParams();
            layoutParams.leftMargin = sideMargins;
            layoutParams.rightMargin = sideMargins;
            searchViews.setLayoutParams(layoutParams);

        }

    }

    /**
     * Prepares resource text for display and search by dropping one leading newline and every
     * marker in markers. For example, a text that starts with a newline and reads %1$s of %2$s
     * becomes %s of %s.
     */
    private String stripMarkers(String s) {
        // Remove a leading newline.
        if (s.startsWith("\n")) {
            // Only one newline is removed, so a text starting with two keeps the second.
            s = s.substring(1);
        }

        // Remove markers.
        for (String marker : markers) {
            // String.replace replaces every occurrence, so one pass per marker is enough.
            s = s.replace(marker, "");
        }

        return s;
    }

    /**
     * onPause applies this to each translation before storing it. Three spaces in a row become two
     * after one pass and one after the next, since replace works on non-overlapping pairs from the
     * left.
     */
    private String collapseSpaces(String s) {
        // Keep collapsing until only single spaces remain.
        while (s.contains("  ")) {
            s = s.replace("  ", " ");
        }

        // trim also drops leading and trailing newlines and other characters up to the space, so
        // an all-space translation becomes the empty string.
        return s.trim();
    }

    /**
     * Looks up the search views and installs the filter. listView, which the watcher uses, is
     * assigned by onCreate right after this method returns, so the search field must not change
     * before then.
     */
    private void setupViews() {
        noMatchesView = (TextView)findViewById(R.id.translate_search_no_matches);
        clearButton = (ImageView) findViewById(R.id.translate_search_clear);
        searchField = (EditText) findViewById(R.id.translate_search_text);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both the query and the key and translated text it is compared with are
                // lowercased with the default locale, so the match ignores case. Trimming the
                // query also ignores surrounding spaces.
                String searchFor = s.toString().trim().toLowerCase(); // Ignore case.
                if (searchFor.isEmpty()) {
                    // An empty query shows the master array itself rather than a copy and clears
                    // the match count.
                    visibleEntries = allEntries;
                    listView.setAdapter(new ItemAdapter(TranslateActivity.this, visibleEntries));
                    noMatchesView.setText("");
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    // A mutable copy of the references, so the filter can remove items without
                    // touching allEntries. The entries that are kept are still the same objects as
                    // in allEntries.
                    ArrayList<StringEntry> filtered = new ArrayList<>(Arrays.asList(allEntries));
                    // Walks from the end so that removing index i does not shift the items still
                    // to be checked.
                    for (int i = filtered.size() - 1; i >= 0; i--) {
                        StringEntry e = filtered.get(i);
                        // An entry stays if the query is a substring of its resource name or of
                        // its current-language text. The user's translation in saved is not
                        // searched.
                        if (!e.key.toLowerCase().contains(searchFor) && !e.translated.toLowerCase().contains(searchFor)) {
                            filtered.remove(i);
                        }
                    }
                    // The filtered array keeps allEntries order. A new adapter is needed because
                    // the old one was built over the previous array.
                    visibleEntries = filtered.toArray(new StringEntry[0]);
                    listView.setAdapter(new ItemAdapter(TranslateActivity.this, visibleEntries));
                    // For example, 12 hits pick the number-of-matches string with 12 as its format
                    // argument, 1 hit picks the single-match string, and 0 picks the no-match
                    // string, shown with an empty list.
                    int matches = visibleEntries.length;
                    if (matches == 0) {
                        noMatchesView.setText(R.string.translate_search_no_match);
                    } else if (matches == 1) {
                        noMatchesView.setText(R.string.translate_search_one_match);
                    } else {
                        noMatchesView.setText(String.format(getString(R.string.translate_search_number_of_matches), matches));
                    }
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Setting empty text fires the search watcher's empty branch, which restores the full list and
     * hides this button.
     */
    public void onClickTranslateSearchClear(View view) {
        searchField.setText("");
    }

    /**
     * Opens a dialog with one entry's text in every language of languageCodes. The clicked
     * button's tag, set by getView, is the row's index in visibleEntries. The method reads
     * localeContexts, which exist only on API 17 and above, the same levels on which getView shows
     * the button.
     */
    public void onClickTranslateShowAllLanguages(View view) {

        int position = (Integer) view.getTag();
        final StringEntry resource = visibleEntries[position];

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, because the dialog supplies the container.
        View dialogView = inflater.inflate(R.layout.translation_show_all, null);
        TextView tv = (TextView) dialogView.findViewById(R.id.translate_lang_name);
        tv.setText(resource.key);
        
        for (int i = 0; i < languageCodes.length; i++) {
            tv = (TextView) dialogView.findViewById(langTextIds[i]);
            // Each language's text goes through stripMarkers, as in the main list. langTextIds[i]
            // and localeContexts[i] must match languageCodes[i].
            tv.setText(stripMarkers(localeContexts[i].getText(resource.resId).toString()));
        }

        new AlertDialog.Builder(this)
                .setView(dialogView)
                .setTitle(R.string.translate_title)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();

    }
        
    /**
     * Builds the per-language contexts, loads every entry and then shows the full list. The order
     * matters: entries must be filled before the first adapter draws them, and listView must be
     * set before adjustSearchWidth reads its layout params.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);

        // Per-language contexts for the "show all languages" dialog need API level 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            
            int i = 0;
            localeContexts = new Context[languageCodes.length];
            
            for (String lang : languageCodes) {
    
                // A context whose resources use the given language.
                Configuration localeConfig = new Configuration(getResources().getConfiguration());
                // Copying the current configuration keeps every setting except the locale, which
                // is built from the bare language code.
                localeConfig.setLocale(new Locale(lang));
                // i follows the loop over languageCodes, so context i belongs to languageCodes[i].
                localeContexts[i++] = createConfigurationContext(localeConfig);    
            }
        }
        
        // onPause uses the same file name, and the two must match or saved translations are not
        // read back.
        SharedPreferences translatePrefs = getSharedPreferences("se.tg3.startclock.translation.versionCode1", MODE_PRIVATE);
        
        for (int i = 0, size = allEntries.length; i < size; i++) {
            StringEntry e = allEntries[i];
            // translated is refreshed from the current locale each time the activity is created.
            e.translated = stripMarkers(getString(e.resId));
            // An entry with no stored value starts with an empty translation, and a stored empty
            // string looks the same.
            e.saved = translatePrefs.getString(e.key, "");
            // Lets EntryTextWatcher find the master entry from any filtered list.
            e.position = i;
        }

        setupViews();
        listView = (ListView) findViewById(R.id.translate_list_view);
        visibleEntries = allEntries;
        // The first adapter wraps allEntries directly, matching the empty-search case.
        listView.setAdapter(new ItemAdapter(this, visibleEntries));

        adjustSearchWidth();

        // A newly created activity never starts in delete mode.
        deleteAll = false;
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.translate_menu, menu);
        return true;
    }

    /**
     * Handles the three translate menu items. The help and delete-all branches only build their
     * dialog, and one show call at the end displays it. Submit shows its own dialog or starts the
     * email and returns early, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder alert;
        int id = item.getItemId();
        if (id == R.id.menu_translate_help_id) {
            alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.translate_title)
                    .setMessage(R.string.translate_guidelines)
                    .setPositiveButton(android.R.string.ok, null);
        } else if (id ==  R.id.menu_translate_delete_all_id) {
            alert = new AlertDialog.Builder(this)
                    .setTitle(R.string.translate_title)
                    .setMessage(R.string.translate_delete_all)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored translations are cleared in onPause, which follows from
                            // finish(); until then nothing is removed.
                            deleteAll = true;
                            finish();
                        }
                    });
        } else if (id == R.id.menu_translate_submit_id) {
            // Submit gathers one line per entry with a non-empty saved text, in allEntries order,
            // as key: text. The text is sent as typed, without the space collapsing that onPause
            // applies.
            boolean translationsExist = false;
            StringBuilder text = new StringBuilder();
            for (StringEntry e : allEntries) {
                if (!e.saved.isEmpty()) {
                    translationsExist = true; // Not really safe if some of these are blank. Oh well...
                    // Each line is prefixed with a newline. For entries a and b with texts x and
                    // y, the builder holds a newline, a: x, a newline, b: y.
                    text.append("\n").append(e.key).append(": ").append(e.saved);
                }
            }
            if (translationsExist) {
                // Dropping the first character removes the leading newline, which leaves a: x and
                // b: y on two lines.
                text.delete(0, 1); // Remove first newline.
                sendEmail(getString(R.string.translate_email_subject), text.toString());
            } else {
                alert = new AlertDialog.Builder(this)
                        .setTitle(R.string.translate_title)
                        .setMessage(R.string.translate_no_new_translations_to_submit)
                        .setPositiveButton(android.R.string.ok, null);
                // Shown here because this branch returns before the shared show call at the end.
                alert.create().show();
            }
            return true;
        } else {
            // Other items go to the superclass.
            return super.onOptionsItemSelected(item);
        }
        // Reached only from the help and delete-all branches, both of which assign alert.
        alert.create().show();
        return true;
    }

    /**
     * Persists the session's edits whenever the activity leaves the foreground, including after
     * delete-all calls finish().
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences translatePrefs = getSharedPreferences("se.tg3.startclock.translation.versionCode1", MODE_PRIVATE);
        SharedPreferences.Editor editor = translatePrefs.edit();
        // When deleteAll is set, this session's edits are discarded along with everything already
        // stored, because clear removes every key in the file.
        if (deleteAll) {
            // Clear all translations, including those that currently may not be saved. This will happen only by user
            // request.
            editor.clear();
        } else {
            // Only entries edited in this activity are written, so stored translations for
            // untouched entries stay as they are. An entry the user emptied is written as an empty
            // string, which onCreate reads back as no translation.
            for (StringEntry e : allEntries) {
                if (e.modified) {
                    // No translation should contain two or more consecutive spaces.
                    editor.putString(e.key, collapseSpaces(e.saved));
                }
            }
        }
        // apply commits the changes in memory at once and writes the file in the background, so
        // onPause does not wait on disk.
        editor.apply();
    }

}
