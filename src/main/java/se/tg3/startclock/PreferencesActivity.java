/*
 * Builds and runs the settings screen. onCreate reads stored values from one private
 * SharedPreferences file into fields and widgets, then attaches listener objects that each carry
 * this activity and a numeric code. Those fields are the shared state: listeners and dialogs
 * change them, and savePreferences writes them all back. It does this on every onPause and, when
 * given a StringBuilder, also produces the XML that the share menu compresses on a worker thread.
 * onResume registers an airplane-mode receiver that onPause unregisters, so the two calls must
 * stay paired.
 */
package se.tg3.startclock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import java.util.Objects;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import se.tg3.imports.Event;
import timer.ImageSelector;

// Some code needs to run only on certain API versions, which is checked using Build.VERSION.SDK_INT compared to the requested API version
public class PreferencesActivity extends AppCompatActivity {

	/**
	 * Parallel with helpTextIds: pair i of showHelpDialog fills helpImageIds[i] and
	 * helpTextIds[i]. Both arrays must keep the same order and hold at least as many slots as the
	 * most pairs any help dialog passes.
	 */
	public static final int[] helpImageIds = {R.id.help_dialog_image_0, R.id.help_dialog_image_1, R.id.help_dialog_image_2, R.id.help_dialog_image_3, R.id.help_dialog_image_4, R.id.help_dialog_image_5, R.id.help_dialog_image_6, R.id.help_dialog_image_7, R.id.help_dialog_image_8};
	public static final int[] helpTextIds = {R.id.help_dialog_text_0, R.id.help_dialog_text_1, R.id.help_dialog_text_2, R.id.help_dialog_text_3, R.id.help_dialog_text_4, R.id.help_dialog_text_5, R.id.help_dialog_text_6, R.id.help_dialog_text_7, R.id.help_dialog_text_8};

	/**
	 * Shown only while airplane mode is off; updateAirplaneModeVisibility switches it together
	 * with its help icon.
	 */
	public TextView airplaneModeText;
	public ImageView airplaneModeHelp;
	/**
	 * Created once in onCreate, registered in every onResume and unregistered in every onPause.
	 */
	public PreferencesBroadcastReceiver airplaneModeReceiver;

	/**
	 * Registered in onCreate, before the activity starts, as the activity result API requires; the
	 * picked content goes to a PreferencesCallback with code 2.
	 */
	public ActivityResultLauncher<String> filePicker;
	/**
	 * Read from event.dat in the files directory. It is null when nothing was imported, and both
	 * setStartListMode and showStartListInfo check for that.
	 */
	public Event importedEvent;

	/**
	 * Indexed by scaleTypeIndex, which is stored under key "q"; a stored index outside this array
	 * would throw in onCreate.
	 */
	public final int[] scaleTypeIcons = {R.drawable.background_image_scaling_cropped, R.drawable.background_image_scaling_entire_image, R.drawable.background_image_scaling_fitted};
	/**
	 * Indexed by positionIndex, which is stored under key "37" with default 4, the fifth of the
	 * nine icons.
	 */
	public final int[] positionIcons = {R.drawable.position_upper_left, R.drawable.position_upper_center, R.drawable.position_upper_right, R.drawable.position_center_left, R.drawable.position_center_center, R.drawable.position_center_right, R.drawable.position_lower_left, R.drawable.position_lower_center, R.drawable.position_lower_right};
	public final int[] rotationIcons = {R.drawable.background_image_rotate_auto, R.drawable.background_image_rotate_0_deg, R.drawable.background_image_rotate_90_deg, R.drawable.background_image_rotate_180_deg, R.drawable.background_image_rotate_270_deg};
	/**
	 * Matched by position with rotationIcons. The entry at rotationIndex is handed to
	 * ImageLoadTask, and the first entry passes -1 instead of a fixed angle.
	 */
	public final int[] rotationDegrees = {-1, 0, 90, 180, 270};
	public ImageButton scaleTypeButton;
	public int scaleTypeIndex;
	public ImageButton positionButton;
	public int positionIndex;
	public SeekBarBackgroundImageRelativeSize backgroundImageSizeBar;
	public ImageButton rotationButton;
	public int rotationIndex;
	/**
	 * Never null after onCreate: an unset key "36" parses "" into an empty Uri, which
	 * updateBackgroundImage treats as no image.
	 */
	public Uri backgroundImageUri;
	/**
	 * Passed to ImageLoadTask as both the width and the height bound; key "r", default 125.
	 */
	public int backgroundImageMaxSize;
	public ImageView backgroundImageView;
	public Group timeZeroGroup;
	public Drawable selectedBackground;
	/**
	 * Taken from the system night-mode flag and given to every ImageSelector and ToggleImage,
	 * together with selectedBackground.
	 */
	public boolean darkTheme;
	public ImageView startListColumns;
	public int startListColumnsValue;	// Value intended to be stored in preferences
	public ToggleImage startListTextToSpeech;
	public ToggleImage timeCaptureToggle;
	public ToggleImage maxScreenSizeToggle;
	public ToggleImage maxBrightnessToggle;
	public ToggleImage falseStartToggle;

	public ImageSelector timeSourceSelector;
	public ImageSelector timeCaptureSelector;
	public ImageSelector soundVolumeSelector;
	public ImageSelector soundBeepSelector;
	public ImageSelector colorThemeSelector;
	/**
	 * 0 and 1 pick fixed themes. 2 is the custom theme: only it shows the three custom color
	 * buttons, and only it makes contrastColor depend on customNormalColor.
	 */
	public int colorTheme;

	public Button startIntervalButton;
	/**
	 * presets holds every preset; all of them are saved, not only the selected one.
	 */
	public PresetStore presetStore;
	public Preset preset;
	/**
	 * Index into presetStore.presets; key "76", default 9. A fresh install therefore needs the
	 * store to hold at least ten presets.
	 */
	public int presetIndex;
	public boolean promptOnStart;
	public Button getReadyButton;
	public Button prewarningButton;
	public Button normalColorButton;
	public Button getReadyColorButton;
	public Button startColorButton;
	/**
	 * Text colors shown on the three custom color buttons. The custom* fields below are the button
	 * tints, that is, the background colors.
	 */
	public int normalColor;
	public int getReadyColor;
	public int startColor;
	public int customNormalColor;
	public int customGetReadyColor;
	public int customStartColor;
	public InfoText infoText1;
	public InfoText infoText2;
	public Button infoText1EditButton;
	public Button infoText2EditButton;
	public Button functionButton;
	public Button timeZeroButton;
	/**
	 * Values 4, 5 and 6 are the time-zero functions; setFunction reveals timeZeroGroup only for
	 * them.
	 */
	public int functionIndex;
	public int timeZeroHours;
	public int timeZeroMinutes;
	public int timeZeroSeconds;
	public Button timeAdjustmentButton;
	public double timeAdjustmentSeconds;	// Value intended to be stored in preferences (UI value converted to seconds)
	public Button startListButton;
	public Group startListGroup;
	/**
	 * Follows the order of startListNames: 0 off, 1 and 3 use an imported start list, 2 and 4 are
	 * demo modes.
	 */
	public int startListMode;
	public TextView startListFileInfo;
	public SeekBarStartListTextSize startListTextSizeBar;
	public SeekBarStartListTextSize startListClockSizeBar;
	public Button startWindowButton;

	public int timeCaptureColumnsValue;	// Value intended to be stored in preferences
	public ImageView timeCaptureColumns;
	public SeekBarStartListTextSize timeCaptureTextSizeBar;
	public SeekBarStartListTextSize timeCaptureClockSizeBar;
	public Group timeCaptureGroup;
	public ToggleImage timeCaptureTextToSpeech;
	public int startWindowIndex;
	/**
	 * startWindowIndex picks the label from startWindowNames. The other start-window fields are
	 * only read and saved here, under keys "50" to "56".
	 */
	public int startWindowMode;
	public int startWindowLow;
	public int startWindowHigh;
	public int startWindowSpan;
	public boolean startWindowEnabled;
	public EditText falseStartReactionTime;
	public Button cameraButton;
	public boolean useGnss;
	public CameraSettings cameraSettings;
	public int colorTheme_modifiedDuringHelpDialog = 0;
	/**
	 * Name of the SharedPreferences file. Every read and write in this class goes through this
	 * single name, so changing it leaves all earlier stored settings unseen.
	 */
	private final String sharedPreferencesVersion = "se.tg3.startclock.prefs.versionCode8";
	public Resources resources;
	public TextToSpeech textToSpeech;
	/**
	 * Its handler and runnable are cast to Handler and Runnable in onPause to cancel a posted
	 * update.
	 */
	public ImageSelector pendingUpdate;
	/**
	 * When true, the next savePreferences deletes every file in the files directory and clears all
	 * preferences instead of saving.
	 */
	public boolean clearSettings = false;

	// Tutorial
	public boolean quickGuideEnabled;
	/**
	 * Pixel offsets set from 50 dp and 75 dp each time the guide starts; showQuickGuide places its
	 * dialog this far below or above the highlighted box.
	 */
	public int quickGuideBelowOffset;
	public int quickGuideAboveOffset;

	/**
	 * startIntervalIds and startIntervalTextIds are parallel: entry i of one must match entry i of
	 * the other. This includes the custom entry and the trailing "a" variants, which sit out of
	 * numeric order.
	 */
	public final int[] startIntervalIds = {R.id.start_interval_dialog_0, R.id.start_interval_dialog_1, R.id.start_interval_dialog_2, R.id.start_interval_dialog_3, R.id.start_interval_dialog_4, R.id.start_interval_dialog_5, R.id.start_interval_dialog_6, R.id.start_interval_dialog_7, R.id.start_interval_dialog_8, R.id.start_interval_dialog_9, R.id.start_interval_dialog_10, R.id.start_interval_dialog_11, R.id.start_interval_dialog_12, R.id.start_interval_dialog_13, R.id.start_interval_dialog_14, R.id.start_interval_dialog_15, R.id.start_interval_dialog_16, R.id.start_interval_dialog_17, R.id.start_interval_dialog_18, R.id.start_interval_dialog_19, R.id.start_interval_dialog_20, R.id.start_interval_dialog_21, R.id.start_interval_dialog_22_custom, R.id.start_interval_dialog_5a, R.id.start_interval_dialog_9a, R.id.start_interval_dialog_14a};
	public final int[] startIntervalTextIds = {R.id.start_interval_dialog_0_text, R.id.start_interval_dialog_1_text, R.id.start_interval_dialog_2_text, R.id.start_interval_dialog_3_text, R.id.start_interval_dialog_4_text, R.id.start_interval_dialog_5_text, R.id.start_interval_dialog_6_text, R.id.start_interval_dialog_7_text, R.id.start_interval_dialog_8_text, R.id.start_interval_dialog_9_text, R.id.start_interval_dialog_10_text, R.id.start_interval_dialog_11_text, R.id.start_interval_dialog_12_text, R.id.start_interval_dialog_13_text, R.id.start_interval_dialog_14_text, R.id.start_interval_dialog_15_text, R.id.start_interval_dialog_16_text, R.id.start_interval_dialog_17_text, R.id.start_interval_dialog_18_text, R.id.start_interval_dialog_19_text, R.id.start_interval_dialog_20_text, R.id.start_interval_dialog_21_text,R.id.start_interval_dialog_22_text_custom, R.id.start_interval_dialog_5a_text, R.id.start_interval_dialog_9a_text, R.id.start_interval_dialog_14a_text};
	public final int[] getReadyIds = {R.id.get_ready_dialog_0, R.id.get_ready_dialog_1, R.id.get_ready_dialog_2, R.id.get_ready_dialog_3, R.id.get_ready_dialog_4, R.id.get_ready_dialog_5, R.id.get_ready_dialog_6, R.id.get_ready_dialog_7, R.id.get_ready_dialog_8, R.id.get_ready_dialog_9, R.id.get_ready_dialog_10};
	public final int[] getReadyTextIds = {R.id.get_ready_dialog_0_text, R.id.get_ready_dialog_1_text, R.id.get_ready_dialog_2_text, R.id.get_ready_dialog_3_text, R.id.get_ready_dialog_4_text, R.id.get_ready_dialog_5_text, R.id.get_ready_dialog_6_text, R.id.get_ready_dialog_7_text, R.id.get_ready_dialog_8_text, R.id.get_ready_dialog_9_text, R.id.get_ready_dialog_10_text};
	public final int[] prewarningIds = {R.id.prewarning_dialog_0, R.id.prewarning_dialog_1, R.id.prewarning_dialog_2, R.id.prewarning_dialog_3, R.id.prewarning_dialog_4, R.id.prewarning_dialog_5, R.id.prewarning_dialog_6, R.id.prewarning_dialog_7, R.id.prewarning_dialog_8};
	public final int[] prewarningTextIds = {R.id.prewarning_dialog_0_text, R.id.prewarning_dialog_1_text, R.id.prewarning_dialog_2_text, R.id.prewarning_dialog_3_text, R.id.prewarning_dialog_4_text, R.id.prewarning_dialog_5_text, R.id.prewarning_dialog_6_text, R.id.prewarning_dialog_7_text, R.id.prewarning_dialog_8_text};
	public final int[] functionIds = {R.id.function_dialog_0, R.id.function_dialog_1, R.id.function_dialog_2, R.id.function_dialog_3, R.id.function_dialog_4, R.id.function_dialog_5, R.id.function_dialog_6};
	public final int[] functionTextIds = {R.id.function_dialog_0_text, R.id.function_dialog_1_text, R.id.function_dialog_2_text, R.id.function_dialog_3_text, R.id.function_dialog_4_text, R.id.function_dialog_5_text, R.id.function_dialog_6_text};
	/**
	 * Indexed by functionIndex, in the same order as functionIds and functionTextIds.
	 */
	public final int[] functionNames = {R.string.function_clock_hhmmSS, R.string.function_clock_hhmmss, R.string.function_clock_hhmm, R.string.function_countdown, R.string.function_time_zero_hhmmss, R.string.function_time_zero_mmmss, R.string.function_time_zero_mmm};
	public final int[] startListIds = {R.id.start_list_dialog_0, R.id.start_list_dialog_1, R.id.start_list_dialog_2, R.id.start_list_dialog_3, R.id.start_list_dialog_4};
	public final int[] startListTextIds = {R.id.start_list_dialog_0_text, R.id.start_list_dialog_1_text, R.id.start_list_dialog_2_text, R.id.start_list_dialog_3_text, R.id.start_list_dialog_4_text};
	public final int[] startListNames = {R.string.off, R.string.interval_start, R.string.interval_start_demo, R.string.chasing_start, R.string.chasing_start_demo};
	public final int[] startWindowIds = {R.id.start_window_dialog_0, R.id.start_window_dialog_1, R.id.start_window_dialog_2, R.id.start_window_dialog_3};
	public final int[] startWindowTextIds = {R.id.start_window_dialog_0_text, R.id.start_window_dialog_1_text, R.id.start_window_dialog_2_text, R.id.start_window_dialog_3_text};
	public final int[] startWindowNames = {R.string.off, 0, R.string.start_window_rally, R.string.custom}; // Index 1 is formatted by formatStartWindowRange
	public final int[] cameraIds = {R.id.camera_dialog_0, R.id.camera_dialog_1, R.id.camera_dialog_2, R.id.camera_dialog_3};
	public final int[] cameraTextIds = {R.id.camera_dialog_0_text, R.id.camera_dialog_1_text, R.id.camera_dialog_2_text, R.id.camera_dialog_3_text};
	public final int[] cameraNames = {R.string.off, R.string.camera_rear, R.string.camera_front, R.string.custom};
	/**
	 * Indexed by a stored column value minus one, so column values must be 1 or 2.
	 */
	public final int[] columnIcons = {R.drawable.landscape_1_column, R.drawable.landscape_2_columns};
	public final int[] columnDescriptions = {R.string.access_landscape_1_column, R.string.access_landscape_2_columns};
	public final int[][] quickGuideData = {
			{
					R.string.quick_guide_timing, R.string.quick_guide_timing_message, R.id.quick_guide_timing_box
			},
			{
					R.string.quick_guide_sound_and_maximize, R.string.quick_guide_sound_and_maximize_message, R.id.quick_guide_sound_and_maximize_box
			},
			{
					R.string.quick_guide_colors, R.string.quick_guide_colors_message, R.id.quick_guide_color_theme_box
			},
			{
					R.string.quick_guide_info_texts, R.string.quick_guide_info_texts_message, R.id.quick_guide_info_texts_box
			},
			{
					R.string.quick_guide_time_adjustment, R.string.quick_guide_time_adjustment_message, R.id.quick_guide_time_adjustment_box
			},
			{
					R.string.quick_guide_background_image, R.string.quick_guide_background_image_message, R.id.quick_guide_background_image_box
			}
	};	// Per step: title, message, id of the highlighted box
	/**
	 * Index into quickGuideData of the step currently shown.
	 */
	public int quickGuideStep;
	/**
	 * One listener is shared by the whole guide and is handed to the next button of every step.
	 */
	public final QuickGuideListener quickGuideListener = new QuickGuideListener(this);

	/**
	 * The order of the steps below matters. Presets load before the labels that read them, and
	 * colorTheme and customNormalColor before the info texts call contrastColor. importedEvent and
	 * timeCaptureToggle must exist before setStartListMode, and all state must be set before the
	 * listeners attach.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_preferences_activity);

		// Views that needs to be updated
		airplaneModeText = findViewById(R.id.airplane_mode);
		airplaneModeHelp = findViewById(R.id.airplane_mode_help);
		startIntervalButton = findViewById(R.id.start_interval_button);
		getReadyButton = findViewById(R.id.get_ready_button);
		prewarningButton = findViewById(R.id.prewarning_button);
		normalColorButton = findViewById(R.id.custom_color_theme_normal);
		getReadyColorButton = findViewById(R.id.custom_color_theme_get_ready);
		startColorButton = findViewById(R.id.custom_color_theme_start);
		infoText1EditButton = findViewById(R.id.info_text_1_edit_button);
		infoText2EditButton = findViewById(R.id.info_text_2_edit_button);
		functionButton = findViewById(R.id.function_button);
		timeZeroButton = findViewById(R.id.time_zero_button);
		timeZeroGroup = findViewById(R.id.time_zero_visibility);
		timeAdjustmentButton = findViewById(R.id.time_adjustment_button);
		backgroundImageView = findViewById(R.id.background_image_add_and_preview);
		scaleTypeButton = findViewById(R.id.background_image_scale_type);
		positionButton = findViewById(R.id.background_image_position);
		rotationButton = findViewById(R.id.background_image_rotation);
		backgroundImageSizeBar = findViewById(R.id.background_image_size);
		startListButton = findViewById(R.id.start_list_button);
		startListFileInfo = findViewById(R.id.start_list_file_info);
		startListGroup = findViewById(R.id.start_list_visibility);
		startListTextSizeBar = findViewById(R.id.start_list_text_size);
		startListClockSizeBar = findViewById(R.id.start_list_clock_size);
		startListColumns = findViewById(R.id.start_list_columns);
		timeCaptureTextSizeBar = findViewById(R.id.time_capture_text_size);
		timeCaptureClockSizeBar = findViewById(R.id.time_capture_clock_size);
		timeCaptureColumns = findViewById(R.id.time_capture_columns);
		startWindowButton = findViewById(R.id.start_window_button);
		timeCaptureGroup = findViewById(R.id.time_capture_visibility);
		falseStartReactionTime = findViewById(R.id.false_start_reaction_time_ms);
		cameraButton = findViewById(R.id.camera_button);

		resources = getResources();
		// Back presses are routed to PreferencesBackPressedCallback with code 1; the callback is
		// tied to this activity's lifecycle.
		getOnBackPressedDispatcher().addCallback(this, new PreferencesBackPressedCallback(this, true, 1));

		// If width < 325 dp, limit the basic settings heading to the screen width.
		Configuration configuration = resources.getConfiguration();
		int widthDp = configuration.screenWidthDp;
		// Converts dp to pixels for the layout width. For example, a portrait screen 320 dp wide
		// at density 2 gives a 640 px heading. Landscape screens and screens 325 dp or wider keep
		// the layout's width.
		if(widthDp < configuration.screenHeightDp) { // Only applies to portrait orientation.
			if(widthDp < 325) {
				float density = resources.getDisplayMetrics().density;
				float width = density * widthDp;
				View v = findViewById(R.id.basic_settings_heading);
				ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
				layoutParams.width = (int) width;
				v.setLayoutParams(layoutParams);
			}
		}

		// Created here but only registered in onResume.
		airplaneModeReceiver = new PreferencesBroadcastReceiver(1, this);

		// Create receiver, read preferences
		SharedPreferences sp = getSharedPreferences(sharedPreferencesVersion, Context.MODE_PRIVATE);

		presetStore = new PresetStore();
		presetStore.load(sp);
		presetIndex = sp.getInt("76", 9);
		preset = presetStore.presets[presetIndex];
		// Key "77", default true.
		promptOnStart = sp.getBoolean("77", true);

		startIntervalButton.setText(formatDuration(preset.startInterval));
		updateGetReadyLabel();
		updatePrewarningLabel();

		selectedBackground = ContextCompat.getDrawable(this, R.drawable.ic_selected_background);
		darkTheme = (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
		ImageView[] imageViews;

		// List option selectors
		int soundVolume = sp.getInt("33", 1);
		imageViews = new ImageView[] {findViewById(R.id.sound_volume_off), findViewById(R.id.sound_volume_on), findViewById(R.id.sound_volume_max)};
		soundVolumeSelector = new ImageSelector(darkTheme, imageViews, null, selectedBackground);
		soundVolumeSelector.select(soundVolume);

		// Key "63" holds the position of the chosen beep image, default the first.
		int soundBeep = sp.getInt("63", 0);
		imageViews = new ImageView[] {findViewById(R.id.sound_beep_1), findViewById(R.id.sound_beep_2), findViewById(R.id.sound_beep_3)};
		soundBeepSelector = new ImageSelector(darkTheme, imageViews, null, selectedBackground);
		soundBeepSelector.select(soundBeep);

		ImageView iv = findViewById(R.id.max_screen_size);
		maxScreenSizeToggle = new ToggleImage(darkTheme, iv, selectedBackground);
		maxScreenSizeToggle.setChecked(sp.getBoolean("g", false));

		iv = findViewById(R.id.max_brightness);
		maxBrightnessToggle = new ToggleImage(darkTheme, iv, selectedBackground);
		maxBrightnessToggle.setChecked(sp.getBoolean("25", false));

		// Load color theme and custom colors
		colorTheme = sp.getInt("41", 0);
		// The theme index doubles as the position of its image in this array: light, dark, custom.
		imageViews = new ImageView[] {findViewById(R.id.color_theme_light), findViewById(R.id.color_theme_dark), findViewById(R.id.color_theme_custom)};
		colorThemeSelector = new ImageSelector(darkTheme, imageViews, null, selectedBackground);
		colorThemeSelector.select(colorTheme);

		// The text colors default to black; the custom tints have their own defaults under keys
		// "o", "48" and "49".
		normalColor = sp.getInt("l", Color.BLACK);
		getReadyColor = sp.getInt("m", Color.BLACK);
		startColor = sp.getInt("n", Color.BLACK);
		customNormalColor = sp.getInt("o", Color.RED);
		customGetReadyColor = sp.getInt("48", 0xFFFFA500);
		customStartColor = sp.getInt("49", 0xFF008000);

		normalColorButton.setTextColor(normalColor);
		getReadyColorButton.setTextColor(getReadyColor);
		startColorButton.setTextColor(startColor);
		setTint(normalColorButton, customNormalColor);
		setTint(getReadyColorButton, customGetReadyColor);
		setTint(startColorButton, customStartColor);
		// Only the custom theme (2) shows the three color buttons.
		int visibility = (colorTheme == 2) ? View.VISIBLE : View.GONE;
		normalColorButton.setVisibility(visibility);
		getReadyColorButton.setVisibility(visibility);
		startColorButton.setVisibility(visibility);

		// Load info texts
		infoText1 = new InfoText();
		infoText1.text = sp.getString("i", "");
		infoText1.defaultText = getString(R.string.info_text_1);
		// The default color comes from the already loaded theme and custom background.
		// setUpInfoText recomputes it anyway when autoColor is set.
		infoText1.color = sp.getInt("22", contrastColor(colorTheme, customNormalColor));
		infoText1.autoColor = sp.getBoolean("42", true);
		infoText1.alignment = sp.getInt("26", 1);
		// The default position is kept so that setUpInfoText can restore it; 0.1 for the first
		// text and 0.9 for the second.
		infoText1.defaultPosition = 0.1f;
		infoText1.position = sp.getFloat("k", 0.1f);
		infoText1.size = sp.getFloat("j", 0.4f);
		infoText1.blinkPeriod = sp.getInt("7", 0);
		infoText1.opacity = sp.getFloat("28", 1);
		infoText2 = new InfoText();
		infoText2.text = sp.getString("18", "");
		infoText2.defaultText = getString(R.string.info_text_2);
		infoText2.color = sp.getInt("23", contrastColor(colorTheme, customNormalColor));
		infoText2.autoColor = sp.getBoolean("43", true);
		infoText2.alignment = sp.getInt("27", 1);
		infoText2.defaultPosition = 0.9f;
		infoText2.position = sp.getFloat("20", 0.9f);
		infoText2.size = sp.getFloat("19", 0.4f);
		infoText2.blinkPeriod = sp.getInt("21", 0);
		infoText2.opacity = sp.getFloat("29", 1);
		// An empty stored text resets every formatting field of that info text and shows its
		// default label.
		setUpInfoText(infoText1, infoText1EditButton);
		setUpInfoText(infoText2, infoText2EditButton);

		functionIndex = sp.getInt("f", 1);
		// Also sets the time-zero group's visibility and the button label.
		setFunction(functionIndex);

		timeZeroHours = sp.getInt("1", 0);
		timeZeroMinutes = sp.getInt("2", 0);
		timeZeroSeconds = sp.getInt("55", 0);
		// Locale.US keeps ASCII digits; for example, 7, 5 and 3 give "07:05:03".
		timeZeroButton.setText(String.format(Locale.US, "%02d:%02d:%02d", timeZeroHours, timeZeroMinutes, timeZeroSeconds));

		// The adjustment is stored as a long that holds the double's raw bits (see
		// savePreferences); a missing key gives 0.
		timeAdjustmentSeconds = sp.contains("40") ? Double.longBitsToDouble(sp.getLong("40", 0)) : 0;
		updateTimeAdjustmentLabel(splitTimeAdjustment());

		backgroundImageUri = Uri.parse(sp.getString("36", ""));
		backgroundImageMaxSize = sp.getInt("r", 125);
		scaleTypeIndex = sp.getInt("q", 0);
		scaleTypeButton.setImageDrawable(ContextCompat.getDrawable(this, scaleTypeIcons[scaleTypeIndex]));
		positionIndex = sp.getInt("37", 4);
		positionButton.setImageDrawable(ContextCompat.getDrawable(this, positionIcons[positionIndex]));
		rotationIndex = sp.getInt("39", 0);
		rotationButton.setImageDrawable(ContextCompat.getDrawable(this, rotationIcons[rotationIndex]));
		backgroundImageSizeBar.setProgress(sp.getInt("38", 100));
		// Starts the asynchronous preview load with no thumbnail, or hides the size controls when
		// the Uri is empty.
		updateBackgroundImage(backgroundImageUri, null);

		// Register the activity result for picking a background image
		filePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), new PreferencesCallback(this, 2));

		importedEvent = (Event) FilesDirReader.readObject(this, "event.dat");

		startListMode = sp.getInt("11", 0);
		// Sizes are stored as fractions of the bar's maximum. With a maximum of 100, 0.05 becomes
		// progress 5, and savePreferences divides it back to 0.05.
		float startListTextSize = sp.getFloat("13", (float) 0.05);
		startListTextSizeBar.setProgress(Math.round(startListTextSize * startListTextSizeBar.getMax()));
		float startListClockSize = sp.getFloat("44", (float) 0.2);
		startListClockSizeBar.setProgress(Math.round(startListClockSize * startListClockSizeBar.getMax()));
		startListColumnsValue = sp.getInt("30", 1);
		// Column value 1 maps to index 0, the one-column icon and its description.
		startListColumns.setImageDrawable(ContextCompat.getDrawable(this, columnIcons[startListColumnsValue - 1]));
		startListColumns.setContentDescription(getString(columnDescriptions[startListColumnsValue - 1]));

		iv = findViewById(R.id.start_list_text_to_speech);
		startListTextToSpeech = new ToggleImage(darkTheme, iv, selectedBackground);
		// Stored as int 1 or 0, not as a boolean.
		startListTextToSpeech.setChecked(sp.getInt("67", 0) == 1);
		startListTextToSpeech.listener = new PreferencesCallback(this, 3);

		imageViews = new ImageView[] {findViewById(R.id.time_source_device), findViewById(R.id.time_source_gnss)};
		timeSourceSelector = new ImageSelector(darkTheme, imageViews, null, selectedBackground);
		// Without GPS the source is forced to device, the group is hidden and useGnss keeps its
		// default false. savePreferences then writes "y" as false.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) { // Hide GNSS alternative if it is not supported
			timeSourceSelector.select(0);
			Group timeSourceVisibility = findViewById(R.id.time_source_visibility);
			timeSourceVisibility.setVisibility(View.GONE);
		} else {
			timeSourceSelector.select(sp.getBoolean("y", false) ? 1 : 0);
			useGnss = sp.getBoolean("12", false);
		}

		iv = findViewById(R.id.time_capture);
		timeCaptureToggle = new ToggleImage(darkTheme, iv, selectedBackground);
		timeCaptureToggle.listener = new PreferencesCallback(this, 4);
		timeCaptureToggle.setChecked(sp.getBoolean("68", false));

		imageViews = new ImageView[] {findViewById(R.id.time_capture_down), findViewById(R.id.time_capture_up)};
		timeCaptureSelector = new ImageSelector(darkTheme, imageViews, null, selectedBackground);
		// Key "73" stores the position of the chosen direction image, default the first.
		timeCaptureSelector.select(sp.getInt("73", 0));

		float timeCaptureTextSize = sp.getFloat("69", (float) 0.05);
		timeCaptureTextSizeBar.setProgress(Math.round(timeCaptureTextSize * timeCaptureTextSizeBar.getMax()));
		float timeCaptureClockSize = sp.getFloat("70", (float) 0.2);
		timeCaptureClockSizeBar.setProgress(Math.round(timeCaptureClockSize * timeCaptureClockSizeBar.getMax()));
		// Same 1-or-2 rule as startListColumnsValue, since it also indexes columnIcons minus one.
		timeCaptureColumnsValue = sp.getInt("71", 1);
		timeCaptureColumns.setImageDrawable(ContextCompat.getDrawable(this, columnIcons[timeCaptureColumnsValue - 1]));
		timeCaptureColumns.setContentDescription(getString(columnDescriptions[timeCaptureColumnsValue - 1]));

		iv = findViewById(R.id.time_capture_text_to_speech);
		timeCaptureTextToSpeech = new ToggleImage(darkTheme, iv, selectedBackground);
		timeCaptureTextToSpeech.setChecked(sp.getInt("72", 0) == 1);
		timeCaptureTextToSpeech.listener = new PreferencesCallback(this, 5);

		startWindowIndex = sp.getInt("50", 0);
		startWindowLow = sp.getInt("51", 10);
		startWindowHigh = sp.getInt("52", 5);
		startWindowSpan = sp.getInt("53", 5);
		startWindowEnabled = sp.getBoolean("54", false);
		startWindowMode = sp.getInt("56", 0);
		// Must run after preset is loaded, because index 1 formats its label from the preset's
		// get-ready seconds.
		updateStartWindowLabel();

		iv = findViewById(R.id.false_start);
		falseStartToggle = new ToggleImage(darkTheme, iv, selectedBackground);
		falseStartToggle.setChecked(sp.getBoolean("31", false));

		// Shown as plain ASCII digits so that parseIntOrZero can read the field back; an edit that
		// is not a number saves as 0.
		falseStartReactionTime.setText(String.format(Locale.US, "%d", sp.getInt("32", 100)));

		cameraSettings = new CameraSettings();
		// Without a camera, cameraSettings keeps the values of a freshly built CameraSettings, and
		// savePreferences still writes them. Only the group is hidden.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			cameraSettings.camera = sp.getInt("45", 0);
			cameraSettings.resolution = sp.getInt("62", 2);
			cameraSettings.quality = sp.getInt("60", 3);
			cameraSettings.sensitivity = sp.getFloat("66", (float) 0.3);
			cameraSettings.preview = sp.getBoolean("64", false);
			cameraSettings.zoom = sp.getInt("65", 1);
			cameraSettings.duration = sp.getInt("59", 5);
			cameraSettings.frameRate = sp.getInt("61", 24);
			cameraSettings.exposure = sp.getInt("47", 0);
			cameraSettings.focus = sp.getInt("46", 0);
			cameraSettings.previewSize = sp.getInt("57", 50);
			cameraSettings.timestampSize = sp.getInt("58", 50);
			// camera is used as an index into cameraNames, so it must be 0 to 3.
			cameraButton.setText(cameraNames[cameraSettings.camera]);
		} else {
			Group cameraGroup = findViewById(R.id.camera_group);
			cameraGroup.setVisibility(View.GONE);
		}

		quickGuideEnabled = sp.getBoolean("78", true);

		// Runs after importedEvent and timeCaptureToggle are ready. Any mode other than 0 unchecks
		// time capture, overriding the "68" value loaded above.
		setStartListMode(startListMode);

		// Set up ClickListeners
		airplaneModeHelp.setOnClickListener(new PreferencesClickListener(this, 0));
		// Each listener receives this activity and a code. The action taken is looked up by that
		// code inside the listener's own class, so equal numbers in different listener classes are
		// unrelated.
		findViewById(R.id.start_interval_help).setOnClickListener(new PreferencesClickListener(this, 11));
		findViewById(R.id.get_ready_help).setOnClickListener(new PreferencesClickListener(this, 21));
		findViewById(R.id.prewarning_help).setOnClickListener(new PreferencesButtonListener(this, 2));
		findViewById(R.id.sound_volume_help).setOnClickListener(new PreferencesButtonListener(this, 12));
		findViewById(R.id.maximize_help).setOnClickListener(new PreferencesButtonListener(this, 17));
		findViewById(R.id.color_theme_help).setOnClickListener(new PreferencesButtonListener(this, 18));
		findViewById(R.id.info_texts_edit_help).setOnClickListener(new PreferencesButtonListener(this, 19));
		findViewById(R.id.function_help).setOnClickListener(new PreferencesButtonListener(this, 20));
		findViewById(R.id.time_zero_help).setOnClickListener(new PreferencesButtonListener(this, 21));
		findViewById(R.id.time_adjustment_help).setOnClickListener(new PreferencesClickListener(this, 1));
		findViewById(R.id.background_image_help).setOnClickListener(new PreferencesClickListener(this, 2));
		findViewById(R.id.start_list_help).setOnClickListener(new PreferencesClickListener(this, 3));
		findViewById(R.id.time_source_help).setOnClickListener(new PreferencesClickListener(this, 4));
		findViewById(R.id.time_capture_help).setOnClickListener(new PreferencesClickListener(this, 5));
		findViewById(R.id.start_window_help).setOnClickListener(new PreferencesClickListener(this, 6));
		findViewById(R.id.false_start_help).setOnClickListener(new PreferencesClickListener(this, 7));
		findViewById(R.id.camera_help).setOnClickListener(new PreferencesClickListener(this, 8));

		startIntervalButton.setOnClickListener(new PreferencesClickListener(this, 9));
		getReadyButton.setOnClickListener(new PreferencesClickListener(this, 10));
		prewarningButton.setOnClickListener(new PreferencesClickListener(this, 12));

		// Set only after the selector has selected its stored index.
		colorThemeSelector.listener = new PreferencesCallback(this, 0);
		normalColorButton.setOnClickListener(new PreferencesClickListener(this, 13));
		getReadyColorButton.setOnClickListener(new PreferencesClickListener(this, 14));
		startColorButton.setOnClickListener(new PreferencesClickListener(this, 15));
		infoText1EditButton.setOnClickListener(new PreferencesClickListener(this, 16));
		infoText2EditButton.setOnClickListener(new PreferencesClickListener(this, 17));

		functionButton.setOnClickListener(new PreferencesClickListener(this, 18));
		timeZeroButton.setOnClickListener(new PreferencesClickListener(this, 19));
		timeAdjustmentButton.setOnClickListener(new PreferencesClickListener(this, 20));

		findViewById(R.id.background_image_add_and_preview).setOnClickListener(new PreferencesClickListener(this, 22));
		findViewById(R.id.background_image_position).setOnClickListener(new PreferencesClickListener(this, 23));
		scaleTypeButton.setOnClickListener(new PreferencesClickListener(this, 24));
		rotationButton.setOnClickListener(new PreferencesClickListener(this, 25));
		findViewById(R.id.background_image_clear).setOnClickListener(new PreferencesClickListener(this, 26));
		findViewById(R.id.background_image_size_decrease).setOnClickListener(new PreferencesClickListener(this, 27));
		findViewById(R.id.background_image_size_increase).setOnClickListener(new PreferencesClickListener(this, 28));

		startListButton.setOnClickListener(new PreferencesClickListener(this, 29));
		startListColumns.setOnClickListener(new PreferencesButtonListener(this,0));
		findViewById(R.id.start_list_file_info_icon).setOnClickListener(new PreferencesButtonListener(this,1));
		startListFileInfo.setOnClickListener(new PreferencesButtonListener(this,3));
		findViewById(R.id.start_list_text_size_decrease).setOnClickListener(new PreferencesButtonListener(this,4));
		findViewById(R.id.start_list_text_size_increase).setOnClickListener(new PreferencesButtonListener(this,5));
		findViewById(R.id.start_list_clock_size_decrease).setOnClickListener(new PreferencesButtonListener(this,6));
		findViewById(R.id.start_list_clock_size_increase).setOnClickListener(new PreferencesButtonListener(this,7));

		timeSourceSelector.listener = new PreferencesCallback(this, 1);

		timeCaptureColumns.setOnClickListener(new PreferencesButtonListener(this, 8));
		findViewById(R.id.time_capture_text_size_decrease).setOnClickListener(new PreferencesButtonListener(this,9));
		findViewById(R.id.time_capture_text_size_increase).setOnClickListener(new PreferencesButtonListener(this,10));
		findViewById(R.id.time_capture_clock_size_decrease).setOnClickListener(new PreferencesButtonListener(this,11));
		findViewById(R.id.time_capture_clock_size_increase).setOnClickListener(new PreferencesButtonListener(this,13));

		startWindowButton.setOnClickListener(new PreferencesButtonListener(this,14));
		cameraButton.setOnClickListener(new PreferencesButtonListener(this,15));

		findViewById(R.id.bottom_of_layout).setOnClickListener(new PreferencesButtonListener(this,16));
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.preferences_menu, menu);
		return true;
	}

	@Override
	public final void onDestroy() {
		// shutdown releases the speech engine for good; onPause only stops current speech.
		super.onDestroy();
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Settings menu options
		int itemId = item.getItemId();
		if (itemId == R.id.menu_prefs_item_quick_guide_id) {
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			// The offsets are recomputed from density on each start, so they follow the current
			// display.
			quickGuideBelowOffset = Math.round(displayMetrics.density * 50);
			quickGuideAboveOffset = Math.round(displayMetrics.density * 75);
			quickGuideStep = 0;
			showQuickGuide(quickGuideData[quickGuideStep], quickGuideListener);
		} else if (itemId == R.id.menu_prefs_item_share_id) {
			// start the settings sharing with building the settings xml file.
			// Then start a thread that handles compression and final sharing.
			StringBuilder stringBuilder = new StringBuilder(2200);
			stringBuilder.append("<?xml version='1.0'?>\n<settings>");
			savePreferences(stringBuilder);
			stringBuilder.append("\n");
			stringBuilder.append("</settings>");

			// Find the name of the imported background image (if set) and replace the full image
			// path with the filename. This changes the stringBuilder, replacing full path with
			// file name.
			final String keyStart = "<string key=\"36\">";
			// The value of key "36" is the stored background Uri, and only the last segment of its
			// path is kept: a path ending in /bg.png leaves bg.png. That name is then looked up in
			// the files directory.
			int startIndex = stringBuilder.indexOf(keyStart) + keyStart.length();
			int endIndex = stringBuilder.indexOf("</string>", startIndex);
			String backgroundImageFileName = "";
			// Equal indexes mean an empty element, that is, no background image was set.
			if (startIndex != endIndex) {
				backgroundImageFileName = Uri.parse(stringBuilder.substring(startIndex, endIndex)).getPath();
				// getPath can return null for an opaque Uri; requireNonNull makes that fail here
				// instead of at the substring call.
				Objects.requireNonNull(backgroundImageFileName);
				backgroundImageFileName = backgroundImageFileName.substring(backgroundImageFileName.lastIndexOf(File.separator) + 1);
				stringBuilder.replace(startIndex, endIndex, backgroundImageFileName);
			}

			// Collect the files to compress: the settings file and the background image, if it exists
			ArrayList<File> filesToCompress = new ArrayList<>(4);
			filesToCompress.add(new File(getFilesDir(), "startclocksettings.xml"));
			if (!backgroundImageFileName.isEmpty()) {
				File imageFile = new File(getFilesDir(), backgroundImageFileName);
				if (imageFile.exists()) filesToCompress.add(imageFile);
			}

			// Additional files are only included for certain list modes:
			//   Interval start with imported data
			//   Chasing start
			final String startListModeKeyStart = "<int key=\"11\">";
			// Only modes 1 and 3, the imported start lists, add event.dat and persons.dat; off and
			// demo modes share settings and image only.
			startIndex = stringBuilder.indexOf(startListModeKeyStart) + startListModeKeyStart.length();
			endIndex = stringBuilder.indexOf("</int>", startIndex);
			if (startIndex != endIndex) {
				String mode = stringBuilder.substring(startIndex, endIndex);
				if (mode.equals("1") || mode.equals("3")) {
					File startListFile = new File(getFilesDir(), "event.dat");
					if (startListFile.exists()) filesToCompress.add(startListFile);
					startListFile = new File(getFilesDir(), "persons.dat");
					if (startListFile.exists()) filesToCompress.add(startListFile);
				}
			}

			// Set destination filename
			File destinationFile = new File(getFilesDir(), "startclocksettings.gz");

			// Start sharing
			final ShareResultHandler shareResultHandler = new ShareResultHandler(this, new ImageSelector(this, 1, destinationFile));

			new Thread(new PreferencesWorker(shareResultHandler, stringBuilder, destinationFile, filesToCompress, 8)).start();
		}
		// Restore settings
		else if (itemId == R.id.menu_prefs_item_default_id) {
			// Nothing is reset until OK is pressed, which runs PreferencesDialogListener code 0;
			// cancel only closes the dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.settings_default);
			alertDialogBuilder.setMessage(getString(R.string.settings_default_confirmation));
			alertDialogBuilder.setPositiveButton(android.R.string.ok, new PreferencesDialogListener(this,0));
			alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
			alertDialogBuilder.create().show();
		}
		// Help translate, about, privacy policy
		else if (itemId == R.id.menu_prefs_item_translate_id) {
			View dialogLayout = getLayoutInflater().inflate(R.layout.translate_dialog, null);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setView(dialogLayout);
			alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
			AlertDialog dialog = alertDialogBuilder.create();

			// Both link listeners receive the dialog, so they can act on it when tapped.
			dialogLayout.findViewById(R.id.translate_logo_green).setOnClickListener(new TranslateLinkListener(dialog,0));
			dialogLayout.findViewById(R.id.translate_logo_text).setOnClickListener(new TranslateLinkListener(dialog,1));

			dialog.show();
		} else if (itemId == R.id.menu_prefs_item_privacy_policy_id) {
			showMessage(R.string.privacy_policy, R.string.privacy_policy_message);
		} else if (itemId == R.id.menu_prefs_item_about_id) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		} else if (itemId == android.R.id.home) {
			// Open main activity
			openMainActivity();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Takes string resource ids for title and message and offers only an OK button that closes the
	 * dialog.
	 */
	public final void showMessage(int title, int message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
		alertDialogBuilder.create().show();
	}

	/**
	 * CLEAR_TOP removes activities stacked above an existing main activity. finish then closes
	 * this screen, so back does not return to it.
	 */
	public final void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public final void onPause() {
		super.onPause();

		unregisterReceiver(airplaneModeReceiver);

		savePreferences(null);

		if (textToSpeech != null) {
			textToSpeech.stop();
		}

		// Cancels a posted update so it does not run while paused.
		if (pendingUpdate != null) ((Handler) pendingUpdate.handler).removeCallbacks((Runnable) pendingUpdate.runnable);
	}

	/**
	 * With a null builder it only stores to SharedPreferences. With a builder, the same put calls
	 * also go through an ImageSelector that was given the builder, producing the shared XML. Every
	 * change is committed by one apply at the end, which writes asynchronously.
	 */
	public final void savePreferences(StringBuilder stringBuilder) {
		SharedPreferences sharedPreferences = getSharedPreferences(sharedPreferencesVersion, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (clearSettings) {
			// Remove all files before clearing the preferences
			File folder = getFilesDir();
			// list() returns null when the directory cannot be read, so nothing is deleted then.
			// Otherwise every file goes, including event.dat and copied background images.
			String[] fileNames = folder.list();
			if (fileNames != null) {
				for (String name : fileNames) {
					new File(folder, name).delete();
				}
			}
			// Removes every key of this preferences file once applied.
			editor.clear();
		} else {
			ImageSelector imageSelector = new ImageSelector(editor, stringBuilder);

			// Metadata is added only when exporting. The incompatibility notice is appended
			// straight to the builder, with its key and text taken from string resources.
			if (stringBuilder != null) {
				// Add general settings metadata
				imageSelector.putString("creator", "Start Clock");
				imageSelector.putString("creator-version", "6.4.2");
				imageSelector.putInt("settings-version", 9);
				String newVersionNotification = "<int key=\"" + getString(R.string.import_settings_incompatible) + "\">" + getString(R.string.import_settings_please_update) + "</int>";
				stringBuilder.append("\n    ");
				stringBuilder.append(newVersionNotification);
				imageSelector.putInt("75", 9);
				// Keys "16" and "8" have no field here, so their stored values are copied through
				// unchanged.
				imageSelector.putInt("16", sharedPreferences.getInt("16", 0));
				imageSelector.putBoolean("8", sharedPreferences.getBoolean("8", false));
			}

			for (Preset preset: presetStore.presets) {
				preset.save(imageSelector);
			}

			imageSelector.putInt("76",presetIndex);
			imageSelector.putBoolean("77", promptOnStart);

			imageSelector.putInt("50",startWindowIndex);
			imageSelector.putInt("51",startWindowLow);
			imageSelector.putInt("52",startWindowHigh);
			imageSelector.putInt("53",startWindowSpan);
			imageSelector.putBoolean("54",startWindowEnabled);
			imageSelector.putInt("56",startWindowMode);
			// Time source as a boolean: true when the second image, GNSS, is selected.
			imageSelector.putBoolean("y", timeSourceSelector.selectedIndex == 1);
			imageSelector.putBoolean("12", useGnss);

			imageSelector.putBoolean("68",timeCaptureToggle.checked);
			imageSelector.putInt("73",timeCaptureSelector.selectedIndex);
			// progress / max is the inverse of onCreate: progress 5 on a bar with maximum 100
			// saves 0.05.
			imageSelector.putFloat("69",(float) timeCaptureTextSizeBar.getProgress() / timeCaptureTextSizeBar.getMax());
			imageSelector.putFloat("70",(float) timeCaptureClockSizeBar.getProgress() / timeCaptureClockSizeBar.getMax());
			imageSelector.putInt("71",timeCaptureColumnsValue);
			imageSelector.putInt("72",timeCaptureTextToSpeech.checked ? 1:0);

			// The time adjustment is a double, stored as its raw long bits
			double adjustment = timeAdjustmentSeconds;
			// SharedPreferences has no double type, so the raw bits keep the value exact. The XML
			// instead gets the double's decimal string, for example -3725.25.
			editor.putLong("40", Double.doubleToRawLongBits(adjustment));
			if (stringBuilder != null) {
				stringBuilder.append("\n    ");
				stringBuilder.append("<double key=\"40\">" + adjustment + "</double>");
			}

			imageSelector.putInt("33",soundVolumeSelector.selectedIndex);
			imageSelector.putInt("63",soundBeepSelector.selectedIndex);

			imageSelector.putInt("f",functionIndex);
			imageSelector.putInt("1",timeZeroHours);
			imageSelector.putInt("2",timeZeroMinutes);
			imageSelector.putInt("55",timeZeroSeconds);

			imageSelector.putBoolean("31", falseStartToggle.checked);
			// A blank or non-numeric reaction time saves 0.
			imageSelector.putInt("32", parseIntOrZero(falseStartReactionTime.getText().toString()));

			imageSelector.putInt("11",startListMode);
			imageSelector.putFloat("13",(float)startListTextSizeBar.getProgress() / startListTextSizeBar.getMax());
			imageSelector.putFloat("44",(float)startListClockSizeBar.getProgress() / startListClockSizeBar.getMax());
			imageSelector.putInt("30",startListColumnsValue);
			imageSelector.putInt("67",startListTextToSpeech.checked ? 1:0);

			imageSelector.putBoolean("g", maxScreenSizeToggle.checked);
			imageSelector.putBoolean("25", maxBrightnessToggle.checked);

			imageSelector.putString("i", infoText1.text);
			imageSelector.putInt("22", infoText1.color);
			imageSelector.putBoolean("42", infoText1.autoColor);
			imageSelector.putInt("26", infoText1.alignment);
			imageSelector.putFloat("k", infoText1.position);
			imageSelector.putFloat("j", infoText1.size);
			imageSelector.putInt("7", infoText1.blinkPeriod);
			imageSelector.putFloat("28", infoText1.opacity);
			imageSelector.putString("18", infoText2.text);
			imageSelector.putInt("23", infoText2.color);
			imageSelector.putBoolean("43", infoText2.autoColor);
			imageSelector.putInt("27", infoText2.alignment);
			imageSelector.putFloat("20",infoText2.position);
			imageSelector.putFloat("19",infoText2.size);
			imageSelector.putInt("21",infoText2.blinkPeriod);
			imageSelector.putFloat("29",infoText2.opacity);

			imageSelector.putInt("41", colorTheme);
			imageSelector.putInt("l", normalColor);
			imageSelector.putInt("m", getReadyColor);
			imageSelector.putInt("n", startColor);
			imageSelector.putInt("o", customNormalColor);
			imageSelector.putInt("48", customGetReadyColor);
			imageSelector.putInt("49", customStartColor);

			// An empty Uri saves "", which onCreate parses back to an empty Uri.
			imageSelector.putString("36", backgroundImageUri.toString());
			imageSelector.putInt("q", scaleTypeIndex);
			imageSelector.putInt("37", positionIndex);
			imageSelector.putInt("39", rotationIndex);
			imageSelector.putInt("r", backgroundImageMaxSize);
			imageSelector.putInt("38", backgroundImageSizeBar.getProgress());

			imageSelector.putInt("45", cameraSettings.camera);
			imageSelector.putInt("62", cameraSettings.resolution);
			imageSelector.putInt("60", cameraSettings.quality);
			imageSelector.putFloat("66", cameraSettings.sensitivity);
			imageSelector.putBoolean("64", cameraSettings.preview);
			imageSelector.putInt("65", cameraSettings.zoom);
			imageSelector.putInt("59", cameraSettings.duration);
			imageSelector.putInt("61", cameraSettings.frameRate);
			imageSelector.putInt("47", cameraSettings.exposure);
			imageSelector.putInt("46", cameraSettings.focus);
			imageSelector.putInt("57", cameraSettings.previewSize);
			imageSelector.putInt("58", cameraSettings.timestampSize);

			// Written straight to the editor and not through imageSelector, so these lines add
			// nothing to the XML. "10" is always true after a normal save.
			editor.putBoolean("78", quickGuideEnabled);
			editor.putBoolean("10", true);
		}
		// Runs for both branches; clearing and saving never mix because the branches are
		// exclusive.
		editor.apply();
	}

	@Override
	public final void onResume() {
		// Registers on every resume, then refreshes at once, because changes made while paused
		// were not received.
		super.onResume();
		registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		updateAirplaneModeVisibility();
	}

	public final void updateAirplaneModeVisibility() {
		// Reads the global setting; 0 means off, and 0 is also used when the setting is missing.
		int airplaneModeSetting = Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		if (airplaneModeSetting != 0) {
			airplaneModeText.setVisibility(View.GONE);
			airplaneModeHelp.setVisibility(View.GONE);
		} else {
			airplaneModeText.setVisibility(View.VISIBLE);
			airplaneModeHelp.setVisibility(View.VISIBLE);
		}
	}

	public final void updateGetReadyLabel() {
		Preset p = preset;
		// getReadySeconds is used as an index into getReadyBeeps. 0 beeps shows off, 1 uses the
		// singular word, and more use the plural, for example "3 " plus the beeps text.
		int beep = p.getReadyBeeps[p.getReadySeconds];
		String labelString = beep == 0 ?
				getString(R.string.off) : beep == 1 ?	String.format(Locale.US, "%d %s", beep, getString(R.string.beep)) :
					String.format(Locale.US, "%d %s", beep, getString(R.string.beeps));
		getReadyButton.setText(labelString);
	}

	public final void updatePrewarningLabel() {
		Preset p = preset;
		int prewarning = p.prewarningSeconds[p.prewarningIndex];
		// -1 means off. Otherwise the time is formatted, for example 90 gives formatDuration(90)
		// followed by the before text.
		String labelString = prewarning == -1 ? getString(R.string.off) : String.format(Locale.US, "%s %s", formatDuration(prewarning), getString(R.string.before));
		prewarningButton.setText(labelString);
	}

	public final void setUpInfoText(InfoText info, Button infoButton) {
		String label;
		// An empty text counts as unset: formatting returns to defaults and the button shows the
		// default label.
		if (info.text.length() == 0) {
			info.text = "";
			info.color = contrastColor(colorTheme, customNormalColor);
			info.autoColor = true;
			info.alignment = 1;
			info.position = info.defaultPosition;
			info.size = 0.4f;
			info.blinkPeriod = 0;
			info.opacity = 1;
			label = info.defaultText;
		} else {
			label = info.text;
		}

		infoButton.setText(label);
		// With autoColor the color is recomputed from the current theme, so calling this again
		// after a theme change refreshes it.
		if (info.autoColor) info.color = contrastColor(colorTheme, customNormalColor);
		infoButton.setTextColor(info.color);
		// The tint is the button background: white for theme 0, black for theme 1 and
		// customNormalColor for custom, so the text color contrasts with it.
		setTint(infoButton, colorTheme == (0) ? Color.WHITE : colorTheme == 1 ? Color.BLACK : customNormalColor);
	}

	public final void setFunction(int index) {
		functionIndex = index;
		// The time-zero controls appear only for the three time-zero functions.
		if (index == 4 || index == 5 || index == 6) {
			timeZeroGroup.setVisibility(View.VISIBLE);
		} else {
			timeZeroGroup.setVisibility(View.GONE);
		}
		functionButton.setText(functionNames[functionIndex]);
	}

	// Splits the time adjustment into sign, hours, minutes, seconds and milliseconds
	public final int[] splitTimeAdjustment() {
		double time = timeAdjustmentSeconds;
		// Example: -3725.25 gives sign -1, abs 3725.25, hours 1, minutes 2 (125.25 / 60), seconds
		// 5 and milliseconds 250. Adding 0.5 rounds to the nearest millisecond instead of
		// truncating.
		int sign = time < 0 ? -1 : 1;
		double abs = Math.abs(time);
		int hours = (int)(abs / 3600);
		int hoursInSeconds = hours * 3600;
		int minutes = (int)((abs - hoursInSeconds) / 60);
		int wholeMinutesInSeconds = minutes * 60 + hoursInSeconds;
		int seconds = (int)(abs - wholeMinutesInSeconds);
		int milliseconds = (int)((abs - (wholeMinutesInSeconds + seconds)) * 1000 + 0.5);
		return new int[]{sign, hours, minutes, seconds, milliseconds};
	}

	public final void updateBackgroundImage(Uri imageUri, Uri thumbnailUri) {
		// Shows the wait drawable at once and loads on a new thread. The rotation angle and
		// backgroundImageMaxSize go in as both size bounds, and results arrive through
		// BackgroundImageDelivery.
		if (!imageUri.toString().isEmpty()) {
			backgroundImageView.setImageResource(R.drawable.wait);
			BackgroundImageDelivery backgroundImage = new BackgroundImageDelivery(this, new QuickGuideListener(this));
			int degrees = rotationDegrees[rotationIndex];
			new Thread(new ImageLoadTask(backgroundImage, imageUri, thumbnailUri, degrees, backgroundImageMaxSize, backgroundImageMaxSize, 100)).start();
			setBackgroundImageVisibility(View.VISIBLE);
		} else setBackgroundImageVisibility(View.GONE);

	}

	/**
	 * Only the size bar and its two step buttons follow the image; the rotation, position and
	 * scale buttons stay visible.
	 */
	public final void setBackgroundImageVisibility(int visibility) {
		backgroundImageSizeBar.setVisibility(visibility);
		findViewById(R.id.background_image_size_decrease).setVisibility(visibility);
		findViewById(R.id.background_image_size_increase).setVisibility(visibility);
	}

	public final void showStartListInfo() {
		// Modes 1 and 3 show imported details or a none message, modes 2 and 4 a demo message, and
		// mode 0 shows nothing.
		if (startListMode == 1 || startListMode == 3) {
			int titleId = (startListMode == 1) ? R.string.interval_start : R.string.chasing_start;
			if (importedEvent != null) {
				StringBuilder stringBuilder = new StringBuilder();
				// The name, date and organiser lines appear only when at least one of them is
				// non-empty, and then all three are printed.
				if (!importedEvent.name.isEmpty() || !importedEvent.date.isEmpty() ||
					!importedEvent.organiser.isEmpty()) {
					stringBuilder.append(String.format(getString(R.string.import_event_name),
						importedEvent.name));
					stringBuilder.append("\n");
					stringBuilder.append(String.format(getString(R.string.import_event_date),
						importedEvent.date));
					stringBuilder.append("\n");
					stringBuilder.append(String.format(getString(R.string.import_event_organizer),
						importedEvent.organiser));
					stringBuilder.append("\n");
					stringBuilder.append("\n");
				}
				stringBuilder.append(String.format(getString(R.string.import_num_participants),
					importedEvent.noRunners));
				stringBuilder.append("\n");
				stringBuilder.append(String.format(getString(R.string.import_first_start),
					importedEvent.firstStartTime));
				stringBuilder.append("\n");
				stringBuilder.append(String.format(getString(R.string.import_last_start),
					importedEvent.lastStartTime));
				stringBuilder.append("\n");
				stringBuilder.append("\n");
				if (!importedEvent.importedFilename.isEmpty()) {
					stringBuilder.append(String.format(getString(R.string.import_filename),
						importedEvent.importedFilename));
					stringBuilder.append("\n");
				}
				stringBuilder.append(String.format(getString(R.string.import_date_and_time),
					importedEvent.importedDateTime));

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(titleId);
				alertDialogBuilder.setMessage(stringBuilder.toString());
				// The neutral button runs PreferencesDialogListener code 2; OK only closes.
				alertDialogBuilder.setNeutralButton(R.string.start_list_show, new PreferencesDialogListener(this,2));
				alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
				alertDialogBuilder.create().show();

			} else
				showMessage(titleId, R.string.start_list_imported_none_message);
		} else if (startListMode == 2 || startListMode == 4)
			showMessage((startListMode == 2) ? R.string.interval_start_demo : R.string.chasing_start_demo, R.string.start_list_demo_fictional_message);
	}

	public final void setStartListMode(int mode) {
		// The label falls back in this order: imported file name, event name, organiser, then
		// participant count.
		if (mode == 0) {
			startListGroup.setVisibility(View.GONE);
		} else if (mode == 1 || mode == 3) {
			startListGroup.setVisibility(View.VISIBLE);
			if (importedEvent != null) {
				String fileInfoString;
				if (!importedEvent.importedFilename.isEmpty()) fileInfoString = importedEvent.importedFilename;
				else if (!importedEvent.name.isEmpty()) fileInfoString = importedEvent.name;
				else if (!importedEvent.organiser.isEmpty()) fileInfoString = importedEvent.organiser;
				else
					fileInfoString = String.format(getString(R.string.import_num_participants), importedEvent.noRunners);
				startListFileInfo.setText(fileInfoString);
			} else {
				startListFileInfo.setText(R.string.start_list_imported_none_info);
			}
		} else if (mode == 2 || mode == 4) {
			startListGroup.setVisibility(View.VISIBLE);
			startListFileInfo.setText("");
			startListFileInfo.setText(R.string.start_list_demo_fictional_info);
		}

		// Stored after the branches. A mode outside 0 to 4 leaves the visibility unchanged and
		// makes startListNames throw.
		startListMode = mode;
		if (mode != 0) timeCaptureToggle.setChecked(false);
		startListButton.setText(startListNames[startListMode]);
	}

	public final void updateStartWindowLabel() {
		// Index 1 holds 0 instead of a string id, so it is formatted here; the other indexes are
		// looked up in startWindowNames.
		startWindowButton.setText((startWindowIndex == 1 ? formatStartWindowRange() : getString(startWindowNames[startWindowIndex])));
	}

	public final String formatStartWindowRange() {
		// The range reuses the preset's get-ready seconds: 10 gives "±10" plus the second text,
		// and -1 gives "±0" with the off text in lower case.
		final int seconds = preset.getReadySeconds;
		return seconds != -1 ? String.format(Locale.US, "±%d %s", seconds, getString(R.string.second)) :
							String.format(Locale.US, "±0 %s (%s)", getString(R.string.second), getString(R.string.off).toLowerCase());
	}

	public static void setUpNumberPicker(NumberPicker picker, int min, int max, int value, float textSize) {
		// The picker runs over positions 0 to max - min with zero-padded labels, and value is a
		// position, not the real number. For example, min 5 and max 12 give eight labels from 05
		// to 12, and value 2 shows 07.
		int maxIndex = max - min;
		int count = maxIndex + 1;
		String[] displayedValues = new String[count];
		for (int i = 0; i < count; i++) {
			displayedValues[i] = String.format(Locale.US, "%02d", min + i);
		}
		// Clears the old labels first, so the new range never meets a shorter label array from an
		// earlier call.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(maxIndex);
		picker.setDisplayedValues(displayedValues);
		picker.setValue(value);
		picker.setWrapSelectorWheel(true);
		// setTextSize exists only from API 29, so older devices keep the default size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			picker.setTextSize(textSize);
		}
	}

	// Shows a help dialog; the varargs are pairs of (image resource or 0, text resource)
	public static void showHelpDialog(Context context, int titleId, int... imagesAndTexts) {
		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_with_images, null);
		// Handles length / 2 pairs, so an odd trailing argument is ignored; more than nine pairs
		// would run past helpImageIds. An image of 0 or less leaves that image view untouched, but
		// each text is always shown.
		for (int i = 0; i < imagesAndTexts.length / 2; i++) {
			int image = imagesAndTexts[i * 2];
			if (image > 0) {
				ImageView imageView = dialogLayout.findViewById(helpImageIds[i]);
				imageView.setImageResource(image);
				imageView.setVisibility(View.VISIBLE);
			}
			TextView textView = dialogLayout.findViewById(helpTextIds[i]);
			textView.setText(imagesAndTexts[i * 2 + 1]);
			textView.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogLayout);
		builder.setTitle(titleId);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	public static int parseIntOrZero(String s) {
		// Returns 0 for an empty string, for non-numeric text and for numbers outside the int
		// range; a null string would throw at isEmpty.
		if (s.isEmpty()) {
			return 0;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// Text color for the given color theme; for the custom theme, black or white depending on the background luminance
	public static int contrastColor(int colorTheme, int backgroundColor) {
		// Themes 0 and 1 return fixed colors and ignore backgroundColor.
		if (colorTheme == 0) {
			return Color.BLUE;
		}
		if (colorTheme == 1) {
			return 0xFF00BFFF;
		}
		// Computes luminance from the red (bits 16), green (bits 8) and blue (bits 0) bytes with
		// weights 0.299, 0.587 and 0.114. Red 0xFFFF0000 gives 0.299, and 1 - 0.299 = 0.701 > 0.5
		// yields white. A white background gives 0, and exactly 0.5 yields black.
		if (1.0 - ((backgroundColor & 0xff) * 0.114 + ((backgroundColor >> 8 & 0xff) * 0.587 + (backgroundColor >> 16 & 0xff) * 0.299)) / 255.0 > 0.5) {
			return Color.WHITE;
		}
		return Color.BLACK;
	}

	public static void setTint(View view, int color) {
		// A single empty state set matches every state, so the tint is one flat color.
		ViewCompat.setBackgroundTintList(view, new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
	}

	// Highlights the box of the given step and shows the guide dialog above or below it
	public final void showQuickGuide(int[] step, QuickGuideListener listener) {
		View box = findViewById(step[2]);
		// The box is made visible here and handed to both buttons and to the cancel listener.
		box.setVisibility(View.VISIBLE);
		View dialogLayout = getLayoutInflater().inflate(R.layout.quick_guide_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogLayout);
		Dialog dialog = builder.create();
		((TextView) dialogLayout.findViewById(R.id.quick_guide_title)).setText(step[0]);
		((TextView) dialogLayout.findViewById(R.id.quick_guide_message)).setText(step[1]);
		dialogLayout.findViewById(R.id.quick_guide_next_button)
				.setOnClickListener(new QuickGuideClickListener(box, dialog, listener, 0));
		dialogLayout.findViewById(R.id.quick_guide_cancel_button)
				.setOnClickListener(new QuickGuideClickListener(box, dialog, 1));
		dialog.setOnCancelListener(new QuickGuideCancelListener(box));

		// Scroll the box into view if it is not fully visible
		NestedScrollView scrollView = findViewById(R.id.preferences_scroll_view);
		Rect visibleRect = new Rect();
		scrollView.getDrawingRect(visibleRect);
		int boxTop = Math.round(box.getY());
		int boxBottom = Math.round(box.getY() + box.getHeight());
		// The box's y and the drawing rect are both in the scroll content's coordinates. A box cut
		// off at either edge is scrolled so its top aligns with the view's top.
		if (boxTop < visibleRect.top || boxBottom > visibleRect.bottom) {
			scrollView.scrollTo(0, box.getTop());
		}

		Rect scrolledRect = new Rect();
		// Re-read after a possible scroll so that the placement uses the final position.
		scrollView.getDrawingRect(scrolledRect);
		int dialogX = Math.round(box.getX());
		int boxY = Math.round(box.getY());
		int scrollTop = scrolledRect.top;
		int relativeY = boxY - scrollTop;
		// A box in the upper half of the visible area gets the dialog below it, and one in the
		// lower half gets it above. For example, with 1000 px visible, a box at 300 puts the
		// dialog at box height + below offset + 300, and a box at 700 puts it at 700 - above
		// offset.
		int dialogY = relativeY < (scrolledRect.bottom - scrollTop) / 2 ? box.getHeight() + quickGuideBelowOffset + relativeY : relativeY - quickGuideAboveOffset;
		Window window = dialog.getWindow();
		// Without a window the dialog is never shown.
		if (window == null) {
			return;
		}
		WindowManager.LayoutParams attributes = window.getAttributes();
		// TOP | START gravity makes x and y offsets from the top-left corner. Clearing the dim
		// keeps the highlighted box visible behind the dialog.
		attributes.gravity = Gravity.TOP | Gravity.START;
		attributes.x = dialogX;
		attributes.y = dialogY;
		window.setAttributes(attributes);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show();
	}

	public final void updateTimeAdjustmentLabel(int[] parts) {
		int hours = parts[1];
		String label;
		// Uses a single unit when only one part is nonzero, seconds with a decimal separator when
		// only seconds and milliseconds are set, and clock form otherwise. For example, {-1, 1, 2,
		// 5, 250} gives an en dash and then 01:02:05, the locale separator and 250.
		if (hours == 0 && parts[2] == 0 && parts[3] == 0 && parts[4] == 0) {
			label = getString(R.string.off);
		} else if (hours != 0 && parts[2] == 0 && parts[3] == 0 && parts[4] == 0) {
			int unit = hours == 1 ? R.string.hour : R.string.hours;
			label = parts[1] + " " + getString(unit);
		} else if (hours == 0 && parts[2] != 0 && parts[3] == 0 && parts[4] == 0) {
			label = parts[2] + " " + getString(R.string.minute);
		} else if (hours == 0 && parts[2] == 0 && parts[3] != 0 && parts[4] == 0) {
			label = parts[3] + " " + getString(R.string.second);
		} else if (hours == 0 && parts[2] == 0 && parts[3] == 0) {
			label = parts[4] + " " + getString(R.string.millisecond);
		} else if (hours == 0 && parts[2] == 0) {
			// Digits stay in Locale.US, but the separator follows the default locale. For example,
			// 1.5 seconds shows 1, the separator and 500, followed by the second text.
			String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
			label = String.format(Locale.US, "%d%s%03d %s", parts[3], separator, parts[4],
					getString(R.string.second));
		} else if (parts[4] == 0) {
			label = String.format(Locale.US, "%02d:%02d:%02d", hours, parts[2], parts[3]);
		} else {
			String separator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
			label = String.format(Locale.US, "%02d:%02d:%02d%s%03d", parts[1], parts[2], parts[3], separator, parts[4]);
		}
		// Zero has sign 1, so only negative adjustments get the en dash.
		String text = parts[0] == -1 ? "\u2013" + label : label;
		timeAdjustmentButton.setText(text);
	}

	public final String formatDuration(int totalSeconds) {
		String minuteText = getString(R.string.minute);
		String secondText = getString(R.string.second);
		// Examples: 90 gives "1" minute "30" second, 60 gives only "1" minute, 45 gives "45"
		// second, and 0 gives "0" second.
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds - minutes * 60;
		if (minutes == 0) {
			return String.format(Locale.US, "%d %s", seconds, secondText);
		}
		if (seconds == 0) {
			return String.format(Locale.US, "%d %s", minutes, minuteText);
		}
		return String.format(Locale.US, "%d %s %d %s", minutes, minuteText, seconds, secondText);
	}

	public final void showCustomColorDialog(int titleId, int textColor, int backgroundColor, PreferencesCallback callback) {
		// The preview view holds the working colors. Code 0 listeners edit its text color and code
		// 1 listeners its background, and each is attached to both the label and its icon.
		View dialogLayout = getLayoutInflater().inflate(R.layout.custom_colors_dialog, null);
		TextView preview = dialogLayout.findViewById(R.id.dialog_custom_color_preview);
		preview.setTextColor(textColor);
		preview.setBackgroundColor(backgroundColor);
		ColorPickerListener textColorListener = new ColorPickerListener(this, preview, 0);
		dialogLayout.findViewById(R.id.dialog_custom_color_text).setOnClickListener(textColorListener);
		dialogLayout.findViewById(R.id.dialog_custom_color_text_icon).setOnClickListener(textColorListener);
		ColorPickerListener backgroundColorListener = new ColorPickerListener(this, preview, 1);
		dialogLayout.findViewById(R.id.dialog_custom_color_background).setOnClickListener(backgroundColorListener);
		dialogLayout.findViewById(R.id.dialog_custom_color_background_icon).setOnClickListener(backgroundColorListener);
		String title = getString(R.string.colors) + " \u2014 " + getString(titleId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogLayout);
		builder.setTitle(title);
		// Only OK hands the preview and callback to DialogResultListener with code 2. Cancel has
		// no listener, so the callback is not involved.
		builder.setPositiveButton(android.R.string.ok, new DialogResultListener(preview, 2, callback));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

}
