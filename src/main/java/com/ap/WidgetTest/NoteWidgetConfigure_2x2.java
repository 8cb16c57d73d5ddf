/*
 * Configuration screen for the 2x2 note widget. It reads the widget id from the launching intent,
 * moves any note still kept in shared preferences into the database through checkLegacy, and fills
 * the title and body fields from the stored note. Tapping one of the eight color buttons saves the
 * note with that button's view id as its color and redraws the widget through
 * NoteWidgetProvider_2x2.updateAppWidget. It then either finishes with RESULT_OK or, when the
 * calendar box is checked, first shows a date and time dialog that opens a calendar event editor.
 * The camera key starts speech recognition, whose text goes into the focused field, and the widget
 * id is carried across recreation in the saved instance state.
 */
package com.ap.WidgetTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteWidgetConfigure_2x2 extends Activity {
	
    /**
     * Preference file and key prefixes of the older per-widget storage; each key is a prefix
     * followed by the widget id, so widget 7's title is stored under "title_7".
     */
    private static final String PREFS_NAME = "com.ap.WidgetTest.NoteWidgetProvider";
    private static final String PREF_COLOR_KEY = "color_";
    private static final String PREF_TITLE_KEY = "title_";
    private static final String PREF_BODY_KEY = "body_";
    /**
     * Request code given to startActivityForResult for speech recognition and matched again in
     * onActivityResult.
     */
    private static final int RESULT_SPEECH = 123456;
    /**
     * Starts as the invalid id so that a launch without the widget id extra can be detected in
     * onCreate.
     */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private EditText titleEdit;
    private EditText bodyEdit;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Canceled is set first so that leaving before a color is chosen tells the host the widget
        // was not configured.
        setResult(RESULT_CANCELED);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Kept in a field because choosePostit checks the rotation again to pick the portrait or
        // landscape dialog layout.
        mDisplay = getWindowManager().getDefaultDisplay();
        
        // Only the natural rotation uses the portrait layout; any other rotation loads main_land.
        if (mDisplay.getRotation() == Surface.ROTATION_0) {
        	setContentView(R.layout.main);
        }
        else {
        	setContentView(R.layout.main_land);
        }
        
        final Button yellowButton = (Button) findViewById(R.id.yellow);
        final Button redButton = (Button) findViewById(R.id.red);
        final Button greenButton = (Button) findViewById(R.id.green);
        final Button blueButton = (Button) findViewById(R.id.blue);
        final Button orangeButton = (Button) findViewById(R.id.orange);
        final Button pinkButton = (Button) findViewById(R.id.pink);
        final Button greyButton = (Button) findViewById(R.id.grey);
        final Button aquaButton = (Button) findViewById(R.id.aqua);
        titleEdit = (EditText) findViewById(R.id.title);
        bodyEdit = (EditText) findViewById(R.id.body);
        addCalendar = (CheckBox) findViewById(R.id.CheckBox01);
        // All color buttons share one listener, which tells them apart by view id.
        yellowButton.setOnClickListener(choosePostit);
        redButton.setOnClickListener(choosePostit);
        greenButton.setOnClickListener(choosePostit);
        blueButton.setOnClickListener(choosePostit);
        orangeButton.setOnClickListener(choosePostit);
        greyButton.setOnClickListener(choosePostit);
        aquaButton.setOnClickListener(choosePostit);
        pinkButton.setOnClickListener(choosePostit);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
        // Migration runs before the database read so that a note still held in preferences shows
        // up in the fields.
        checkLegacy(this, mAppWidgetId);
        
        NotesDataSource datasource = new NotesDataSource(this);
        datasource.open();
        // When no row exists for this id, getNote returns a newly constructed MyNote rather than
        // null.
        MyNote myNote = datasource.getNote(mAppWidgetId);
        titleEdit.setText(myNote.getTitle());
        bodyEdit.setText(myNote.getNote());
        datasource.close();
    }
    
    /**
     * Copies a note stored under the preference keys into the database. A color of 0, which
     * loadColorPref returns when the key is missing, means there is nothing to copy. The
     * preference entries are removed only when saveNote returns a positive value, so a failed
     * insert leaves them in place for the next call.
     */
    static void checkLegacy(Context context, int appWidgetId) {
    	MyNote myNote = new MyNote();
    	myNote.setId(appWidgetId);
    	myNote.setNote(loadBodyPref(context, appWidgetId));
    	myNote.setTitle(loadTitlePref(context, appWidgetId));
    	myNote.setColor(loadColorPref(context, appWidgetId));
    	
    	if (myNote.getColor() > 0) {
    		int result = saveNote(context, myNote);
    		//Verify that a note was saved
    		if (result > 0) {
    			deleteBodyPref(context, appWidgetId);
    			deleteTitlePref(context, appWidgetId);
    			deleteColorPref(context, appWidgetId);
    		}
    	}
    }
    
    /**
     * Returns the stored title for the widget, or an empty string when none is stored, so callers
     * never receive null.
     */
    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String title = prefs.getString(PREF_TITLE_KEY + appWidgetId, null);
        if (title != null) {
            return title;
        } else {
            return "";
        }
    }
    
    /**
     * Same lookup as loadTitlePref under the body prefix, with the same empty-string fallback.
     */
    static String loadBodyPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String body = prefs.getString(PREF_BODY_KEY + appWidgetId, null);
        if (body != null) {
            return body;
        } else {
            return "";
        }
    }
    
    /**
     * Returns 0 when no color is stored, which checkLegacy treats as "no legacy note".
     */
    static int loadColorPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_COLOR_KEY + appWidgetId, 0);
    }
    
    /**
     * Each delete commits synchronously on its own editor, so the three removals in checkLegacy
     * are three separate writes.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_TITLE_KEY + appWidgetId);
        prefs.commit();
    }
    
    public static void deleteBodyPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_BODY_KEY + appWidgetId);
        prefs.commit();
	}
    
    public static void deleteColorPref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_COLOR_KEY + appWidgetId);
        prefs.commit();
	}
    
    /**
     * Opens a new data source for each call and closes it after createNote. createNote updates the
     * row for this widget id if one exists and inserts one otherwise, so the result is either the
     * count of updated rows or the new row id.
     */
    public static int saveNote(Context context, MyNote myNote) {
		NotesDataSource datasource = new NotesDataSource(context);
		datasource.open();
        int result = datasource.createNote(myNote);
        datasource.close();
        return result;
    }
    
    /**
     * Handles every color button. The clicked view's id becomes the stored color, and
     * NoteWidgetProvider_2x2.updateAppWidget maps that id to a colored layout.
     */
    View.OnClickListener choosePostit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		MyNote myNote = new MyNote();
    		myNote.setTitle(titleEdit.getText().toString());
    		myNote.setId(mAppWidgetId);
    		myNote.setNote(bodyEdit.getText().toString());
    		myNote.setColor(v.getId());
        	// The save must come before the widget update, because updateAppWidget reads the title
        	// and body back from the database.
        	saveNote(NoteWidgetConfigure_2x2.this, myNote); 		
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NoteWidgetConfigure_2x2.this);
            NoteWidgetProvider_2x2.updateAppWidget(NoteWidgetConfigure_2x2.this, appWidgetManager, mAppWidgetId, v.getId());
            // v is reused to hold the inflated date and time picker layout; the clicked button's
            // id has already been used above.
            if (mDisplay.getRotation() == Surface.ROTATION_0) {
                v = getLayoutInflater().inflate(R.layout.addmeeting, null);
             }
             else {
                 v = getLayoutInflater().inflate(R.layout.addmeeting_land, null);
             }
            final DatePicker datePick = (DatePicker) v.findViewById(R.id.DatePicker01);
        	final TimePicker timePick = (TimePicker) v.findViewById(R.id.TimePicker01);
        	timePick.setIs24HourView(true);
        	
        	// With the box unchecked the activity finishes at once. Otherwise finishing waits for
        	// the dialog's Ok, and Cancel only dismisses the dialog, leaving the screen open with
        	// the note already saved.
        	if (addCalendar.isChecked()) {
	        	AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(NoteWidgetConfigure_2x2.this);
	    	    mAlertBuilder.setMessage("Add Calendar Event")
	    	           .setCancelable(true)
	    	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    	               // Builds start and end strings in yyyyMMddHHmm form, padding each part
	    	               // to two digits; DatePicker months are zero-based, hence the +1.
	    	               public void onClick(DialogInterface dialog, int id) {
	    	            	   //Start adding calendar entry
	    	            	    String myMonth = String.valueOf(datePick.getMonth() + 1);
	    	            		String myDay = String.valueOf(datePick.getDayOfMonth());
	    	            		String myYear = String.valueOf(datePick.getYear());
	    	            		String myHour = String.valueOf(timePick.getCurrentHour());
	    	            		if (myHour.length() < 2) {
	    	            			myHour = "0" + myHour;
	    	            		}
	    	            		String myMinuteStart = String.valueOf(timePick.getCurrentMinute());
	    	            		if (myMinuteStart.length() <2) {
								myMinuteStart = "0" + myMinuteStart;
							}
	    	            		if (myMonth.length()<2) {
	    	            			myMonth = "0" + myMonth;
	    	            		}
	    	            		if (myDay.length()<2) {
	    	            			myDay = "0" + myDay;
	    	            		}
	    	            		// For example, 5 March 2013 at 9:07 gives "201303050907".
	    	            		myEventStart = myYear + myMonth + myDay + myHour + myMinuteStart;
	    	            		// The event lasts 15 minutes. When the minute reaches 60 or more
	    	            		// it wraps and the hour goes up by one, so 9:50 ends at 10:05.
	    	            		int myMinuteEnd = timePick.getCurrentMinute() + 15;
	    	            		String myMinuteS;
	    	            		if (myMinuteEnd >= 60) {
	    	            			myMinuteS = String.valueOf(myMinuteEnd - 60);
	    	            			myHour = String.valueOf(timePick.getCurrentHour() + 1);
	    	            		}
	    	            		else {
	    	            			myMinuteS = String.valueOf(myMinuteEnd);
	    	            		}
	    	            		if (myHour.length() < 2) {
	    	            			myHour = "0" + myHour;
	    	            		}
	    	            		if (myMinuteS.length() < 2) {
		    	            			myMinuteS = "0" + myMinuteS;
		    	            	}
	    	            		if (myMonth.length()<2) {
	    	            			myMonth = "0" + myMonth;
	    	            		}
	    	            		if (myDay.length()<2) {
	    	            			myDay = "0" + myDay;
	    	            		}	
	    	            		myEventEnd = myYear + myMonth + myDay + myHour + myMinuteS;
	    		            	// Opens the calendar event editor with begin and end as epoch
	    		            	// milliseconds plus the note's title and body, then reports
	    		            	// success with the widget id and closes this screen.
	    		            	Intent intent = new Intent(Intent.ACTION_EDIT);
	    		            	intent.setType("vnd.android.cursor.item/event");
	    		            	intent.putExtra("beginTime", calculateMilliseconds(myEventStart));
	    		            	intent.putExtra("endTime", calculateMilliseconds(myEventEnd));	    		            
	    		            	intent.putExtra("title", titleEdit.getText().toString());
	    		            	intent.putExtra("description", bodyEdit.getText().toString());
	    		            	startActivity(intent);
	    		            	Intent resultValue = new Intent();
	    		            	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    		                setResult(RESULT_OK, resultValue);
	    		                finish();
	    		            	//Stop adding calendar entry
	    		            	}
	    	           })
	    	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	                    dialog.cancel();
	    	               }
	    	           });
	    	    AlertDialog mAlert = mAlertBuilder.create();
	    	    mAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	    // The inflated layout becomes the dialog's view, so the datePick and timePick read
	    	    // by the Ok handler are the pickers the user sees.
	    	    mAlert.setView(v);
	    	    mAlert.show();
        	}
        	else {
            	// The result has to carry the widget id together with RESULT_OK for the host to
            	// keep the new widget.
            	Intent resultValue = new Intent();
            	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
        	}
        }
    };
    
    private Display mDisplay;
	private CheckBox addCalendar;
	/**
	 * Hold the last start and end strings built in the dialog's Ok handler before they are parsed.
	 */
	String myEventStart = "";
	String myEventEnd = "";
	/**
	 * One shared static formatter; parsing is synchronized on it because SimpleDateFormat
	 * instances are not thread-safe.
	 */
	private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");
	
	/**
	 * Parses a yyyyMMddHHmm string in the default time zone and returns epoch milliseconds;
	 * "201303050907" becomes 9:07 local time on 5 March 2013.
	 */
	private long calculateMilliseconds(String date) {
		// date: "201210310230"
		Date start = null;
		
		synchronized (DATE_TIME_FORMAT) {
			try {
				start = DATE_TIME_FORMAT.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return start.getTime();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera key starts free-form speech recognition only on the first key-down, not on
		// auto-repeats, and shows a toast instead when no activity handles the recognition intent.
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			if (event.getRepeatCount() == 0){
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() == 0) {
				Toast myToast = Toast.makeText(this, "Speech Recognizer not present", Toast.LENGTH_SHORT);
				myToast.show();
				break;
			}		
	    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	    	intent.putExtra(
	    			RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    	startActivityForResult(intent, RESULT_SPEECH);
			}
			break;
		// Back clears both fields and then still passes the key on to the default handling.
		case KeyEvent.KEYCODE_BACK:
			//Clear the body and title fields
			titleEdit.setText("");
			bodyEdit.setText("");
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the speech request is handled. Every candidate match is appended after a space, so
		// the matches "buy milk" and "by milk" give " buy milk by milk". The text goes into
		// whichever field has focus, and it is dropped when neither field has focus.
		switch (requestCode) {
		case RESULT_SPEECH: {
			if (resultCode != RESULT_CANCELED) {    	        
			String output = "";
		   	ArrayList<String> textmatches = data.getExtras().getStringArrayList(RecognizerIntent.EXTRA_RESULTS);
		   	for (String match:textmatches) {
		   		output=output + " " + match;
		   	}
	    	if (bodyEdit.hasFocus()) {
	            bodyEdit.setText(output); 
	    	}
	    	else if (titleEdit.hasFocus()) {
	            titleEdit.setText(output); 
	    	}
	    	}
		}
		break;		
		}
	}
    
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the id written in onSaveInstanceState; if the key were absent, getInt would
        // give 0.
        mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Saved so that a recreated activity still knows which widget it is configuring.
    	outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        super.onSaveInstanceState(outState);
    }

}
