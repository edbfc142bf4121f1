/*
 * Wraps one private SharedPreferences file so the rest of the app reads and writes every setting
 * through typed getters and setters instead of raw keys. Getters read from the stored preferences
 * and fall back to defaults from string resources or literal constants when a key is absent.
 * Setters only stage values on a single shared Editor created in the constructor. Staged values
 * are not visible to the getters and are not persisted until commit() runs. Most values are kept
 * as strings, even numeric ones, so callers must parse them.
 */
package se.tg3.startclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.ImageView;

//this class is for reading and writings all preferences for the application
//calling commit() is not done in this class - it has to be called after the writing is done

class PreferenceStorage {
	/**
	 * The file name is the storage identity. Changing this string opens a different, empty
	 * preferences file, so every getter falls back to its default and earlier saved values are no
	 * longer read.
	 */
	private static final String PREFS_FILE = "se.tg3.startclock.prefs.versionCode6";

	private static final String PREFS_KEY_USE_AS = "useAs";
	private static final String PREFS_KEY_START_INTERVAL = "startInterval";
	private static final String PREFS_KEY_TIME_OFFSET = "timeOffset";

	private static final String PREFS_KEY_INFO_TEXT_ENABLED = "infoTextEnabled";
	private static final String PREFS_KEY_INFO_TEXT = "infoText";
	private static final String PREFS_KEY_INFO_TEXT_POSITION = "infoTextPos";
	private static final String PREFS_KEY_INFO_TEXT_SIZE = "infoTextSize";

	private static final String PREFS_KEY_CALLUP_TIME = "callup";
	private static final String PREFS_KEY_CALLUP_TIME_AT_15_SEC_START_INTERVAL = "callup15sec";
	private static final String PREFS_KEY_CALLUP_TIME_AT_30_SEC_START_INTERVAL = "callup30sec";
	private static final String PREFS_KEY_CALLUP_TIME_AT_45_SEC_START_INTERVAL = "callup45sec";
	private static final String PREFS_KEY_CALLUP_TIME_AT_1_MIN_START_INTERVAL = "callup1min";
	private static final String PREFS_KEY_CALLUP_TIME_AT_1_MIN_30_SEC_START_INTERVAL = "callup1min30sec";
	private static final String PREFS_KEY_CALLUP_TIME_AT_2_MIN_START_INTERVAL = "callup2min";

	private static final String PREFS_KEY_NO_GET_READY_BEEPS = "noGetReadyBeeps";

	private static final String PREFS_KEY_PREWARNING = "preWarning";
	private static final String PREFS_KEY_PREWARNING_AT_15_SEC_START_INTERVAL = "preWarning15sec";
	private static final String PREFS_KEY_PREWARNING_AT_30_SEC_START_INTERVAL = "preWarning30sec";
	private static final String PREFS_KEY_PREWARNING_AT_45_SEC_START_INTERVAL = "preWarning45sec";
	private static final String PREFS_KEY_PREWARNING_AT_1_MIN_START_INTERVAL = "preWarning1min";
	private static final String PREFS_KEY_PREWARNING_AT_1_MIN_30_SEC_START_INTERVAL = "preWarning1min30sec";
	private static final String PREFS_KEY_PREWARNING_AT_2_MIN_START_INTERVAL = "preWarning2min";

	private static final String PREFS_KEY_SOUND = "sound";
	private static final String SOUND_FILE_SUFFIX_GET_READY = "_get_ready";
	private static final String SOUND_FILE_SUFFIX_START = "_start";

	private static final String PREFS_KEY_BACKGROUND_COLOR = "backgroundColor";
	private static final String PREFS_KEY_TEXT_COLOR = "textColor";

	private static final String PREFS_KEY_BACKGROUND_IMAGE_PATH = "backgroundImagePath";
	private static final String PREFS_KEY_BACKGROUND_IMAGE_SCALE_TYPE_INDEX = "backgroundImageScaleTypeIndex";
	/**
	 * Package-visible default for the background image path, returned when no path has been
	 * stored. Callers can compare a returned path against this constant to tell that nothing was
	 * ever chosen.
	 */
	static final String PREFS_INITIAL_BACKGROUND_IMAGE = "?:\"*|/\\<>";
	private static final String PREFS_KEY_BACKGROUND_IMAGE_PREVIEW_SIZE = "backgroundImagePreviewSize";

	private static final String PREFS_KEY_FULL_SCREEN = "fullScreen";

	/**
	 * Maps a stored integer index to a scale type: 0 gives CENTER_INSIDE, 1 gives CENTER_CROP and
	 * 2 gives FIT_XY. The order is part of the stored format, because saved indexes point into
	 * this array.
	 */
	private static final ImageView.ScaleType[] BACKGROUND_IMAGE_SCALE_TYPE = new ImageView.ScaleType[]{ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.FIT_XY};
	/**
	 * Index 1, so an unset preference yields CENTER_CROP.
	 */
	private static final int BACKGROUND_IMAGE_SCALE_TYPE_DEFAULT_INDEX = 1;

	private SharedPreferences prefs;
	/**
	 * Created once and reused by every setter, so puts accumulate across calls until commit()
	 * writes them all together.
	 */
	private SharedPreferences.Editor prefsEditor;
	private Resources res;

	/**
	 * Caches the Resources so getters can resolve default strings lazily, and opens the file in
	 * MODE_PRIVATE so only this app can read it.
	 */
	PreferenceStorage(Context context){
		res = context.getResources();
		prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	/**
	 * Writes all staged edits synchronously. The boolean result of Editor.commit() is discarded,
	 * so a failed write is not reported to the caller.
	 */
	void commit(){
		prefsEditor.commit();
	}

	String getUseAs(){
		return prefs.getString(PREFS_KEY_USE_AS, res.getString(R.string.prefs_use_as_value_default));
	}

	void setUseAs(String prefsUseAs){
		prefsEditor.putString(PREFS_KEY_USE_AS, prefsUseAs);
	}

	String getStartInterval(){
		return prefs.getString(PREFS_KEY_START_INTERVAL, res.getString(R.string.prefs_start_interval_value_default));
	}

	void setStartInterval(String prefsIntervall){
		prefsEditor.putString(PREFS_KEY_START_INTERVAL, prefsIntervall);
	}

	/**
	 * Defaults to the string "0" rather than a resource value, and the value is stored as a string
	 * that callers must parse into seconds.
	 */
	String getTimeOffsetSec(){
		return prefs.getString(PREFS_KEY_TIME_OFFSET, "0");
	}

	void setTimeOffsetSec(String prefsTimeOffsetSec){
		prefsEditor.putString(PREFS_KEY_TIME_OFFSET, prefsTimeOffsetSec);
	}

	/**
	 * Returns a boxed Boolean, which is unboxed automatically where a primitive is needed. The
	 * value is false until a value has been stored and committed.
	 */
	Boolean getInfoTextIsEnabled(){
		return prefs.getBoolean(PREFS_KEY_INFO_TEXT_ENABLED, false);
	}

	void setInfoTextIsEnabled(boolean isEnabled){
		prefsEditor.putBoolean(PREFS_KEY_INFO_TEXT_ENABLED, isEnabled);
	}

	/**
	 * An empty string is both the default and a valid stored value, so this result cannot tell
	 * "never set" apart from "set to empty".
	 */
	String getInfoText(){
		return  prefs.getString(PREFS_KEY_INFO_TEXT, "");
	}

	void setInfoText(String text){
		prefsEditor.putString(PREFS_KEY_INFO_TEXT, text);
	}

	/**
	 * The position defaults to 0.9 of the relevant dimension. Any float is accepted and no range
	 * is enforced here.
	 */
	float getInfoTextRelativePosition(){
		return prefs.getFloat(PREFS_KEY_INFO_TEXT_POSITION, 0.9f);
	}

	void setInfoTextRelativePosition(float relPos){
		prefsEditor.putFloat(PREFS_KEY_INFO_TEXT_POSITION, relPos);
	}

	/**
	 * The size defaults to 0.5, and as with the position, no range is checked.
	 */
	float getInfoTextRelativeSize(){
		return prefs.getFloat(PREFS_KEY_INFO_TEXT_SIZE, 0.5f);
	}

	void setInfoTextRelativeSize(float relSize){
		prefsEditor.putFloat(PREFS_KEY_INFO_TEXT_SIZE, relSize);
	}

	/**
	 * The general call-up time plus one setting for each of six start intervals follow, each under
	 * its own key with its own resource default. A caller must pick the getter that matches the
	 * current start interval, since nothing here links them.
	 */
	String getCallupTime(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME, res.getString(R.string.prefs_callup_time_value_default));
	}

	void setCallupTime(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME, prefsCallupTime);
	}

	String getCallupTimeAt15SecStartInterval(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME_AT_15_SEC_START_INTERVAL, res.getString(R.string.prefs_callup_time_at_15_sec_start_interval_value_default));
	}

	void setCallupTimeAt15SecStartInterval(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME_AT_15_SEC_START_INTERVAL, prefsCallupTime);
	}

	String getCallupTimeAt30SecStartInterval(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME_AT_30_SEC_START_INTERVAL, res.getString(R.string.prefs_callup_time_at_30_sec_start_interval_value_default));
	}

	void setCallupTimeAt30SecStartInterval(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME_AT_30_SEC_START_INTERVAL, prefsCallupTime);
	}

	String getCallupTimeAt45SecStartInterval(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME_AT_45_SEC_START_INTERVAL, res.getString(R.string.prefs_callup_time_at_45_sec_start_interval_value_default));
	}

	void setCallupTimeAt45SecStartInterval(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME_AT_45_SEC_START_INTERVAL, prefsCallupTime);
	}

	String getCallupTimeAt1MinStartInterval(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME_AT_1_MIN_START_INTERVAL, res.getString(R.string.prefs_callup_time_at_1_min_start_interval_value_default));
	}

	void setCallupTimeAt1MinStartInterval(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME_AT_1_MIN_START_INTERVAL, prefsCallupTime);
	}

	String getCallupTimeAt1Min30SecStartInterval(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME_AT_1_MIN_30_SEC_START_INTERVAL, res.getString(R.string.prefs_callup_time_at_1_min_30_sec_start_interval_value_default));
	}

	void setCallupTimeAt1Min30SecStartInterval(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME_AT_1_MIN_30_SEC_START_INTERVAL, prefsCallupTime);
	}

	String getCallupTimeAt2MinStartInterval(){
		return prefs.getString(PREFS_KEY_CALLUP_TIME_AT_2_MIN_START_INTERVAL, res.getString(R.string.prefs_callup_time_at_2_min_start_interval_value_default));
	}

	void setCallupTimeAt2MinStartInterval(String prefsCallupTime){
		prefsEditor.putString(PREFS_KEY_CALLUP_TIME_AT_2_MIN_START_INTERVAL, prefsCallupTime);
	}

	/**
	 * The pre-warning settings mirror the call-up ones: one general key and one key for each of
	 * the six start intervals, each with its own resource default.
	 */
	String getPreWarning(){
		return prefs.getString(PREFS_KEY_PREWARNING, res.getString(R.string.prefs_preWarning_value_default));
	}

	void setPreWarning(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING, prefsPreWarning);
	}

	String getPreWarningAt15SecStartInterval(){
		return prefs.getString(PREFS_KEY_PREWARNING_AT_15_SEC_START_INTERVAL, res.getString(R.string.prefs_preWarning_at_15_sec_start_interval_value_default));
	}

	void setPreWarningAt15SecStartInterval(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING_AT_15_SEC_START_INTERVAL, prefsPreWarning);
	}

	String getPreWarningAt30SecStartInterval(){
		return prefs.getString(PREFS_KEY_PREWARNING_AT_30_SEC_START_INTERVAL, res.getString(R.string.prefs_preWarning_at_30_sec_start_interval_value_default));
	}

	void setPreWarningAt30SecStartInterval(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING_AT_30_SEC_START_INTERVAL, prefsPreWarning);
	}

	String getPreWarningAt45SecStartInterval(){
		return prefs.getString(PREFS_KEY_PREWARNING_AT_45_SEC_START_INTERVAL, res.getString(R.string.prefs_preWarning_at_45_sec_start_interval_value_default));
	}

	void setPreWarningAt45SecStartInterval(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING_AT_45_SEC_START_INTERVAL, prefsPreWarning);
	}

	String getPreWarningAt1MinStartInterval(){
		return prefs.getString(PREFS_KEY_PREWARNING_AT_1_MIN_START_INTERVAL, res.getString(R.string.prefs_preWarning_at_1_min_start_interval_value_default));
	}

	void setPreWarningAt1MinStartInterval(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING_AT_1_MIN_START_INTERVAL, prefsPreWarning);
	}

	String getPreWarningAt1Min30SecStartInterval(){
		return prefs.getString(PREFS_KEY_PREWARNING_AT_1_MIN_30_SEC_START_INTERVAL, res.getString(R.string.prefs_preWarning_at_1_min_30_sec_start_interval_value_default));
	}

	void setPreWarningAt1Min30SecStartInterval(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING_AT_1_MIN_30_SEC_START_INTERVAL, prefsPreWarning);
	}

	String getPreWarningAt2MinStartInterval(){
		return prefs.getString(PREFS_KEY_PREWARNING_AT_2_MIN_START_INTERVAL, res.getString(R.string.prefs_preWarning_at_2_min_start_interval_value_default));
	}

	void setPreWarningAt2MinStartInterval(String prefsPreWarning){
		prefsEditor.putString(PREFS_KEY_PREWARNING_AT_2_MIN_START_INTERVAL, prefsPreWarning);
	}

	/**
	 * Stored as a string like the other count-style settings, so the caller converts it to a
	 * number.
	 */
	String getNoGetReadyBeeps(){
		return prefs.getString(PREFS_KEY_NO_GET_READY_BEEPS, res.getString(R.string.prefs_noGetReadyBeeps_value_default));
	}

	void setNoGetReadyBeeps(String prefsGetReadyBeeps){
		prefsEditor.putString(PREFS_KEY_NO_GET_READY_BEEPS, prefsGetReadyBeeps);
	}

	/**
	 * Always returns the same fixed name and reads no preference, so the pre-warning sound does
	 * not follow the chosen sound.
	 */
	String getSoundPreWarning(){
		return "prewarning";
	}

	/**
	 * Returns the bare sound base name. The two getters below build the actual sound names by
	 * appending fixed suffixes to this same stored value.
	 */
	String getSound(){
		return prefs.getString(PREFS_KEY_SOUND, res.getString(R.string.prefs_sound_value_default));
	}

	/**
	 * Derives the get-ready sound name from the stored base. For example, a stored value "beep"
	 * returns "beep_get_ready".
	 */
	String getSoundGetReady(){
		return prefs.getString(PREFS_KEY_SOUND, res.getString(R.string.prefs_sound_value_default)) + SOUND_FILE_SUFFIX_GET_READY;
	}

	/**
	 * Uses the same base as the get-ready sound with a different suffix. For example, "beep"
	 * returns "beep_start".
	 */
	String getSoundStart(){
		return prefs.getString(PREFS_KEY_SOUND, res.getString(R.string.prefs_sound_value_default)) + SOUND_FILE_SUFFIX_START;
	}

	/**
	 * Only the base name is stored, so both suffixed sound names change together when this is set.
	 */
	void setSound(String prefsSound){
		prefsEditor.putString(PREFS_KEY_SOUND, prefsSound);
	}

	/**
	 * Colors are kept as strings whose format is defined by the resource defaults and by the
	 * callers that parse them.
	 */
	String getTextColor(){
		return prefs.getString(PREFS_KEY_TEXT_COLOR, res.getString(R.string.prefs_text_color_value_default));
	}

	void setTextColor(String prefsTextColor){
		prefsEditor.putString(PREFS_KEY_TEXT_COLOR, prefsTextColor);
	}

	String getBackgroundColor(){
		return prefs.getString(PREFS_KEY_BACKGROUND_COLOR, res.getString(R.string.prefs_background_color_value_default));
	}

	void setBackgroundColor(String prefsBackgroundColor){
		prefsEditor.putString(PREFS_KEY_BACKGROUND_COLOR, prefsBackgroundColor);
	}

	/**
	 * Returns PREFS_INITIAL_BACKGROUND_IMAGE when no path has been stored.
	 */
	String getBackgroundImagePath(){
		return prefs.getString(PREFS_KEY_BACKGROUND_IMAGE_PATH, PREFS_INITIAL_BACKGROUND_IMAGE);
	}

	void setBackgroundImagePath(String prefsBackgroundImagePath){
		prefsEditor.putString(PREFS_KEY_BACKGROUND_IMAGE_PATH, prefsBackgroundImagePath);
	}

	/**
	 * Returns the raw stored index with no bounds check. Only 0 to 2 are usable with
	 * getBackgroundImageScaletype.
	 */
	int getBackgroundImageScaleTypeIndex(){
		return prefs.getInt(PREFS_KEY_BACKGROUND_IMAGE_SCALE_TYPE_INDEX, BACKGROUND_IMAGE_SCALE_TYPE_DEFAULT_INDEX);
	}

	/**
	 * The index must stay between 0 and 2. Any other value is stored without error but makes
	 * getBackgroundImageScaletype throw ArrayIndexOutOfBoundsException.
	 */
	void setBackgroundImageScaleTypeIndex(int index){
		prefsEditor.putInt(PREFS_KEY_BACKGROUND_IMAGE_SCALE_TYPE_INDEX, index);
	}

	/**
	 * Looks up the scale type through the stored index, for example index 2 gives FIT_XY. It reads
	 * committed data only, so an index that was set but not yet committed is not reflected here.
	 */
	ImageView.ScaleType getBackgroundImageScaletype(){
		return BACKGROUND_IMAGE_SCALE_TYPE[getBackgroundImageScaleTypeIndex()];
	}

	/**
	 * Defaults to 144 when no size has been stored. The unit is whatever the caller uses when
	 * sizing the preview.
	 */
	int getBackgroundImagePreviewSize(){
		return prefs.getInt(PREFS_KEY_BACKGROUND_IMAGE_PREVIEW_SIZE, 144);
	}

	void setBackgroundImagePreviewSize(int prefsBackgroundImagePreviewSize){
		prefsEditor.putInt(PREFS_KEY_BACKGROUND_IMAGE_PREVIEW_SIZE, prefsBackgroundImagePreviewSize);
	}

	/**
	 * Defaults to false, so the app starts out of full-screen mode until the setting is stored and
	 * committed.
	 */
	boolean getFullScreen(){
		return prefs.getBoolean(PREFS_KEY_FULL_SCREEN, false);
	}

	void setFullScreen(boolean isFullScreen){
		prefsEditor.putBoolean(PREFS_KEY_FULL_SCREEN, isFullScreen);
	}
}
