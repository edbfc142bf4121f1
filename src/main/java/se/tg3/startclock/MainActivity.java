/*
 * Runs a start clock or call-up clock screen that redraws once per second and plays beeps at set
 * points in each start interval. onCreate reads the preferences, then loads the sounds, then picks
 * a display state from orientation and mode, inflates the matching layout and draws the first
 * time. From onResume until onPause, a Handler repeatedly posts the updateTimer runnable near each
 * offset-adjusted second boundary. Each new second it chooses a sound, redraws the views for the
 * state, and may show the info-text toast. A long click on a clock view or the menu item opens
 * Preferences.
 */
package se.tg3.startclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;

/**
 * The long-click listener is this activity, so every text view prepared by setUpTextView opens
 * Preferences on a long press.
 */
public class MainActivity extends Activity implements View.OnLongClickListener {
	private static final float INFO_TEXT_MIN_SIZE_SP = 25;
	private static final float INFO_TEXT_MAX_SIZE_SP = 200;
	/**
	 * The info toast appears when the offset second is divisible by this value, that is at seconds
	 * 0, 6, 12 … 54.
	 */
	private static final int INFO_TEXT_INTERVAL_SEC = 6;
	/**
	 * Start intervals are in seconds; only these two values select the call-up layouts without a
	 * seconds field.
	 */
	private static final int START_INTERVAL_1_00 = 60;
	private static final int START_INTERVAL_2_00 = 120;
	/**
	 * In full screen both bar heights are taken as zero, so the whole display height goes to the
	 * clock views.
	 */
	private static final int DEFAULT_STATUS_BAR_HEIGHT = 0;
	private static final int DEFAULT_ACTION_BAR_HEIGHT = 0;

	/**
	 * The state is chosen once in setUpUserInterface; updateTimer reads it to pick the display
	 * method on every tick.
	 */
	private enum State {DISPLAY_START_TIME_HHMMSS_PORTRAIT,
						DISPLAY_START_TIME_HHMMSS_LANDSCAPE,
						DISPLAY_CALLUP_TIME_HHMM_PORTRAIT,
						DISPLAY_CALLUP_TIME_HHMMSS_PORTRAIT,
						DISPLAY_CALLUP_TIME_HHMM_LANDSCAPE,
						DISPLAY_CALLUP_TIME_HHMMSS_LANDSCAPE}
	private State state;
    /**
     * tv3 is assigned only in the portrait call-up state with seconds, and tv2 is not assigned in
     * the landscape call-up states.
     */
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
	
	private boolean prefsIsUsedAsStartClock;
	private int prefsStartInterval;
	private int prefsCallupTime;
	private int prefsPreWarning;
	private int prefsNoGetReadyBeeps;
	private String prefsSound_preWarning;
	private String prefsSound_getReady;
	private String prefsSound_start;
	private int prefsTextColor;
	private int prefsBackgroundColor;
	private String prefsBackgroundImagePath;
	private ImageView.ScaleType prefsBackgroundImageScaleType;
	private boolean prefsIsFullScreen;
	/**
	 * The cast truncates toward zero, so both parts share the offset's sign: 2.7 s gives 2 and
	 * 700, and -2.7 s gives -2 and -700.
	 */
	private int prefsTimeOffset_SecOnly;
	private int prefsTimeOffset_MilliSecOnly;
	
	private SoundPool soundPool;
	private int sound_preWarning;
	private int sound_getReady;
	private int sound_start;
	
	private Handler timerHandler;
	
	private String prefsInfoText;
	private View infoTextLayout;
	private float prefsInfoTextRelPos;
	/**
	 * Vertical toast offset in pixels from the top, computed in setUpUserInterface.
	 */
	private int infoTextRelPos;
	private float prefsInfoTextRelSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: loadSounds needs the sound names read by loadPrefs, and
		// setUpUserInterface needs the mode, interval, colours and full-screen flag.
		loadPrefs();
		loadSounds();
		setUpUserInterface();
		timerHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first tick waits for the next schedule point; the time is already on screen because
		// setUpUserInterface drew it.
		timerHandler.postDelayed(updateTimer, deltaTime());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this removal the runnable would keep reposting itself while the activity is
		// paused.
		timerHandler.removeCallbacks(updateTimer);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		releaseSounds();
	}

	private void setUpUserInterface() {
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	// A square display counts as landscape.
    	if (dm.widthPixels < dm.heightPixels) { // Portrait
    		if (prefsIsUsedAsStartClock) {
    			state = State.DISPLAY_START_TIME_HHMMSS_PORTRAIT;
    		}
    		else { // (Is used as call-up clock)
    			// With a 1:00 or 2:00 interval the call-up clock shows hours and minutes only;
    			// with any other interval it also shows seconds.
    			if (prefsStartInterval == START_INTERVAL_1_00 || prefsStartInterval == START_INTERVAL_2_00) {
    				state = State.DISPLAY_CALLUP_TIME_HHMM_PORTRAIT;
    			}
    			else { // (Other prefsStartInterval than 1:00 or 2:00 are selected)
    				state = State.DISPLAY_CALLUP_TIME_HHMMSS_PORTRAIT;
    			}
    		}
    	}
    	else { // Landscape
    		if (prefsIsUsedAsStartClock) {
    			state = State.DISPLAY_START_TIME_HHMMSS_LANDSCAPE;
    		}
    		else { // (Is used as call-up clock)
    			if (prefsStartInterval == START_INTERVAL_1_00 || prefsStartInterval == START_INTERVAL_2_00) {
    				state = State.DISPLAY_CALLUP_TIME_HHMM_LANDSCAPE;
    			}
    			else { // (Other prefsStartInterval than 1:00 or 2:00 are selected)
    				state = State.DISPLAY_CALLUP_TIME_HHMMSS_LANDSCAPE;
    			}
    		}
		}
    	
    	int statusBarHeight, actionBarHeight;
    	// requestWindowFeature has to run before setContentView, which the switch below calls.
    	if (prefsIsFullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBarHeight = DEFAULT_STATUS_BAR_HEIGHT;
            actionBarHeight = DEFAULT_ACTION_BAR_HEIGHT;
    	}
    	else {
    		statusBarHeight = getStatusBarHeight();
    		actionBarHeight = getActionBarHeight();
    	}
    	// Height left for the clock views, for example 1920 − 75 − 168 = 1677 px.
    	int actualHeight = dm.heightPixels-statusBarHeight-actionBarHeight;
    	Calendar cal = Calendar.getInstance();
    	
    	switch (state) {
    	case DISPLAY_START_TIME_HHMMSS_PORTRAIT:
	    	setContentView(R.layout.start_time_portrait);
	    	RelativeLayout layout = (RelativeLayout)findViewById(R.id.start_time_portrait_layout);
			layout.setBackgroundColor(prefsBackgroundColor);
		    ImageView view = (ImageView)findViewById(R.id.start_time_portrait_background_image);
		    displayBackgroundImage(view, dm.widthPixels, actualHeight);
		    tv1 = (TextView)findViewById(R.id.tv1_start_time_portrait_layout);
		    // The start-time portrait layout gives hours:minutes one third of the height and the
		    // seconds two thirds, for example 559 and 1118 px out of 1677.
		    setUpTextView(tv1, dm.widthPixels, actualHeight/3);
		    tv2 = (TextView)findViewById(R.id.tv2_start_time_portrait_layout);
		    setUpTextView(tv2, dm.widthPixels, actualHeight*2/3);
		    displayStartTimeHhmmssPortrait(cal);
		    break;
    	case DISPLAY_START_TIME_HHMMSS_LANDSCAPE:
	    	setContentView(R.layout.start_time_landscape);
	    	layout = (RelativeLayout)findViewById(R.id.start_time_landscape_layout);
			layout.setBackgroundColor(prefsBackgroundColor);
	    	view = (ImageView)findViewById(R.id.start_time_landscape_background_image);
	    	displayBackgroundImage(view, dm.widthPixels, actualHeight);
		    tv1 = (TextView)findViewById(R.id.tv1_start_time_landscape_layout);
		    // In landscape the two views split the width in half, so HH:MM: sits beside SS.
		    setUpTextView(tv1, dm.widthPixels/2, actualHeight);
		    tv2 = (TextView)findViewById(R.id.tv2_start_time_landscape_layout);
		    setUpTextView(tv2, dm.widthPixels/2, actualHeight);
		    displayStartTimeHhmmssLandscape(cal);
		    break;
    	case DISPLAY_CALLUP_TIME_HHMM_PORTRAIT:
	    	setContentView(R.layout.start_time_portrait);
	    	layout = (RelativeLayout)findViewById(R.id.start_time_portrait_layout);
			layout.setBackgroundColor(prefsBackgroundColor);
	    	view = (ImageView)findViewById(R.id.start_time_portrait_background_image);
	    	displayBackgroundImage(view, dm.widthPixels, actualHeight);
		    tv1 = (TextView)findViewById(R.id.tv1_start_time_portrait_layout);
		    // The call-up view without seconds reuses the start-time portrait layout, with hours
		    // and minutes each taking half the height.
		    setUpTextView(tv1, dm.widthPixels, actualHeight/2);
		    tv2 = (TextView)findViewById(R.id.tv2_start_time_portrait_layout);
		    setUpTextView(tv2, dm.widthPixels, actualHeight/2);
		    displayCallupTimeHhmmPortrait(cal);
		    break;
    	case DISPLAY_CALLUP_TIME_HHMMSS_PORTRAIT:
	    	setContentView(R.layout.callup_time_portrait);
	    	layout = (RelativeLayout)findViewById(R.id.callup_time_portrait_layout);
			layout.setBackgroundColor(prefsBackgroundColor);
	    	view = (ImageView)findViewById(R.id.callup_time_portrait_background_image);
	    	displayBackgroundImage(view, dm.widthPixels, actualHeight);
		    tv1 = (TextView)findViewById(R.id.tv1_callup_time_portrait_layout);
		    setUpTextView(tv1, dm.widthPixels, actualHeight/3);
		    tv2 = (TextView)findViewById(R.id.tv2_callup_time_portrait_layout);
		    setUpTextView(tv2, dm.widthPixels, actualHeight/3);
		    tv3 = (TextView)findViewById(R.id.tv3_callup_time_portrait_layout);
		    setUpTextView(tv3, dm.widthPixels, actualHeight/3);
		    displayCallupTimeHhmmssPortrait(cal);
		    break;
    	case DISPLAY_CALLUP_TIME_HHMM_LANDSCAPE:
			setContentView(R.layout.callup_time_landscape);
	    	layout = (RelativeLayout)findViewById(R.id.callup_time_landscape_layout);
			layout.setBackgroundColor(prefsBackgroundColor);
			view = (ImageView)findViewById(R.id.callup_time_landscape_background_image);
			displayBackgroundImage(view, dm.widthPixels, actualHeight);
			tv1 = (TextView)findViewById(R.id.tv1_callup_time_landscape_layout);
			// The landscape call-up layouts use one view holding the whole time string at full
			// size.
			setUpTextView(tv1, dm.widthPixels, actualHeight);
		    displayCallupTimeHhmmLandscape(cal);
			break;
    	case DISPLAY_CALLUP_TIME_HHMMSS_LANDSCAPE:
    		setContentView(R.layout.callup_time_landscape);
	    	layout = (RelativeLayout)findViewById(R.id.callup_time_landscape_layout);
			layout.setBackgroundColor(prefsBackgroundColor);
			view = (ImageView)findViewById(R.id.callup_time_landscape_background_image);
			displayBackgroundImage(view, dm.widthPixels, actualHeight);
			tv1 = (TextView)findViewById(R.id.tv1_callup_time_landscape_layout);
			setUpTextView(tv1, dm.widthPixels, actualHeight);
		    displayCallupTimeHhmmssLandscape(cal);
			break;
	    default:
	    	break;
    	}
	    // Set up of info text:
		LayoutInflater inflater = getLayoutInflater();
		// Inflated once here and reused as the view of every toast that updateTimer shows.
		infoTextLayout = inflater.inflate(R.layout.info_text_layout, (ViewGroup)findViewById(R.id.info_text_toast));
		infoTextLayout.setMinimumWidth(dm.widthPixels);
		TextView tvInfoText = (TextView)infoTextLayout.findViewById(R.id.info_text);
		tvInfoText.setWidth(dm.widthPixels);
		tvInfoText.setText(prefsInfoText);
		// The relative position is a fraction of the height below the status bar, for example 0.5
		// × (1920 − 75) = 922 px, raised to at least the action bar height.
		infoTextRelPos = (int)(prefsInfoTextRelPos*(dm.heightPixels-statusBarHeight));
		infoTextRelPos = Math.max(infoTextRelPos, actionBarHeight);
		// The size runs linearly from 25 to 200 sp; a relative size of 0.2 gives 25 + 0.2 × 175 =
		// 60 sp.
		tvInfoText.setTextSize(INFO_TEXT_MIN_SIZE_SP+prefsInfoTextRelSize*(INFO_TEXT_MAX_SIZE_SP-INFO_TEXT_MIN_SIZE_SP));
    	tvInfoText.setTextColor(prefsTextColor);
    }

	/**
	 * An existing file is decoded and downsampled to the given size by an async task; a missing
	 * file shows the bundled generic background only when the path equals the initial preference
	 * value, and otherwise the image view is not touched.
	 */
	private void displayBackgroundImage(ImageView view, int width, int height) {
		File file = new File(prefsBackgroundImagePath);
    	if (file.exists()) {
    		view.setScaleType(prefsBackgroundImageScaleType);
	    	DecodeAndDownsampleImage_AsyncTask asyncTask = new DecodeAndDownsampleImage_AsyncTask(view, prefsBackgroundImagePath);
	    	asyncTask.execute(width, height);
    	}
    	else {
        	if (prefsBackgroundImagePath.equals(PreferenceStorage.PREFS_INITIAL_BACKGROUND_IMAGE)) {
	        	view.setScaleType(prefsBackgroundImageScaleType);
	        	view.setImageDrawable(getResources().getDrawable(R.drawable.generic_background));
        	}
    	}
	}

    @SuppressLint("NewApi")
	private void setUpTextView(TextView tv, int width, int height) {
    	tv.setWidth(width);
    	tv.setHeight(height);
    	tv.setGravity(Gravity.CENTER);
    	tv.setTextColor(prefsTextColor);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
   			tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}
    	tv.setOnLongClickListener(this);
    }
 
	/**
	 * Starting at -1 makes the first tick differ from every real second 0–59, so it always sounds
	 * and redraws.
	 */
	private int oldSec = -1;
	/**
	 * Millisecond within the real second at which ticks are aimed, set in loadPrefs from the
	 * offset.
	 */
	private int scheduleTime_MilliSecOnly;
	private Runnable updateTimer = new Runnable() {
		
		@Override
		public void run() {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, prefsTimeOffset_SecOnly);
			cal.add(Calendar.MILLISECOND, prefsTimeOffset_MilliSecOnly);
			// If the tick fires early and the second has not changed, it only reschedules, with no
			// sound and no redraw.
			int newSec = cal.get(Calendar.SECOND);
			if (newSec == oldSec) {
				timerHandler.postDelayed(updateTimer, deltaTime());
			}
			else { // newSec != oldSec
				oldSec = newSec;
				// Seconds since the start of the hour, modulo the interval; at 12:34:50 with a 60
				// s interval, (34×60+50) % 60 = 50, which leaves 10 s to the next start.
				int secModulo = (cal.get(Calendar.MINUTE)*60 + cal.get(Calendar.SECOND)) % prefsStartInterval; 
				if (secModulo == 0) {
					soundPool.play(sound_start, 1, 1, 0, 0, 1);
				}
				else if (prefsStartInterval-secModulo == prefsPreWarning) {
					soundPool.play(sound_preWarning, 1, 1, 0, 0, 1);
				}
				else if (prefsStartInterval-secModulo <= prefsNoGetReadyBeeps) {
					soundPool.play(sound_getReady, 1, 1, 0, 0, 1);
				}
				
				// cal already includes the time offset; the call-up methods add the call-up time
				// to it as well.
				switch (state) {
				case DISPLAY_START_TIME_HHMMSS_PORTRAIT:
					displayStartTimeHhmmssPortrait(cal);
					break;
				case DISPLAY_START_TIME_HHMMSS_LANDSCAPE:
					displayStartTimeHhmmssLandscape(cal);
					break;
				case DISPLAY_CALLUP_TIME_HHMM_PORTRAIT:
					displayCallupTimeHhmmPortrait(cal);
					break;
				case DISPLAY_CALLUP_TIME_HHMMSS_PORTRAIT:
					displayCallupTimeHhmmssPortrait(cal);
					break;
				case DISPLAY_CALLUP_TIME_HHMM_LANDSCAPE:
					displayCallupTimeHhmmLandscape(cal);
					break;
				case DISPLAY_CALLUP_TIME_HHMMSS_LANDSCAPE:
					displayCallupTimeHhmmssLandscape(cal);
					break;
				default:
					break;
				}
				
				// An empty string disables the toast, because loadPrefs stores "" when the info
				// text is turned off.
				if (prefsInfoText.length() != 0 && cal.get(Calendar.SECOND)%INFO_TEXT_INTERVAL_SEC == 0) {
					Toast toast = new Toast(MainActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(infoTextLayout);
					toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, infoTextRelPos);
					toast.show();
				}
				timerHandler.postDelayed(updateTimer, deltaTime());
			}
		}
	};

    /**
     * Milliseconds until the next schedule point, measured on the unadjusted clock. With a
     * schedule of 700: now 250 gives 450, now 900 gives −200 + 1000 = 800, and now exactly 700
     * gives 1000, so the delay is never zero.
     */
    private int deltaTime() {
		int timeNow_MilliSecOnly = Calendar.getInstance().get(Calendar.MILLISECOND); 
		int deltaTime = scheduleTime_MilliSecOnly - timeNow_MilliSecOnly;
		if (deltaTime <= 0) {
			deltaTime += 1000;
		}
		return deltaTime;
    }
    
    /**
     * Hours:minutes go in the upper view and the seconds alone in the lower, larger view.
     */
    private void displayStartTimeHhmmssPortrait(Calendar cal) {
		tv1.setText(appendLeadingZero(cal.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ appendLeadingZero(cal.get(Calendar.MINUTE))
			);
		tv2.setText(appendLeadingZero(cal.get(Calendar.SECOND)));
    }
    
    /**
     * The trailing colon in tv1 makes the two halves read HH:MM: SS side by side.
     */
    private void displayStartTimeHhmmssLandscape(Calendar cal) {
		tv1.setText(appendLeadingZero(cal.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ appendLeadingZero(cal.get(Calendar.MINUTE))
				+ ":"
			);
		tv2.setText(appendLeadingZero(cal.get(Calendar.SECOND)));
    }
    
	private void displayCallupTimeHhmmPortrait(Calendar cal) {
		// This changes the caller's Calendar, for example 12:34:50 plus 180 s shows 12:37; each
		// caller passes a fresh instance every tick, so the shift is not applied twice.
		cal.add(Calendar.SECOND, prefsCallupTime);
	    tv1.setText(appendLeadingZero(cal.get(Calendar.HOUR_OF_DAY)));
	    tv2.setText(appendLeadingZero(cal.get(Calendar.MINUTE)));
	}
	
	private void displayCallupTimeHhmmssPortrait(Calendar cal) {
		cal.add(Calendar.SECOND, prefsCallupTime);
	    tv1.setText(appendLeadingZero(cal.get(Calendar.HOUR_OF_DAY)));
	    tv2.setText(appendLeadingZero(cal.get(Calendar.MINUTE)));
	    tv3.setText(appendLeadingZero(cal.get(Calendar.SECOND)));
	}
	
	private void displayCallupTimeHhmmLandscape(Calendar cal) {
		cal.add(Calendar.SECOND, prefsCallupTime);
	    tv1.setText(appendLeadingZero(cal.get(Calendar.HOUR_OF_DAY))
	    		+ ":"
	    		+ appendLeadingZero(cal.get(Calendar.MINUTE))
	    	);
	}

	private void displayCallupTimeHhmmssLandscape(Calendar cal) {
		cal.add(Calendar.SECOND, prefsCallupTime);
	    tv1.setText(appendLeadingZero(cal.get(Calendar.HOUR_OF_DAY))
	    		+ ":"
	    		+ appendLeadingZero(cal.get(Calendar.MINUTE))
	    		+ ":"
	    		+ appendLeadingZero(cal.get(Calendar.SECOND))
	    	);
	}

	private void loadPrefs() {
    	PreferenceStorage prefs = new PreferenceStorage(this);
    	// Start-clock mode holds only when the stored use-as value equals the startTime string
    	// resource; any other value means call-up mode.
    	prefsIsUsedAsStartClock = prefs.getUseAs().equals(getResources().getString(R.string.startTime));
    	prefsStartInterval = Integer.parseInt(prefs.getStartInterval());
    	prefsCallupTime = Integer.parseInt(prefs.getCallupTime());
    	prefsPreWarning = Integer.parseInt(prefs.getPreWarning());
    	prefsNoGetReadyBeeps = Integer.parseInt(prefs.getNoGetReadyBeeps());
    	prefsSound_preWarning = prefs.getSoundPreWarning();
    	prefsSound_getReady = prefs.getSoundGetReady();
    	prefsSound_start = prefs.getSoundStart();
    	// Colours are stored as hex RGB text, for example "FF0000", which becomes 0xFFFF0000 after
    	// the mask.
    	prefsTextColor = Integer.parseInt(prefs.getTextColor(), 16) | 0xFF000000; // The mask adds alpha=0xFF!
    	prefsBackgroundColor = Integer.parseInt(prefs.getBackgroundColor(), 16) | 0xFF000000; // The mask adds alpha=0xFF!
    	prefsBackgroundImagePath = prefs.getBackgroundImagePath();
    	prefsBackgroundImageScaleType = prefs.getBackgroundImageScaletype();
    	prefsIsFullScreen = prefs.getFullScreen();
    	// The offset is stored as decimal seconds and may be negative.
    	double timeOffset = Double.parseDouble(prefs.getTimeOffsetSec()); 
		prefsTimeOffset_SecOnly = (int)timeOffset;
		// Rounding the fractional part keeps 1.3 s at 1 s and 300 ms instead of 299 because of
		// floating-point error.
		prefsTimeOffset_MilliSecOnly = (int)Math.round(1000*(timeOffset-prefsTimeOffset_SecOnly));
		// The shown second turns when the local milliseconds plus the offset's make a whole
		// second, so the schedule point is the offset's milliseconds with the opposite sign,
		// kept within 0 to 999 ms. Example: +300 ms gives 700, -300 ms gives 300.
		scheduleTime_MilliSecOnly = -prefsTimeOffset_MilliSecOnly;
		if (scheduleTime_MilliSecOnly < 0) {
			scheduleTime_MilliSecOnly += 1000; 
		}
		if (prefs.getInfoTextIsEnabled()) {
			prefsInfoText = prefs.getInfoText();
		}
		else {
			prefsInfoText = "";
		}
		prefsInfoTextRelPos = prefs.getInfoTextRelativePosition();
		prefsInfoTextRelSize = prefs.getInfoTextRelativeSize();
    }

	@SuppressLint("NewApi")
	private void loadSounds() {
		// From Lollipop on the builder is used; older versions use the constructor with at most
		// one simultaneous stream on the music stream.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			soundPool = new SoundPool.Builder().build();
		}
		else {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}
    	// Sound preferences hold raw resource names, which getIdentifier turns into resource IDs
    	// for SoundPool.load.
    	int resId = getResources().getIdentifier(prefsSound_preWarning, "raw", getPackageName());
    	sound_preWarning = soundPool.load(this, resId, 1);
    	resId = getResources().getIdentifier(prefsSound_getReady, "raw", getPackageName());
    	sound_getReady = soundPool.load(this, resId, 1);
    	resId = getResources().getIdentifier(prefsSound_start, "raw", getPackageName());
    	sound_start = soundPool.load(this, resId, 1);
	}
	
	private void releaseSounds() {
		// Clearing the field after release means any later use of the pool fails at once.
		soundPool.release();
		soundPool = null;
	}

	@Override
	public boolean onLongClick(View v) {
        Intent intent = new Intent(this, Preferences.class);
		startActivity(intent);
		// Returning true consumes the long click, so no other handling follows.
		return true;
	}
	
	private static String appendLeadingZero(int i) {
		// Pads to two digits, so 7 becomes "07" and 12 stays "12".
		return i < 10 ? "0" + i : "" + i;
	}
	
	private int getStatusBarHeight() {
    	int result = 0;
    	// The system's status_bar_height dimension is looked up by name; if it is absent or cannot
    	// be read, the height stays 0.
    	int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    	if (resourceId > 0) {
    		try { 
    			result = getResources().getDimensionPixelSize(resourceId);
    		}
    		catch (Resources.NotFoundException e) {}
    	}
    	return result;
    }
    
    @SuppressLint("InlinedApi")
	private int getActionBarHeight() {
    	int result = 0;
    	// Below Honeycomb there is no action bar attribute, so the height is 0.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			TypedArray typedArray = null;
    		try {
        		typedArray = getTheme().obtainStyledAttributes(new int[] {
    				android.R.attr.actionBarSize
    			});
        		// The theme's actionBarSize is read with a default of 0, and the finally block
        		// recycles the typed array even when the lookup throws.
        		result = (int)typedArray.getDimension(0, 0);
    		}
    		catch (Resources.NotFoundException e) {}
    		finally {
    			if (typedArray != null) {
    				typedArray.recycle();
    			}
			}
    	}
    	return result;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
		switch (item.getItemId()) {
        // Same destination as a long click on the clock views.
        case R.id.preferences_menu:
        	Intent intent = new Intent(this, Preferences.class);
    		startActivity(intent);
            result = true;
            break;
		default:
			// Items other than the preferences entry go to the default handling, which decides the
			// return value.
			result = super.onOptionsItemSelected(item);
			break;
		}
	    return result;
	}
}
