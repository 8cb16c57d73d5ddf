/*
 * Shows one widget note as a panel with the background dimmed or blurred. onCreate reads the note
 * text, widget id and color id from the launch URI, picks a colored layout, and sets tap-to-close
 * and a long-press context menu on both the layout and the text. The menu can open
 * NoteWidgetConfigure to edit the note, send it by SMS after a phone pick, or send it by email.
 * The SMS and email paths reload the note from NotesDataSource by widget id instead of using the
 * shown text.
 */
package com.ap.WidgetTest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewNote extends Activity {

	/**
	 * Request code for the phone pick started by the SMS menu item; onActivityResult matches on
	 * it.
	 */
	private static final int RESULT_TEXT = 12345;
	/**
	 * Widget id parsed from the launch URI. It is the key for loading the note from
	 * NotesDataSource and is passed on to the edit screen.
	 */
	private int appWidgetId;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Window win = getWindow();
		// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing with
		// ICE_CREAM_SANDWICH (14). From 14 up the background is dimmed by half; below 14 it is
		// blurred.
		int version = Integer.valueOf(android.os.Build.VERSION.SDK);
		Log.d("Debug", "Vresion is " + version);
		if (version >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			win.setDimAmount(0.5f);
			win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		else {

			win.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		}

		// The theme is set before super.onCreate and setContentView so the panel style applies to
		// the inflated layout.
		setTheme(android.R.style.Theme_Light_Panel);
		super.onCreate(savedInstanceState);

		Uri mData = getIntent().getData();

		// The URI carries "<note text>:WidgetID=<id>:Color=<color id>"
		String[] data = mData.toString().split(":WidgetID=");
		// Example: "Buy milk:WidgetID=7:Color=0" gives data[0] "Buy milk" and idAndColor ["7",
		// "0"], so appWidgetId is 7 and color 0 takes the yellow case below.
		String[] idAndColor = data[1].split(":Color=");
		appWidgetId = Integer.parseInt(idAndColor[0]);
		switch (Integer.parseInt(idAndColor[1])) {

		case R.id.yellow:

			setContentView(R.layout.viewnoteyellow);
			break;

		case R.id.red:

			setContentView(R.layout.viewnotered);
			break;
		case R.id.green:

			setContentView(R.layout.viewnotegreen);
			break;
		case R.id.blue:

			setContentView(R.layout.viewnoteblue);
			break;
		case R.id.grey:

			setContentView(R.layout.viewnotegrey);
			break;
		case R.id.pink:

			setContentView(R.layout.viewnotepink);
			break;
		case R.id.aqua:

			setContentView(R.layout.viewnoteaqua);
			break;
		case R.id.orange:

			setContentView(R.layout.viewnoteorange);
			break;

		// A color id of 0 falls back to the yellow layout.
		case 0:
			setContentView(R.layout.viewnoteyellow);
			break;

		}

		LinearLayout lv = (LinearLayout) findViewById(R.id.largenote);

		TextView fText = (TextView) findViewById(R.id.NoteText);
		fText.setMovementMethod(new ScrollingMovementMethod());
		fText.setText(data[0]);

		lv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Registering the view and then returning false leaves the long click unconsumed,
				// so the framework goes on to show the context menu just registered for this view.
				ViewNote.this.registerForContextMenu(v);
				return false;
			}
		});

		lv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		fText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ViewNote.this.registerForContextMenu(v);
				return false;
			}
		});

		fText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		populateMenu(menu);
	}

	private void populateMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "Edit");
		menu.add(Menu.NONE, 2, Menu.NONE, "SMS Note");
		menu.add(Menu.NONE, 3, Menu.NONE, "Email Note");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 1 to 3 are handled in applyMenuChoice; any other id goes to the superclass.
		return applyMenuChoice(item) || super.onContextItemSelected(item);
	}

	public void emailPoster() {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		// The data source is opened only for this lookup and closed before the note's title and
		// body are read.
		NotesDataSource datasource = new NotesDataSource(this);
		datasource.open();

		MyNote note = datasource.getNote(appWidgetId);

		datasource.close();

		String emailSubj = "Sticky: " + note.getTitle();
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubj);

		String bodyText = note.getNote();
		sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

		startActivity(Intent.createChooser(sendIntent, "Send mail:"));
	}

	private boolean applyMenuChoice(MenuItem item) {

		switch (item.getItemId()) {
		case 1:

			Log.d("DEBUG", "Got message to Edit this widget\n");
			Intent mInt = new Intent(this, NoteWidgetConfigure.class);
			mInt.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			startActivity(mInt);
			finish();
			break;

		case 2:

			Intent pickContact = new Intent();
			pickContact.setAction(Intent.ACTION_PICK);
			pickContact.setType("vnd.android.cursor.dir/phone");
			// Unlike the edit and email choices, this one does not finish, so the activity stays
			// alive to receive the pick in onActivityResult.
			startActivityForResult(pickContact, RESULT_TEXT);

			break;

		case 3:

			emailPoster();
			finish();
			break;

		default:
			return false;
		}

		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case RESULT_TEXT:

			if (resultCode == Activity.RESULT_OK) {

				Uri person = data.getData();
				Cursor contact = getContentResolver().query(person, null, null,
						null, null);

				// Reads the "number" column from the first row of the picked contact. Dashes are
				// stripped, so "12-34" becomes "sms:1234".
				contact.moveToFirst();
				String number = contact.getString(contact
						.getColumnIndexOrThrow("number"));
				contact.close();

				Intent launch = new Intent();
				launch.setAction("android.intent.action.SENDTO");
				launch.setData(Uri.parse("sms:" + number.replace("-", "")));

				NotesDataSource datasource = new NotesDataSource(this);
				datasource.open();

				MyNote note = datasource.getNote(appWidgetId);

				datasource.close();

				String bodyText = note.getNote();
				// The note body is reloaded by widget id and handed to the messaging app as the
				// sms_body extra.
				launch.putExtra("sms_body", bodyText);
				startActivity(launch);

			}

			break;

		}

		// And make sure to call the superclass implementation
		super.onActivityResult(requestCode, resultCode, data);

	}
}
