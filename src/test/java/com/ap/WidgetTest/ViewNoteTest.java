/*
 * Opens ViewNote and ViewNote_2x2 with the very intent a widget tap starts, so each viewer gets
 * the widget id and stored note as in use. Long-press menu items are chosen by bare number: 1
 * edits, 2 texts the body, 3 mails it. Contacts answers the contact pick for the SMS item through
 * Robolectric's content resolver. The last test follows the package's launch intent to ViewAbout.
 */
package com.ap.WidgetTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The viewers as a tap on a widget starts them, their long-press menu, and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewNoteTest {

	/** The contacts app's answer for a picked phone. */
	public static class Contacts extends ContentProvider {
		/**
		 * Ignores the uri, projection and selection, so whatever the viewer asks, it gets one row
		 * with "555-123-4567" in a column named number.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor phones = new MatrixCursor(new String[] { "number" });
			phones.addRow(new Object[] { "555-123-4567" });
			return phones;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets Robolectric finish creating the provider.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// The test only queries, so the other calls do nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Places a note on a widget of the provider and opens it as a tap on the widget does. */
	static <T extends Activity> T open(Class<?> provider, Class<T> viewer, int widgetId, int color) {
		WidgetHost.bind(provider, widgetId);
		// The colour picks the viewer's background layout, e.g. R.id.pink gives viewnotepink.
		NoteWidgetProviderTest.save(widgetId, "Shop", color);
		// The update draws the widget from the saved note, and that drawn view is what
		// WidgetHost.tap clicks.
		WidgetHost.broadcast(provider, NoteWidgetProviderTest.update(widgetId));
		// Built from the tap's own intent, so extras arrive exactly as a real tap delivers them.
		return Robolectric.buildActivity(viewer, WidgetHost.tap(widgetId)).setup().get();
	}

	static Intent choose(Activity viewer, int item) {
		// RoboMenuItem carries only the item id, which is all the viewer's handler is given here.
		viewer.onContextItemSelected(new RoboMenuItem(item));
		return shadowOf(viewer).getNextStartedActivity();
	}

	@Test
	public void viewingShowsTheBodyOnTheNotesColourAndATapClosesIt() {
		ViewNote viewer = open(NoteWidgetProvider.class, ViewNote.class, 41, R.id.pink);
		TextView text = viewer.findViewById(R.id.NoteText);
		assertEquals("body of Shop", text.getText().toString());
		// Compares background colours, not drawables, with the viewnotepink layout inflated on its
		// own.
		assertEquals(WidgetHost.background(LayoutInflater.from(viewer).inflate(R.layout.viewnotepink, null)),
				WidgetHost.background(viewer.findViewById(R.id.largenote)));
		// A tap on the text closes the viewer.
		text.performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void editOpensTheConfigureScreenOfTheSameSize() {
		// Item 1 edits, opening the 1x1 configure screen for the same widget id.
		Intent edit = choose(open(NoteWidgetProvider.class, ViewNote.class, 42, R.id.red), 1);
		assertEquals(NoteWidgetConfigure.class.getName(), edit.getComponent().getClassName());
		assertEquals(42, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

		// The 2x2 viewer must open the 2x2 configure screen instead.
		edit = choose(open(NoteWidgetProvider_2x2.class, ViewNote_2x2.class, 43, R.id.red), 1);
		assertEquals(NoteWidgetConfigure_2x2.class.getName(), edit.getComponent().getClassName());
		assertEquals(43, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void smsNoteTextsTheBodyToThePickedContactWithoutDashes() {
		Robolectric.setupContentProvider(Contacts.class, "contacts");
		ViewNote viewer = open(NoteWidgetProvider.class, ViewNote.class, 44, R.id.blue);
		// Item 2 first asks for a contact pick, for a result.
		viewer.onContextItemSelected(new RoboMenuItem(2));
		IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Returning a phone uri as the pick result makes the viewer query Contacts for the number.
		shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://contacts/phones/1")));

		Intent sms = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Dashes are stripped: "555-123-4567" becomes sms:5551234567.
		assertEquals(Uri.parse("sms:5551234567"), sms.getData());
		assertEquals("body of Shop", sms.getStringExtra("sms_body"));
	}

	@Test
	public void emailNoteOffersTheNoteToTheMailApps() {
		ViewNote_2x2 viewer = open(NoteWidgetProvider_2x2.class, ViewNote_2x2.class, 45, R.id.orange);
		// Item 3 wraps the mail in a chooser, whose EXTRA_INTENT holds the ACTION_SEND intent.
		Intent chooser = choose(viewer, 3);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The subject is "Sticky: " followed by the title.
		assertEquals("Sticky: Shop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body of Shop", mail.getStringExtra(Intent.EXTRA_TEXT));
		// The viewer closes once the mail is handed off.
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void theLauncherOpensAboutWhichATapCloses() {
		// The package's launch intent must resolve to ViewAbout.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ap.WidgetTest");
		assertEquals(ViewAbout.class.getName(), launch.getComponent().getClassName());
		Activity about = Robolectric.buildActivity(ViewAbout.class, launch).setup().get();
		TextView text = about.findViewById(R.id.AboutText);
		assertTrue(text.getText().toString().startsWith("Sticky Notes"));
		text.performClick();
		assertTrue(about.isFinishing());
	}
}
