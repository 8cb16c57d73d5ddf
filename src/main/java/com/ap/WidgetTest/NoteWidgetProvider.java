package com.ap.WidgetTest;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Provider for the standard-size note widget. Each widget's note is stored in the database under
 * its widget id.
 */
public class NoteWidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			// Called before getNote, so whatever it writes is reflected in the colour read below.
			NoteWidgetConfigure.checkLegacy(context, appWidgetId);	
			
			NotesDataSource datasource = new NotesDataSource(context);
			datasource.open();
			MyNote myNote = datasource.getNote(appWidgetId);
			// A colour matching none of the button ids leaves updateAppWidget on the plain note
			// layout.
			int myColor = myNote.getColor();
			datasource.close();
		    

			updateAppWidget(context, appWidgetManager, appWidgetId, myColor);
		}
	}
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	// When the user deletes the widget, delete the note associated with it.
        final int N = appWidgetIds.length;
        // Opens and closes a separate connection for every deleted id.
        for (int i=0; i<N; i++) {
        	NotesDataSource datasource = new NotesDataSource(context);
    		datasource.open();
    		datasource.deleteNote(appWidgetIds[i]);
    		datasource.close();
        }
    }
	
    /**
     * Redraws one widget from its stored note. myColor is a colour button's view id and picks the
     * layout, and any other value keeps R.layout.note.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, int myColor) {

		NotesDataSource datasource = new NotesDataSource(context);
		datasource.open();
		MyNote myNote = datasource.getNote(appWidgetId);
		CharSequence widgetText = myNote.getTitle();
	 
	    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.note);
	    switch (myColor) {
	    case R.id.yellow:
	    	views = new RemoteViews(context.getPackageName(), R.layout.yellownote);
	    	break;
	    case R.id.red:
	    	views = new RemoteViews(context.getPackageName(), R.layout.rednote);
	    	break;
	    case R.id.green:
	    	views = new RemoteViews(context.getPackageName(), R.layout.greennote);
	    	break;
	    case R.id.blue:
	    	views = new RemoteViews(context.getPackageName(), R.layout.bluenote);
	    	break;
	    case R.id.grey:
	    	views = new RemoteViews(context.getPackageName(), R.layout.greynote);
	    	break;
	    case R.id.pink:
	    	views = new RemoteViews(context.getPackageName(), R.layout.pinknote);
	    	break;
	    case R.id.aqua:
	    	views = new RemoteViews(context.getPackageName(), R.layout.aquanote);
	    	break;
	    case R.id.orange: 
    		views = new RemoteViews(context.getPackageName(), R.layout.orangenote);
    		break;
	    }
        
        // Set the text
        views.setTextViewText(R.id.Title, widgetText);

        //Define the pending intent for the Note Title TextView
        //Its intent is the View Note activity
        Intent mInt = new Intent(context, ViewNote.class);
        //Pass the note body, Widget ID and Color to the intent's data argument
        String bodyText = myNote.getNote();
        // Body, widget id and colour are packed into the data Uri, e.g. body "hi" and id 7 give
        // "hi:WidgetID=7:Color=" plus the colour id. The data makes each widget's intent distinct,
        // so request code 0 still yields a separate PendingIntent per widget and not one shared
        // one.
        Uri noteText = Uri.parse(bodyText+":WidgetID="+appWidgetId+":Color="+myColor);
        mInt.setData(noteText);
        //Add the intent to the pending intent
        //set it via a setOnClick
        PendingIntent viewNote = PendingIntent.getActivity(context, 0, mInt, 0);
        views.setOnClickPendingIntent(R.id.Title,viewNote);
        
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        datasource.close();
    }
}
