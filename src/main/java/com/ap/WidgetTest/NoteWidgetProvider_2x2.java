package com.ap.WidgetTest;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Provider for the 2x2 note widget. It matches NoteWidgetProvider but uses the "med" layouts and
 * opens ViewNote_2x2.
 */
public class NoteWidgetProvider_2x2 extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this provider
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			
			NotesDataSource datasource = new NotesDataSource(context);
			datasource.open();
			// A widget with no row gets a new MyNote, and its colour then decides the layout in
			// updateAppWidget.
			MyNote myNote = datasource.getNote(appWidgetId);
			int myColor = myNote.getColor();
			datasource.close();
		    

			updateAppWidget(context, appWidgetManager, appWidgetId, myColor);
		}
	}
	
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	// When the user deletes the widget, delete the note associated with it.
        final int N = appWidgetIds.length;
        // Opens and closes a separate connection for every deleted id; an id with no row deletes
        // nothing.
        for (int i=0; i<N; i++) {
        	NotesDataSource datasource = new NotesDataSource(context);
    		datasource.open();
    		datasource.deleteNote(appWidgetIds[i]);
    		datasource.close();
        }
    }
	
    /**
     * Redraws one widget from its stored note. myColor is a colour button's view id from the
     * configure screen, and any other value keeps R.layout.note.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, int myColor) {
		Log.d("DEBUG", "Got message to create widget " + appWidgetId +","+ myColor);
		NotesDataSource datasource = new NotesDataSource(context);
		datasource.open();
		MyNote myNote = datasource.getNote(appWidgetId);
		CharSequence widgetText = myNote.getTitle();
	 
	    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.note);
	    switch (myColor) {
	    case R.id.yellow:
	    	views = new RemoteViews(context.getPackageName(), R.layout.yellownotemed);
	    	break;
	    case R.id.red:
	    	views = new RemoteViews(context.getPackageName(), R.layout.rednotemed);
	    	break;
	    case R.id.green:
	    	views = new RemoteViews(context.getPackageName(), R.layout.greenotemed);
	    	break;
	    case R.id.blue:
	    	views = new RemoteViews(context.getPackageName(), R.layout.bluenotemed);
	    	break;
	    case R.id.grey:
	    	views = new RemoteViews(context.getPackageName(), R.layout.greynotemed);
	    	break;
	    case R.id.pink:
	    	views = new RemoteViews(context.getPackageName(), R.layout.pinknotemed);
	    	break;
	    case R.id.aqua:
	    	views = new RemoteViews(context.getPackageName(), R.layout.aquanotemed);
	    	break;
	    case R.id.orange: 
    		views = new RemoteViews(context.getPackageName(), R.layout.orangenotemed);
    		break;
	    }
        
        // Set the text
        views.setTextViewText(R.id.Title, widgetText);

        //Define the pending intent for the Note Title TextView
        //Its intent is the View Note activity
        Intent mInt = new Intent(context, ViewNote_2x2.class);
        //Pass the note body, Widget ID and Color to the intent's data argument
        String bodyText = myNote.getNote();
        // Body, widget id and colour are packed into the data Uri, e.g. body "hi" and id 7 give
        // "hi:WidgetID=7:Color=" plus the colour id. The data makes each widget's intent distinct,
        // so request code 0 still yields a separate PendingIntent per widget.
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
