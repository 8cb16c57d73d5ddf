/*
 * Runs as the configuration screen for a note widget, launched with the widget id in its intent
 * extras. On start it moves any note stored in SharedPreferences under that id into the database,
 * then fills the title and body fields from the database. Each colour button shares one listener:
 * it saves the note with the button's view id as its colour, redraws the widget, and then either
 * returns the id with RESULT_OK or, if the calendar box is ticked, first offers a date/time dialog
 * that opens a prefilled calendar event editor. The camera key starts speech recognition, and the
 * recognised text fills whichever edit field has focus.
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
import android.util.Log;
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

/**
 * The configuration screen for the {@link NoteWidgetProvider NoteWidgetProvider} AppWidget.
 */
public class NoteWidgetConfigure extends Activity {

    /**
     * Keys in this preferences file are a prefix plus the widget id, so widget 42's title is
     * stored under "title_42".
     */
    private static final String PREFS_NAME 			= "com.ap.WidgetTest.NoteWidgetProvider";
    private static final String PREF_COLOR_KEY 		= "color_";
    private static final String PREF_TITLE_KEY 		= "title_";
    private static final String PREF_BODY_KEY 		= "body_";
    
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RESULT_SPEECH     = 123456;
    
    private int mAppWidgetId 				= AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * SimpleDateFormat is not thread-safe, so calculateMilliseconds locks this shared instance
     * while parsing.
     */
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmm");
	
    /**
     * Both event strings are built in the same twelve-digit "yyyyMMddHHmm" form that
     * DATE_TIME_FORMAT parses.
     */
    String 	myEventStart	= "";
    String 	myEventEnd 		= "";
    
    private Display 	mDisplay;
    private EditText	titleEdit;
    private EditText	bodyEdit;
    private CheckBox	addCalendar;


    View.OnClickListener choosePostit = new View.OnClickListener() {
        public void onClick(final View v) {
            final Context context = NoteWidgetConfigure.this;
            
  
			Log.d("DEBUG","Trying to create a widget with " + mAppWidgetId + " in 1x1 note");
			
			
			MyNote note = new MyNote();
			
			// save everything
			note.setTitle(titleEdit.getText().toString());			
			note.setId(mAppWidgetId);
			note.setNote(bodyEdit.getText().toString());
			// The stored colour is the clicked button's view resource id, so it is only meaningful
			// while the R.id values stay the same; the same id goes to updateAppWidget below.
			note.setColor(v.getId());
			
			// The note is written to the database before the widget is redrawn.
			NoteWidgetConfigure.saveNote(context,note);

			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			NoteWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId,v.getId());
			View dialogView;
			
			// select the layout for the calendar alert dialog
			
			if(mDisplay.getRotation() == Surface.ROTATION_0)
		    {
				// Only ROTATION_0 uses the portrait dialog layout; every other rotation uses the
				// landscape one.
				dialogView = getLayoutInflater().inflate(R.layout.addmeeting, null);
		    }
		    else
		    {
		    	dialogView = getLayoutInflater().inflate(R.layout.addmeeting_land, null);
		    }
			 
		    final DatePicker datePick 	= (DatePicker)dialogView.findViewById(R.id.DatePicker01);	
		    final TimePicker timePick 	= (TimePicker)dialogView.findViewById(R.id.TimePicker01);
		    // With the 24-hour view, getCurrentHour gives 0 to 23, which matches the HH field of
		    // the date format.
		    timePick.setIs24HourView(true);
		   
		    // offer to add a calendar event if requested
		    if(addCalendar.isChecked())
		    {
							           		
		    	// When this dialog is cancelled the activity stays open with RESULT_CANCELED still
		    	// set, so another colour can be picked, although the note has already been saved.
		    	final AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(NoteWidgetConfigure.this);
		    
		    	mAlertBuilder.setMessage("Add Calendar Event")
		           .setCancelable(true)
		           .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		           {
		                    
		                    public void onClick(DialogInterface dialog, int which) 
		                    {

		                    		// DatePicker months are zero-based, so one is added to get 1
		                    		// to 12 for the MM field.
		                    		String month 		= String.valueOf(datePick.getMonth()+1);
		                            String day 			= String.valueOf(datePick.getDayOfMonth());
		                            String year 		= String.valueOf(datePick.getYear());
		                            String hour 		= String.valueOf(timePick.getCurrentHour());
		                            String minuteStart 	= String.valueOf(timePick.getCurrentMinute());
		                            
		                            // Each part is padded to two digits so that the concatenated
		                            // string keeps fixed positions; for example 9:05 becomes "09"
		                            // and "05".
		                            if(hour.length()<2)
		                            {
		                            	hour = "0"+hour;
		                            }
		                            
		                            if(minuteStart.length()<2)
		                            {
		                            	minuteStart = "0"+minuteStart;
		                            }
		                            
		                            if(month.length()<2)
		                            {
		                            	month = "0"+month;
		                            }
		                            if(day.length()<2)
		                            {
		                            	day = "0"+day;
		                            }
		                            
		                            myEventStart = year+month+day+hour+minuteStart;
		                          
		                          	// The event ends fifteen minutes after it starts: at 10:50
		                          	// minuteEnd is 65, so the minutes become "5", later padded to
		                          	// "05", and the hour becomes "11".
		                          	int minuteEnd = timePick.getCurrentMinute()+15;
		                          	String mintEnd;
		                          	if(minuteEnd>=60)
		                          	{
		                          		mintEnd = String.valueOf(minuteEnd-60);
		                          		// The hour is read again from the picker without padding,
		                          		// so it has to be padded a second time below.
		                          		hour = String.valueOf(timePick.getCurrentHour()+1);
		                          	}
		                          	else
		                          	{
		                          		mintEnd = String.valueOf(minuteEnd);
		                          	}
		                         
		                          	if(hour.length()<2)
		                            {
		                            	hour = "0"+hour;
		                            }
		                            
		                          	if(mintEnd.length()<2)
		                            {
		                            	mintEnd = "0"+mintEnd;
		                            }
		                            
		                            if(month.length()<2)
		                            {
		                            	month = "0"+month;
		                            }
		                            if(day.length()<2)
		                            {
		                            	day = "0"+day;
		                            }
		                          	
		                          	myEventEnd = year+month+day+hour+mintEnd;
		                            
		                            // ACTION_EDIT with the calendar event MIME type opens the
		                            // calendar app's event editor, which reads beginTime and
		                            // endTime as epoch milliseconds.
		                            Intent myIntent = new Intent(Intent.ACTION_EDIT);		                    
		                          
		                            myIntent.setType("vnd.android.cursor.item/event");
		                            myIntent.putExtra("beginTime", calculateMilliseconds(myEventStart));
		                            myIntent.putExtra("endTime", calculateMilliseconds(myEventEnd));
		                            myIntent.putExtra("title",titleEdit.getText().toString());
		                            myIntent.putExtra("description", bodyEdit.getText().toString());

		                            // The result is set and the activity finished right after the
		                            // editor is launched, so the widget is placed while the
		                            // calendar editor stays in front.
		                            startActivity(myIntent);	                        
			                		
						            // Make sure we pass back the original appWidgetId
						            Intent resultValue = new Intent();
						            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
						            setResult(RESULT_OK, resultValue);
						            
						            finish();
		                    }
		                })
		           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                            dialog.cancel();
		                    }
		                });
		           
		    	final AlertDialog mAlert = mAlertBuilder.create();
    		    // The title feature has to be requested before show(), because window features
    		    // cannot be changed once the dialog's content is created.
    		    mAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		    // The inflated view holds the date and time pickers that the OK handler reads.
    		    mAlert.setView(dialogView);
    		    mAlert.show();
			}
		    else
		    {
		    
		    	// Make sure we pass back the original appWidgetId
		    	Intent resultValue = new Intent();
		    	// Without the calendar option, the widget id is returned right away and the screen
		    	// closes.
		    	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		    	setResult(RESULT_OK, resultValue);

		
		    	finish();
			    
		    }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);
       
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Set the view layout resource to use.        
        mDisplay = getWindowManager().getDefaultDisplay(); 
        
        if(mDisplay.getRotation() == Surface.ROTATION_0)
        {
        	setContentView(R.layout.main);
        }
        else
        {
        	setContentView(R.layout.main_land);
        }
      
        // All eight colour buttons get the same listener, which tells them apart only by the
        // clicked view's id.
        Button yellowButton = (Button) findViewById(R.id.yellow);
        Button redButton = (Button) findViewById(R.id.red);
        Button greenButton = (Button) findViewById(R.id.green);
        Button blueButton = (Button) findViewById(R.id.blue);
        Button orangeButton = (Button) findViewById(R.id.orange);
        Button pinkButton = (Button) findViewById(R.id.pink);
        Button greyButton = (Button) findViewById(R.id.grey);
        Button aquaButton = (Button) findViewById(R.id.aqua);
        titleEdit = (EditText) findViewById(R.id.title);
        bodyEdit = (EditText) findViewById(R.id.body);
        addCalendar = (CheckBox) findViewById(R.id.CheckBox01);
        
        yellowButton.setOnClickListener(choosePostit);
        redButton.setOnClickListener(choosePostit);
        greenButton.setOnClickListener(choosePostit);
        blueButton.setOnClickListener(choosePostit);
        orangeButton.setOnClickListener(choosePostit);
        pinkButton.setOnClickListener(choosePostit);
        greyButton.setOnClickListener(choosePostit);
        aquaButton.setOnClickListener(choosePostit);
       


        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Extras can be null when the activity is started without any, in which case the id stays
        // INVALID_APPWIDGET_ID.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) 
        {
            finish();
        } 
        // check if we need to fill in our stored preferences from an older/legacy version
        checkLegacy(NoteWidgetConfigure.this,mAppWidgetId);
        // get anything saved previously
        NotesDataSource datasource = new NotesDataSource(NoteWidgetConfigure.this);
        // The data source is opened just for this lookup and closed once both fields are filled.
        datasource.open();
        MyNote note = datasource.getNote(mAppWidgetId);
        // Set the values
        titleEdit.setText(note.getTitle());
        bodyEdit.setText(note.getNote());
        datasource.close();
    }
    
    /*
     * for older versions check existing preferences for anything stored there
     * and migrate it all to the database. then delete the old stored preferences
     */
    static void checkLegacy(Context context, int appWidgetId)
    {
    	// The old preferences are read into a note object; missing entries give an empty title and
    	// body and a colour of 0.
    	MyNote	note = new MyNote();
    	note.setId(appWidgetId);
    	note.setNote(loadBodyPref(context,appWidgetId));
    	note.setTitle(loadTitlePref(context,appWidgetId));
    	note.setColor(loadColorPref(context,appWidgetId));
    	// only bother if we found something old to migrate
    	if(note.getColor()>0)
    	{
    		// Old entries are deleted only when saveNote returns a positive code, so a failed
    		// insert keeps them for the next attempt.
    		int result = saveNote(context,note);
    		// remove the old versions
    		if(result>0)
    		{
    			deleteBodyPref(context,appWidgetId);
    			deleteTitlePref(context,appWidgetId);
    			deleteColorPref(context,appWidgetId);
    		}
    	}
    }

    // Read the title from the SharedPreferences object for this widget.
    // If there is no preference saved, return an empty string
    static String loadTitlePref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A null default shows that the key is absent, and this method then returns an empty
        // string.
        String title = prefs.getString(PREF_TITLE_KEY + appWidgetId, null);
        if (title != null) {
            return title;
        } else {
            return "";
        }
    }
    // Read the body from the SharedPreferences object for this widget.
    // If there is no preference saved, return an empty string
    static String loadBodyPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String body = prefs.getString(PREF_BODY_KEY + appWidgetId, null);
        if (body != null) {
            return body;
        } else {
            return "";
        }
    }

    // Read the color from the SharedPreferences object for this widget.
    // If there is no preference saved, return 0
    static int loadColorPref(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A colour of 0 marks a missing entry, and checkLegacy relies on that to skip the
        // migration.
        int color = prefs.getInt(PREF_COLOR_KEY + appWidgetId, 0);
        if (color != 0) {
            return color;
        } else {
            return 0;
        }
    }

    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_TITLE_KEY + appWidgetId);
        // commit() writes the change to disk synchronously before returning.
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
    /*
     * save a note to the database
     */
    public static int saveNote(Context context,MyNote note)
    {
    	int rCode;
    	
    	NotesDataSource datasource = new NotesDataSource(context);
		datasource.open();
		
		// The code from createNote is passed back unchanged; checkLegacy treats any positive value
		// as success.
		rCode = datasource.createNote(note);
		
		datasource.close();
		return rCode;
    }

	// convert a string of the format "yyyyMMddHHmm" into a time in milliseconds
    private long calculateMilliseconds(String when)
    {
    	 Date datStart = null;              
    	 // Any caller shares the one static formatter, so parsing holds its lock.
    	 synchronized(DATE_TIME_FORMAT)
         {
             try
             {
                 // The string is parsed in the device's default time zone, so "202…1030" means
                 // 10:30 local time.
                 datStart = DATE_TIME_FORMAT.parse(when);
             }
             catch (ParseException e)
             {
                     e.printStackTrace();
             }
         }
         return datStart.getTime();	
    }
    
    // handle back key to clear the fields
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) 
  	{
  		switch(keyCode)
  		{
  			case KeyEvent.KEYCODE_BACK:
  			{
  				// Back clears both fields and then falls through to the default handling below,
  				// which leaves the result at RESULT_CANCELED.
  				titleEdit.setText("");
  				bodyEdit.setText("");
  				break;
  			}
  		    // handle speech key
  		    case KeyEvent.KEYCODE_CAMERA:
  		    {
  		    	
  		        // Only the first press starts recognition, so holding the key down does not open
  		        // several recognizers.
  		        if (event.getRepeatCount() == 0) 
  		        {
  		            PackageManager pm = getPackageManager();
  		 
  		            // The check for a speech recognizer avoids the ActivityNotFoundException that
  		            // starting an unhandled intent would throw.
  		            List<ResolveInfo> activities = pm.queryIntentActivities(
  		                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
  		 
  		            if (activities.size() == 0) 
  		            {
  		                Toast myToast = Toast.makeText(NoteWidgetConfigure.this, "Speech Recognizer not present", Toast.LENGTH_SHORT);
  		                myToast.show();
  		                break;
  		            }
  		 
  		            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
  		            intent.putExtra(
  		                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
  		                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
  		 
  		            // The recognised text comes back in onActivityResult under RESULT_SPEECH.
  		            startActivityForResult(intent, RESULT_SPEECH);
  		           
  		        }
  		        break;
			 }
  		}
  		
  	    // Every key, including those handled above, is still passed on to the default handler.
  	    return super.onKeyDown(keyCode, event);
  	}

  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  	{
  	    switch (requestCode) 
  	    {
  	    	case RESULT_SPEECH: 
  	    	{
  	    		// Any result other than a cancel is treated as success.
  	    		if (resultCode != RESULT_CANCELED) 
  	    		{

  	    			String output = "";
  	    			ArrayList<String> results = data.getExtras()
  	    					.getStringArrayList(
  	    							RecognizerIntent.EXTRA_RESULTS);
  	    			// Each candidate match is added after a space, so ["buy milk", "by milk"]
  	    			// gives " buy milk by milk".
  	    			for(String match: results)
  	    			{
  	    				output += " " + match;
  	    			}
  	    			
  		
  	    			// work out where to put it
  	    			if(bodyEdit.hasFocus())
  	    			{
  	    				// The focused field's text is replaced, not appended to; if neither field
  	    				// has focus the text is dropped.
  	    				bodyEdit.setText(output);
  	    			}
  	    			else
  	    				if(titleEdit.hasFocus())
  	    				{
  	    					titleEdit.setText(output);
  	    				}

  	    		}
  	    		break;
  	    	}
  	    }
  	}
  	   
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
  	{
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the id written in onSaveInstanceState; getInt gives 0 if the key is absent.
        mAppWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        // Saving the widget id keeps it across recreation, such as a rotation, which also selects
        // the other layout in onCreate.
        outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        super.onSaveInstanceState(outState);
    }
}
