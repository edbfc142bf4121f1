/*
 * Edits the start clock's settings in an Activity. onCreate copies the stored values into fields
 * and widgets and wires up the listeners. Spinner choices are written to PreferenceStorage as soon
 * as they are made. Text fields, check boxes and background-image state are kept in fields and
 * written in onPause, which ends with commit(). The call-up time and pre-warning spinners are
 * rebuilt from resource arrays whenever the start mode or start interval changes, and each start
 * interval remembers its own choice. A receiver registered between onResume and onPause keeps the
 * flight-mode hint current, and both Back and Home restart MainActivity.
 */
package se.tg3.startclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.tg3.colorpicker.ColorPicker;

public class Preferences extends Activity implements AdapterView.OnItemSelectedListener
{
    /**
     * Request code passed to startActivityForResult for the gallery pick; onActivityResult only
     * acts on results that carry it.
     */
    private static final int RESULT_BACKGROUND_IMAGE = 1;
    private PreferenceStorage prefs;
    /**
     * Both colours are held as opaque ARGB ints for the buttons and the ColorPicker, but are
     * stored as six hex digits with no alpha.
     */
    private int textColor;
    private int backgroundColor;
    /**
     * Edge length in pixels for the decoded preview. It is taken from the background colour
     * button's height once that is known, and is saved in onPause.
     */
    private int backgroundImagePreviewSize;
    /**
     * File path of the chosen image, or the empty string once the user removes it. It is only
     * written to storage in onPause.
     */
    private String backgroundImagePath;
    /**
     * Index into backgroundImageScaleTypeIconResId, so it must stay within 0..2.
     */
    private int backgroundImageScaleTypeIndex;
    private String useAs;
    private String startInterval;
    /**
     * Machine values that match the callup spinner's current items position by position.
     * onItemSelected reads the chosen value by spinner position, so this array must be replaced
     * whenever the adapter is refilled.
     */
    private String[] callupTimeValues;
    private String[] preWarningValues;
    /**
     * Per-interval call-up choices, one per supported start interval. Switching intervals restores
     * the matching one instead of forcing a fresh choice.
     */
    private String callupTimeAt15SecStartInterval;
    private String callupTimeAt30SecStartInterval;
    private String callupTimeAt45SecStartInterval;
    private String callupTimeAt1MinStartInterval;
    private String callupTimeAt1Min30SecStartInterval;
    private String callupTimeAt2MinStartInterval;
    /**
     * Per-interval pre-warning choices, kept the same way as the call-up ones.
     */
    private String preWarningAt15SecStartInterval;
    private String preWarningAt30SecStartInterval;
    private String preWarningAt45SecStartInterval;
    private String preWarningAt1MinStartInterval;
    private String preWarningAt1Min30SecStartInterval;
    private String preWarningAt2MinStartInterval;
    private EditText etTimeOffset;
    private CheckBox infoTextCheckBox;
    private EditText etInfoText;
    private ImageButton ibGetBackgroundImage;
    private ImageView ivBackgroundImagePreview;
    private ImageButton ibBackgroundScaleType;
    private ImageButton ibBackgroundImageRemove;
    private CheckBox fullScreenCheckBox;
    private ArrayAdapter<String> callupTimeAdapter;
    private ArrayAdapter<String> preWarningAdapter;
    private boolean hasPermanentMenuKey;
    /**
     * Single empty item shown, with no real value, when no list applies to the current mode or
     * interval.
     */
    private static final String[] emptyStringArray = {""};
    IntentFilter flightModeIntentFilter;
    BroadcastReceiver flightModeReceiver;
    /**
     * Views that are shown or hidden together with the info-text check box: the text field, the
     * position seek bar and the size seek bar, plus the icons beside each bar.
     */
    private int[] infoTextItemsResId = {R.id.info_text, R.id.info_text_position_up_icon, R.id.info_text_position, R.id.info_text_position_down_icon,
            R.id.info_text_size_decrease_icon, R.id.info_text_size,R.id.info_text_size_increase_icon };
    /**
     * Icons for the three scale types, in the order the scale-type button cycles through them.
     */
    private final int[] backgroundImageScaleTypeIconResId = {R.drawable.background_image_center_inside, R.drawable.background_image_center_crop, R.drawable.background_image_fit_xy}; 

    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // All reads below go through this one storage object, and onPause commits whatever was set
        // on it during the session.
        prefs = new PreferenceStorage(this);
        
        // useAs and startInterval are read before any spinner is built, because
        // updateCallupTimeSpinner and updatePreWarningSpinner branch on them.
        useAs = prefs.getUseAs();
        startInterval = prefs.getStartInterval();

        etTimeOffset = (EditText)findViewById(R.id.time_offset_value);
        etTimeOffset.setText(prefs.getTimeOffsetSec());
        // The remembered choices are loaded before installSpinnerCallupTime and
        // installSpinnerPreWarning run, because those rebuilds use them to pick the initial
        // selection.
        callupTimeAt15SecStartInterval = prefs.getCallupTimeAt15SecStartInterval();
        callupTimeAt30SecStartInterval = prefs.getCallupTimeAt30SecStartInterval();
        callupTimeAt45SecStartInterval = prefs.getCallupTimeAt45SecStartInterval();
        callupTimeAt1MinStartInterval = prefs.getCallupTimeAt1MinStartInterval();
        callupTimeAt1Min30SecStartInterval = prefs.getCallupTimeAt1Min30SecStartInterval();
        callupTimeAt2MinStartInterval = prefs.getCallupTimeAt2MinStartInterval();
        
        preWarningAt15SecStartInterval = prefs.getPreWarningAt15SecStartInterval();
        preWarningAt30SecStartInterval = prefs.getPreWarningAt30SecStartInterval();
        preWarningAt45SecStartInterval = prefs.getPreWarningAt45SecStartInterval();
        preWarningAt1MinStartInterval = prefs.getPreWarningAt1MinStartInterval();
        preWarningAt1Min30SecStartInterval = prefs.getPreWarningAt1Min30SecStartInterval();
        preWarningAt2MinStartInterval = prefs.getPreWarningAt2MinStartInterval();

        installSpinner((Spinner)findViewById(R.id.use_as_spinner), R.array.prefs_use_as_items, R.array.prefs_use_as_values, useAs);
        installSpinner((Spinner)findViewById(R.id.start_interval_spinner), R.array.prefs_start_interval_items, R.array.prefs_start_interval_values, startInterval);
        installSpinnerCallupTime();
        installSpinnerPreWarning();
        installSpinner((Spinner)findViewById(R.id.get_ready_beeps_spinner), R.array.prefs_noGetReadyBeeps_items, R.array.prefs_noGetReadyBeeps_values, prefs.getNoGetReadyBeeps());
        installSpinner((Spinner)findViewById(R.id.sound_spinner), R.array.prefs_sound_items, R.array.prefs_sound_values, prefs.getSound());

        fullScreenCheckBox = (CheckBox)findViewById(R.id.full_screen_checkbox);
        fullScreenCheckBox.setChecked(prefs.getFullScreen());
        
        infoTextCheckBox = (CheckBox) findViewById(R.id.info_text_checkbox);
        infoTextCheckBox.setChecked(prefs.getInfoTextIsEnabled());
        // Hides or shows the info-text views to match the stored state before the user touches the
        // check box.
        updateInfoTextItems(prefs.getInfoTextIsEnabled());

        etInfoText = (EditText)findViewById(R.id.info_text);
        etInfoText.setText(prefs.getInfoText());
        
        SeekBar infoTextPos = (SeekBar) findViewById(R.id.info_text_position);
        // The stored position is a fraction of the bar. With a max of 100, a stored 0.25 gives
        // progress 25.
        infoTextPos.setProgress((int)(prefs.getInfoTextRelativePosition() * infoTextPos.getMax() ));
        infoTextPos.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Saved only when the drag ends, as progress divided by max. Progress 25 of 100
                // stores 0.25, so the value stays in 0..1 whatever the bar's max is.
                prefs.setInfoTextRelativePosition((float)seekBar.getProgress() / (float)seekBar.getMax());
            }
        });

        SeekBar infoTextSize = (SeekBar) findViewById(R.id.info_text_size);
        infoTextSize.setProgress((int)(prefs.getInfoTextRelativeSize() * infoTextSize.getMax() ));
        infoTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Same fraction rule as the position bar: progress 60 of 100 stores 0.6.
                prefs.setInfoTextRelativeSize((float)seekBar.getProgress() / (float)seekBar.getMax());
            }
        });

        // The stored colour is six hex digits with no alpha. OR-ing in 0xff000000 makes it opaque,
        // so "ff0000" becomes 0xffff0000. A string that is not valid hex makes parseInt throw.
        textColor = Integer.parseInt(prefs.getTextColor(), 16) | 0xff000000;
        backgroundColor = Integer.parseInt(prefs.getBackgroundColor(), 16) | 0xff000000;
        updateButtonColors();

        ibGetBackgroundImage = (ImageButton)findViewById(R.id.get_background_image);
        ivBackgroundImagePreview = (ImageView)findViewById(R.id.background_image_preview);
        backgroundImagePath = prefs.getBackgroundImagePath();
        backgroundImagePreviewSize = prefs.getBackgroundImagePreviewSize();
        backgroundImageScaleTypeIndex = prefs.getBackgroundImageScaleTypeIndex();
        ibBackgroundScaleType = (ImageButton)findViewById(R.id.background_image_scale_type);
        // The stored scale-type index must lie in 0..2, or this array lookup throws.
        ibBackgroundScaleType.setImageDrawable(getResources().getDrawable(backgroundImageScaleTypeIconResId[backgroundImageScaleTypeIndex]));
        ibBackgroundImageRemove = (ImageButton)findViewById(R.id.remove_background_image);

        // Starts as true, so platforms older than Honeycomb count as having a menu key. Honeycomb
        // up to, but not including, Ice Cream Sandwich counts as having none, and newer platforms
        // ask ViewConfiguration. updateFullScreenHint reads the result.
        hasPermanentMenuKey = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) // This platform is Ice Cream Sandwich or above
        {
            if (!ViewConfiguration.get(this).hasPermanentMenuKey())
                hasPermanentMenuKey = false;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // This platform is Honeycomb or above
            hasPermanentMenuKey = false;
        
        // Used for automatically updating the flight mode hint
        flightModeIntentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // Created here but only registered while the Activity is resumed, so the hint is never
        // updated on a paused screen.
        flightModeReceiver = new BroadcastReceiver()
        {
          @Override
          public void onReceive(Context context, Intent intent) 
          {
              updateHintFlightMode();
          }
        };
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Done here rather than in onCreate so the hint and the preview are refreshed each time
        // the screen comes back, for example after the gallery returns.
        updateFullScreenHint();
        displayBackgroundImagePreview(backgroundImagePath);
        
        // Updates the flight mode hint whenever the flight mode is changed
        registerReceiver(flightModeReceiver, flightModeIntentFilter);
        
        // Covers the case where the flight mode was already changed before the preference screen was shown
        updateHintFlightMode();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Must pair with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(flightModeReceiver);

        {
            // The offset text is trimmed and normalised before storing. "1,5" is stored as "1.5",
            // and an entry that does not parse is stored as "0".
            String timeOffset = etTimeOffset.getText().toString().trim();
            timeOffset = parseAndFormat(timeOffset);
            prefs.setTimeOffsetSec(timeOffset);
        }
        prefs.setFullScreen(fullScreenCheckBox.isChecked());
        prefs.setInfoTextIsEnabled(infoTextCheckBox.isChecked());
        prefs.setInfoText(etInfoText.getText().toString().trim());
        // The image path, scale type and preview size are kept only in fields until now, so
        // leaving the screen any way that does not pass through onPause drops those changes.
        prefs.setBackgroundImagePath(backgroundImagePath);
        prefs.setBackgroundImageScaleTypeIndex(backgroundImageScaleTypeIndex);
        prefs.setBackgroundImagePreviewSize(backgroundImagePreviewSize);
        // Commits the values set here together with those set earlier by the spinner, seek bar and
        // colour handlers.
        prefs.commit();
    }
    
    private void updateButtonColors()
    {
        // Both buttons show the same pair of colours, so each previews the text colour on the
        // background colour.
        Button textColorButton = (Button)findViewById(R.id.text_color_button);
        textColorButton.setTextColor(textColor);
        textColorButton.setBackgroundColor(backgroundColor);
        Button backgroundColorButton = (Button)findViewById(R.id.background_color_button);
        backgroundColorButton.setTextColor(textColor);
        backgroundColorButton.setBackgroundColor(backgroundColor);
    }
    
    /**
     * The items array gives the labels and the values array gives the stored strings. The two must
     * be parallel, because onItemSelected maps a position back through the values array.
     */
    private void installSpinner(Spinner spinner, int itemsResId, int valuesResId, String prefsValue)
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, itemsResId,   R.layout.spinner_layout_list);
        adapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(adapter);
        
        String[] values = getResources().getStringArray(valuesResId);
        // Selects the position whose value equals the stored one. If nothing matches, the spinner
        // keeps its default first position.
        for(int i = 0; i < values.length; i++)
            if(values[i].equals(prefsValue))
            {
                spinner.setSelection(i);
                break;
            }
        
        // The listener is attached after the initial setSelection; onItemSelected tells the
        // spinners apart by view id.
        spinner.setOnItemSelectedListener(this);
    }
    
    private void installSpinnerCallupTime()
    {
        // The adapter starts empty and is filled by updateCallupTimeSpinner, which also replaces
        // it on every later mode or interval change.
        List<String> spinnerArray =  new ArrayList<String>();
        callupTimeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_list, spinnerArray);
        callupTimeAdapter.setDropDownViewResource(R.layout.spinner_layout);
        Spinner spinner = (Spinner)findViewById(R.id.callup_spinner);
        spinner.setAdapter(callupTimeAdapter);
        
        updateCallupTimeSpinner();
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Rebuilds the callup spinner from the current useAs and startInterval, then selects the
     * remembered value for that interval.
     */
    private void updateCallupTimeSpinner()
    {
        String[] newItems;
        String newValue;
        boolean spinnerIsEnabled;
        
        // In start-time mode there is no call-up time to choose. The spinner gets the single empty
        // item and is disabled.
        if(useAs.equals(getResources().getString(R.string.startTime)))
        {
            newItems = emptyStringArray;
            callupTimeValues = emptyStringArray;
            newValue = "";
            spinnerIsEnabled = false;
        }
        else if(startInterval.equals("15"))
        {
            newItems = getResources().getStringArray(R.array.prefs_callup_time_at_15_sec_start_interval_items);
            callupTimeValues = getResources().getStringArray(R.array.prefs_callup_time_at_15_sec_start_interval_values);
            newValue = callupTimeAt15SecStartInterval;
            spinnerIsEnabled = true;
        }
        else if(startInterval.equals("30"))
        {
            newItems = getResources().getStringArray(R.array.prefs_callup_time_at_30_sec_start_interval_items);
            callupTimeValues = getResources().getStringArray(R.array.prefs_callup_time_at_30_sec_start_interval_values);
            newValue = callupTimeAt30SecStartInterval;
            spinnerIsEnabled = true;
        }
        else if(startInterval.equals("45"))
        {
            newItems = getResources().getStringArray(R.array.prefs_callup_time_at_45_sec_start_interval_items);
            callupTimeValues = getResources().getStringArray(R.array.prefs_callup_time_at_45_sec_start_interval_values);
            newValue = callupTimeAt45SecStartInterval;
            spinnerIsEnabled = true;
        }
        else if(startInterval.equals("60"))
        {
            newItems = getResources().getStringArray(R.array.prefs_callup_time_at_1_min_start_interval_items);
            callupTimeValues = getResources().getStringArray(R.array.prefs_callup_time_at_1_min_start_interval_values);
            newValue = callupTimeAt1MinStartInterval;
            spinnerIsEnabled = true;
        }
        else if(startInterval.equals("90"))
        {
            newItems = getResources().getStringArray(R.array.prefs_callup_time_at_1_min_30_sec_start_interval_items);
            callupTimeValues = getResources().getStringArray(R.array.prefs_callup_time_at_1_min_30_sec_start_interval_values);
            newValue = callupTimeAt1Min30SecStartInterval;
            spinnerIsEnabled = true;
        }
        else if(startInterval.equals("120"))
        {
            newItems = getResources().getStringArray(R.array.prefs_callup_time_at_2_min_start_interval_items);
            callupTimeValues = getResources().getStringArray(R.array.prefs_callup_time_at_2_min_start_interval_values);
            newValue = callupTimeAt2MinStartInterval;
            spinnerIsEnabled = true;
        }
        else
        {
            // Any interval not listed above gets the same empty, disabled list as start-time mode.
            newItems = emptyStringArray;
            callupTimeValues = emptyStringArray;
            newValue = "";
            spinnerIsEnabled = false;
        }
        
        // The adapter's list is refilled in place so the spinner keeps the same adapter object.
        callupTimeAdapter.clear();
        for(String item : newItems)
            callupTimeAdapter.add(item);
        callupTimeAdapter.notifyDataSetChanged();
        
        Spinner spinner = (Spinner)findViewById(R.id.callup_spinner);
        // Matches against callupTimeValues, which was just replaced to line up with the new items.
        // If the remembered value is missing, the selection is left as the spinner has it.
        for(int i = 0; i < callupTimeValues.length; i++)
            if(callupTimeValues[i].equals(newValue))
            {
                spinner.setSelection(i);
                break;
            }
        // Re-enables the spinner when moving back from start-time mode to a supported interval.
        spinner.setEnabled(spinnerIsEnabled);
    }

    private void installSpinnerPreWarning()
    {
        // Built the same way as the callup spinner; updatePreWarningSpinner fills it.
        List<String> spinnerArray =  new ArrayList<String>();
        preWarningAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_list, spinnerArray);
        preWarningAdapter.setDropDownViewResource(R.layout.spinner_layout);
        Spinner spinner = (Spinner)findViewById(R.id.preWarning_spinner);
        spinner.setAdapter(preWarningAdapter);
        
        updatePreWarningSpinner();
        spinner.setOnItemSelectedListener(this);
    }
    
    /**
     * Works like updateCallupTimeSpinner, but it does not look at useAs and never disables the
     * spinner; an unsupported interval only empties it.
     */
    private void updatePreWarningSpinner()
    {
        String[] newItems;
        String newValue;
        
        if(startInterval.equals("15"))
        {
            newItems = getResources().getStringArray(R.array.prefs_preWarning_at_15_sec_start_interval_items);
            preWarningValues = getResources().getStringArray(R.array.prefs_preWarning_at_15_sec_start_interval_values);
            newValue = preWarningAt15SecStartInterval;
        }
        else if(startInterval.equals("30"))
        {
            newItems = getResources().getStringArray(R.array.prefs_preWarning_at_30_sec_start_interval_items);
            preWarningValues = getResources().getStringArray(R.array.prefs_preWarning_at_30_sec_start_interval_values);
            newValue = preWarningAt30SecStartInterval;
        }
        else if(startInterval.equals("45"))
        {
            newItems = getResources().getStringArray(R.array.prefs_preWarning_at_45_sec_start_interval_items);
            preWarningValues = getResources().getStringArray(R.array.prefs_preWarning_at_45_sec_start_interval_values);
            newValue = preWarningAt45SecStartInterval;
        }
        else if(startInterval.equals("60"))
        {
            newItems = getResources().getStringArray(R.array.prefs_preWarning_at_1_min_start_interval_items);
            preWarningValues = getResources().getStringArray(R.array.prefs_preWarning_at_1_min_start_interval_values);
            newValue = preWarningAt1MinStartInterval;
        }
        else if(startInterval.equals("90"))
        {
            newItems = getResources().getStringArray(R.array.prefs_preWarning_at_1_min_30_sec_start_interval_items);
            preWarningValues = getResources().getStringArray(R.array.prefs_preWarning_at_1_min_30_sec_start_interval_values);
            newValue = preWarningAt1Min30SecStartInterval;
        }
        else if(startInterval.equals("120"))
        {
            newItems = getResources().getStringArray(R.array.prefs_preWarning_at_2_min_start_interval_items);
            preWarningValues = getResources().getStringArray(R.array.prefs_preWarning_at_2_min_start_interval_values);
            newValue = preWarningAt2MinStartInterval;
        }
        else
        {
            newItems = emptyStringArray;
            preWarningValues = emptyStringArray;
            newValue = "";
        }
        
        preWarningAdapter.clear();
        for(String item : newItems)
            preWarningAdapter.add(item);
        preWarningAdapter.notifyDataSetChanged();
        
        Spinner spinner = (Spinner)findViewById(R.id.preWarning_spinner);
        // Restores the remembered pre-warning for the current interval by value. preWarningValues
        // must line up with the items just added.
        for(int i = 0; i < preWarningValues.length; i++)
            if(preWarningValues[i].equals(newValue))
            {
                spinner.setSelection(i);
                break;
            }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id)
    {
        // One handler serves every spinner, so each case looks up its chosen value by position in
        // that spinner's own values array.
        switch(parent.getId())
        {
            case R.id.use_as_spinner:
            {
                String[] values = getResources().getStringArray(R.array.prefs_use_as_values);
                // Changing the mode only affects the callup list, which is disabled in start-time
                // mode.
                useAs = values[pos];
                prefs.setUseAs(useAs);
                updateCallupTimeSpinner();
                break;
            }
            
            case R.id.start_interval_spinner:
            {
                String[] values = getResources().getStringArray(R.array.prefs_start_interval_values);
                // A new interval changes which choices are valid for both dependent spinners, so
                // both are rebuilt and their remembered values restored.
                startInterval = values[pos];
                prefs.setStartInterval(startInterval);
                updateCallupTimeSpinner();
                updatePreWarningSpinner();
                break;
            }
            
            case R.id.callup_spinner:
                
                // The call-up time is only stored in call-up mode. In start-time mode the spinner
                // holds the single empty item, whose value is never written.
                if(useAs.equals(getResources().getString(R.string.callupTime)))
                {
                    // Writes the current call-up time and also the slot for the current interval,
                    // so switching intervals and back restores this choice.
                    String callupTime = callupTimeValues[pos];
                    prefs.setCallupTime(callupTime);
                    
                    if(startInterval.equals("15"))
                    {
                        callupTimeAt15SecStartInterval = callupTime;
                        prefs.setCallupTimeAt15SecStartInterval(callupTime);
                    }
                    else if(startInterval.equals("30"))
                    {
                        callupTimeAt30SecStartInterval = callupTime;
                        prefs.setCallupTimeAt30SecStartInterval(callupTime);
                    }
                    else if(startInterval.equals("45"))
                    {
                        callupTimeAt45SecStartInterval = callupTime;
                        prefs.setCallupTimeAt45SecStartInterval(callupTime);
                    }
                    else if(startInterval.equals("60"))
                    {
                        callupTimeAt1MinStartInterval = callupTime;
                        prefs.setCallupTimeAt1MinStartInterval(callupTime);
                    }
                    else if(startInterval.equals("90"))
                    {
                        callupTimeAt1Min30SecStartInterval = callupTime;
                        prefs.setCallupTimeAt1Min30SecStartInterval(callupTime);
                    }
                    else if(startInterval.equals("120"))
                    {
                        callupTimeAt2MinStartInterval = callupTime;
                        prefs.setCallupTimeAt2MinStartInterval(callupTime);
                    }
                }
                
                break;
            
            case R.id.preWarning_spinner:
            {
                // Unlike the call-up time, the pre-warning is stored in every mode. With an
                // unsupported interval, the single empty value is written as the current
                // pre-warning.
                String preWarning = preWarningValues[pos];
                prefs.setPreWarning(preWarning);
                
                if(startInterval.equals("15"))
                {
                    preWarningAt15SecStartInterval = preWarning;
                    prefs.setPreWarningAt15SecStartInterval(preWarning);
                }
                else if(startInterval.equals("30"))
                {
                    preWarningAt30SecStartInterval = preWarning;
                    prefs.setPreWarningAt30SecStartInterval(preWarning);
                }
                else if(startInterval.equals("45"))
                {
                    preWarningAt45SecStartInterval = preWarning;
                    prefs.setPreWarningAt45SecStartInterval(preWarning);
                }
                else if(startInterval.equals("60"))
                {
                    preWarningAt1MinStartInterval = preWarning;
                    prefs.setPreWarningAt1MinStartInterval(preWarning);
                }
                else if(startInterval.equals("90"))
                {
                    preWarningAt1Min30SecStartInterval = preWarning;
                    prefs.setPreWarningAt1Min30SecStartInterval(preWarning);
                }
                else if(startInterval.equals("120"))
                {
                    preWarningAt2MinStartInterval = preWarning;
                    prefs.setPreWarningAt2MinStartInterval(preWarning);
                }
                
                break;
            }
            
            case R.id.get_ready_beeps_spinner:
            {
                String[] values = getResources().getStringArray(R.array.prefs_noGetReadyBeeps_values);
                prefs.setNoGetReadyBeeps(values[pos]);
                break;
            }
            
            case R.id.sound_spinner:
            {
                String[] values = getResources().getStringArray(R.array.prefs_sound_values);
                prefs.setSound(values[pos]);
                break;
            }
        }
    }

    /**
     * Nothing to do here, because the stored value only changes when an item is actually selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
    
    /**
     * Opens a ColorPicker seeded with the current text colour; cancelling leaves both the field
     * and storage unchanged.
     */
    public void onTextColorButtonClicked(View ignored)
    {
        new ColorPicker(this, textColor, new ColorPicker.OnColorPickerListener()
        {
            @Override
            public void onOk(ColorPicker dialog, int color)
            {
                textColor = color;
                // Masks off alpha and pads to six lowercase hex digits. 0xff0000ff is stored as
                // "0000ff", which onCreate reads back as opaque blue.
                String colorHex = String.format("%06x", 0xffffff & textColor);
                prefs.setTextColor(colorHex);
                updateButtonColors();
            }
             
            @Override
            public void onCancel(ColorPicker dialog)
            {
            }
        });
    }
    
    /**
     * Same flow as onTextColorButtonClicked, applied to the background colour.
     */
    public void onBackgroundColorButtonClicked(View ignored)
    {
        new ColorPicker(this, backgroundColor, new ColorPicker.OnColorPickerListener()
        {
            @Override
            public void onOk(ColorPicker dialog, int color)
            {
                backgroundColor = color;
                // Stores the colour in the same alpha-free six-digit form, so 0xff1a2b3c is stored
                // as "1a2b3c".
                String colorHex = String.format("%06x", 0xffffff & backgroundColor);
                prefs.setBackgroundColor(colorHex);
                updateButtonColors();
            }
             
            @Override
            public void onCancel(ColorPicker dialog)
            {
            }
        });
    }

    /**
     * Called when the user taps the preview or the get-image button, and starts the gallery pick.
     */
    public void onBackgroundImagePreviewClicked(View view)
    {
        Button button = (Button)findViewById(R.id.background_color_button);
        // The colour button's height sets the preview's pixel size so both line up. It is 0 before
        // layout, and then the earlier size is kept.
        int size = button.getHeight();
        if (size != 0)
            backgroundImagePreviewSize = size;
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, RESULT_BACKGROUND_IMAGE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result with no data.
        if (requestCode == RESULT_BACKGROUND_IMAGE && resultCode == Activity.RESULT_OK && data != null)
        {
            Uri selectedGalleryImage = data.getData();
            // The image's file path is read from the media store's DATA column, because the
            // preview and storage both work with a file path rather than a content Uri.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
    
            // A query with no cursor, no row or no path keeps the current image.
            Cursor cursor = getContentResolver().query(selectedGalleryImage, filePathColumn, null, null, null);
            if (cursor == null) return;
            String path = null;
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // If the cursor has no row, path stays null and the current image is kept.
                path = cursor.getString(columnIndex);
            }
            cursor.close();
            
            if (path == null) return;
            // Only the field changes here; the new path reaches storage in onPause.
            backgroundImagePath = path;
            displayBackgroundImagePreview(backgroundImagePath);
        }
    }

    /**
     * Decides between three states: a real file, the built-in initial image, and no image. The
     * last shows the get-image button instead of the preview.
     */
    private void displayBackgroundImagePreview(String path)
    {
        if (fileExists(path))
        {
            // Decoding runs in an AsyncTask, which is given the preview size as both of its size
            // arguments.
            DecodeAndDownsampleImage_AsyncTask task = new DecodeAndDownsampleImage_AsyncTask(ivBackgroundImagePreview, path);
            task.execute(backgroundImagePreviewSize, backgroundImagePreviewSize);
            updateVisibilityOfBackgroundImageViews(true);
        }
        else if (path.equals(PreferenceStorage.PREFS_INITIAL_BACKGROUND_IMAGE))
        {
            // The initial marker has no file behind it. It shows the bundled generic_background
            // drawable, bounded to the preview size and centre-cropped.
            ivBackgroundImagePreview.setAdjustViewBounds(true);
            ivBackgroundImagePreview.setMaxWidth(backgroundImagePreviewSize);
            ivBackgroundImagePreview.setMaxHeight(backgroundImagePreviewSize);
            ivBackgroundImagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivBackgroundImagePreview.setImageDrawable(getResources().getDrawable(R.drawable.generic_background));
            updateVisibilityOfBackgroundImageViews(true);
        }
        else
            updateVisibilityOfBackgroundImageViews(false);
    }
    
    /**
     * Exactly one of two states is visible: the get-image button alone, or the preview with its
     * scale-type and remove buttons.
     */
    private void updateVisibilityOfBackgroundImageViews(boolean imageExists)
    {
        if (imageExists)
        {
            ibGetBackgroundImage.setVisibility(View.GONE);
            ivBackgroundImagePreview.setVisibility(View.VISIBLE);
            ibBackgroundScaleType.setVisibility(View.VISIBLE);
            ibBackgroundImageRemove.setVisibility(View.VISIBLE);
        }
        else
        {
            ibGetBackgroundImage.setVisibility(View.VISIBLE);
            ivBackgroundImagePreview.setVisibility(View.GONE);
            // Resets the preview's drawable so an old image is not left in the hidden view.
            ivBackgroundImagePreview.setImageResource(R.drawable.background_image_get);
            ibBackgroundScaleType.setVisibility(View.GONE);
            ibBackgroundImageRemove.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi") public void onBackgroundImageScaleTypeClicked(View view)
    {
        // Cycles the index 0, 1, 2, 0 through the icon array. The index is stored in onPause.
        backgroundImageScaleTypeIndex++;
        if (backgroundImageScaleTypeIndex == backgroundImageScaleTypeIconResId.length)
            backgroundImageScaleTypeIndex = 0;
        
        ibBackgroundScaleType.setImageDrawable(getResources().getDrawable(backgroundImageScaleTypeIconResId[backgroundImageScaleTypeIndex]));
    }

    /**
     * Asks for confirmation before clearing the background image.
     */
    public void onRemoveBackgroundImageClicked(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.prefs_remove_background_image_confirmation))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // Clears the path to the empty string; the stored path changes in onPause.
                        // Nothing is deleted from disk.
                        backgroundImagePath = "";
                        updateVisibilityOfBackgroundImageViews(false);
                    }
                })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                        // nothing to do
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    public void onFullScreenCheckboxClicked(View ignored)
    {
        updateFullScreenHint();
    }
    
    /**
     * Shows the hint only when full screen is checked and the device has no permanent menu key.
     */
    private void updateFullScreenHint()
    {
        TextView tv = (TextView)findViewById(R.id.hint_enter_prefs_caption);
        if (!hasPermanentMenuKey && fullScreenCheckBox.isChecked())
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.GONE);
    }
    
    public void onInfoTextCheckboxClicked(View view)
    {
        // The clicked view is the info-text check box itself, so its new checked state drives the
        // visibility.
        CheckBox infoText = (CheckBox) view;
        updateInfoTextItems(infoText.isChecked());
    }
    
    private void updateInfoTextItems(boolean isChecked)
    {
        int visibility;
        if (isChecked)
            visibility = View.VISIBLE;
        else
            visibility = View.GONE;
        
        // Each id must exist in the layout, or findViewById returns null and setVisibility throws.
        for (int resId : infoTextItemsResId)
        {
            View v = findViewById(resId);
            v.setVisibility(visibility);
        }
    }
    
    /**
     * The hint is shown while airplane mode is off and hidden once it is on.
     */
    private void updateHintFlightMode()
    {
        TextView tv = (TextView)findViewById(R.id.hint_flight_mode_caption);
        if (isAirplaneModeOn())
            tv.setVisibility(View.GONE);
        else
            tv.setVisibility(View.VISIBLE);
    }
    
    @SuppressLint("InlinedApi")
    private boolean isAirplaneModeOn()
    {
        // Reads Settings.Global on Jelly Bean MR1 and newer, and Settings.System before that. A
        // missing setting defaults to 0, which counts as off.
        boolean airplaneModeIsOn = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0)
                airplaneModeIsOn = false;
        } else {
            if (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 0)
                airplaneModeIsOn = false;
        }
        return airplaneModeIsOn;
    }
    
    /**
     * Dispatch incoming menu events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The Up button in the action bar behaves like Back and restarts MainActivity.
                returnToRestartedMainActivity();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    @Override
    public void onBackPressed ()
    {
        // Back does not simply close this screen; it goes through the same restart of MainActivity
        // so the new settings are used.
        returnToRestartedMainActivity();
    }

    private void returnToRestartedMainActivity()
    {
        Intent parentActivityIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity in its task, so the user
        // returns to it rather than stacking a new copy.
        parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(parentActivityIntent);
        // Finishing this Activity still runs onPause, which saves and commits the remaining
        // settings.
        finish();
    }
    
    private static String parseAndFormat(String s)
    {
        double number;
        
        try
        {
            // A comma is accepted as the decimal separator, so "1,5" parses as 1.5.
            number = Double.parseDouble(s.replace(',', '.'));
            // Whole numbers are printed without a decimal part and fractions in Java's default
            // form, both in Locale.US. For example "2.0" gives "2", "2,5" gives "2.5" and "1e3"
            // gives "1000".
            return number == (long)number ? String.format(Locale.US, "%d", (long)number) : String.format(Locale.US, "%s", number);
            
        } catch (NumberFormatException exception)
        {
            // Covers empty text too, so a blank offset field is stored as "0".
            return "0"; // return "0" instead when the input contains invalid characters
        }
    }
    
    private static boolean fileExists(String path)
    {
        // Tests only whether something exists at the path, not whether it is a readable image.
        File file = new File(path);
        return file.exists();
    }
}
