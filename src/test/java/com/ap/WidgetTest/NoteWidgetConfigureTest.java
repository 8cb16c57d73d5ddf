/*
 * Drives NoteWidgetConfigure through Robolectric the way a launcher starts it, by giving it an
 * ACTION_APPWIDGET_CONFIGURE intent that carries the widget id. Tests fill the two fields and then
 * tap a colour button, which is the step that commits. Results are then read back from the
 * activity's result, the database and WidgetHost's record of what the widget shows. WidgetHost
 * holds bound widgets in the shadow AppWidgetManager, so a test binds its id before anything is
 * drawn. NoteWidgetConfigure_2x2Test reuses the static helpers here, so the same checks run
 * against the 2x2 screen.
 */
package com.ap.WidgetTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

/**
 * The 1x1 configure screen as the launcher starts it, and the rules its jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetConfigureTest {

	/**
	 * setup runs create, start, resume and visible, so by the time get returns, the screen has
	 * read the widget id and loaded any stored note.
	 */
	static <T extends Activity> ActivityController<T> configure(Class<T> screen, int widgetId) {
		return Robolectric.buildActivity(screen, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
	}

	/**
	 * Only fills the views; a colour tap afterwards is what saves them.
	 */
	static void type(Activity screen, String title, String body) {
		((EditText) screen.findViewById(R.id.title)).setText(title);
		((EditText) screen.findViewById(R.id.body)).setText(body);
	}

	/**
	 * An empty field reads back as "".
	 */
	static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void placingANoteSavesItRedrawsTheWidgetAndReturnsOk() {
		// assertDrawn and tap read the view the shadow AppWidgetManager keeps for id 7, which
		// needs the id bound to NoteWidgetProvider first.
		WidgetHost.bind(NoteWidgetProvider.class, 7);
		Activity screen = configure(NoteWidgetConfigure.class, 7).get();
		type(screen, "Shop", "Buy milk");
		// The colour button both picks and commits: red is stored as R.id.red and draws the
		// rednote layout.
		screen.findViewById(R.id.red).performClick();

		ShadowActivity shadow = shadowOf(screen);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Android keeps a placed widget only if its configure activity returns RESULT_OK with
		// EXTRA_APPWIDGET_ID naming the same id; the default of 0 makes a missing extra fail.
		assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(screen.isFinishing());
		MyNote note = WidgetHost.stored(7);
		assertEquals("Buy milk", note.getNote());
		assertEquals(R.id.red, note.getColor());
		WidgetHost.assertDrawn(7, R.layout.rednote, "Shop");
		// The widget title's click opens the 1x1 viewer, ViewNote.
		assertEquals(ViewNote.class.getName(), WidgetHost.tap(7).getComponent().getClassName());
	}

	@Test
	public void editingShowsTheStoredNoteAndUpdatesItsRow() {
		WidgetHost.bind(NoteWidgetProvider.class, 8);
		Activity first = configure(NoteWidgetConfigure.class, 8).get();
		type(first, "Shop", "Buy milk");
		first.findViewById(R.id.red).performClick();

		// A second configure for id 8 must prefill from the stored note rather than open empty.
		Activity again = configure(NoteWidgetConfigure.class, 8).get();
		assertEquals("Shop", text(again, R.id.title));
		assertEquals("Buy milk", text(again, R.id.body));
		type(again, "Shop", "Buy bread");
		again.findViewById(R.id.blue).performClick();

		MyNote note = WidgetHost.stored(8);
		assertEquals("Buy bread", note.getNote());
		assertEquals(R.id.blue, note.getColor());
		SQLiteDatabase database = new MySQLiteHelper(again).getReadableDatabase();
		// Saving twice for one widget must update its row, not insert another, so MY_NOTES holds
		// exactly 1 entry.
		assertEquals(1, DatabaseUtils.queryNumEntries(database, MySQLiteHelper.MY_NOTES));
		database.close();
	}

	/** Ticks the calendar box, taps yellow and sets the dialog's pickers. */
	static AlertDialog calendarDialog(Activity screen, int hour, int minute) {
		((CheckBox) screen.findViewById(R.id.CheckBox01)).setChecked(true);
		// With the box ticked, the colour tap opens the date and time dialog rather than
		// finishing, and getLatestAlertDialog picks that dialog up.
		screen.findViewById(R.id.yellow).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.DatePicker01)).updateDate(2026, 11, 14);
		TimePicker time = (TimePicker) dialog.findViewById(R.id.TimePicker01);
		// Hours are on the 24-hour clock.
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		return dialog;
	}

	/** Accepts the dialog and checks the event intent: it ends 15 minutes after it begins. */
	static void assertEventAcrossTheHour(Activity screen) {
		type(screen, "Dentist", "Bring the card");
		// 10:50 plus 15 minutes is 11:05, so the end time must roll the hour over rather than give
		// minute 65.
		calendarDialog(screen, 10, 50).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper by the dialog click before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent event = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		// Built in the default time zone from the same fields the pickers got, so begin is local
		// 10:50 on the picked day.
		long begin = new GregorianCalendar(2026, 11, 14, 10, 50).getTimeInMillis();
		assertEquals(begin, event.getLongExtra("beginTime", 0));
		// 15 * 60 * 1000 = 900000 ms after begin.
		assertEquals(begin + 15 * 60 * 1000, event.getLongExtra("endTime", 0));
		assertEquals("Dentist", event.getStringExtra("title"));
		assertEquals("Bring the card", event.getStringExtra("description"));
		// Accepting the event also places the widget and closes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void calendarOkSendsTheEventAndCancelKeepsTheScreen() {
		WidgetHost.bind(NoteWidgetProvider.class, 9);
		assertEventAcrossTheHour(configure(NoteWidgetConfigure.class, 9).get());

		// A fresh screen for the same id, so the cancel path starts from one that has not
		// finished.
		Activity screen = configure(NoteWidgetConfigure.class, 9).get();
		calendarDialog(screen, 9, 5).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen.isFinishing());
		// No result is set, so Activity's default RESULT_CANCELED remains.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void cameraKeyFillsTheFocusedFieldBySpeech() {
		Activity screen = configure(NoteWidgetConfigure.class, 10).get();
		KeyEvent camera = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA);
		screen.onKeyDown(KeyEvent.KEYCODE_CAMERA, camera);
		// No activity resolves ACTION_RECOGNIZE_SPEECH yet, so the camera key only shows this
		// toast.
		assertEquals("Speech Recognizer not present", ShadowToast.getTextOfLatestToast());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.isDefault = true;
		// A default ResolveInfo makes the package manager report a recognizer, so the next key
		// press starts it for a result.
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		// Spoken text goes to whichever field has focus.
		screen.findViewById(R.id.body).requestFocus();
		screen.onKeyDown(KeyEvent.KEYCODE_CAMERA, camera);
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// Each word is added with a leading space, so ["buy", "milk"] in an empty body gives " buy
		// milk".
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("buy", "milk"))));
		assertEquals(" buy milk", text(screen, R.id.body));
		// The unfocused title is left as it was.
		assertEquals("", text(screen, R.id.title));
	}

	@Test
	public void backKeyClearsTheFields() {
		Activity screen = configure(NoteWidgetConfigure.class, 11).get();
		type(screen, "Shop", "Buy milk");
		// Back clears both fields; finishing is not checked here.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", text(screen, R.id.title));
		assertEquals("", text(screen, R.id.body));
	}

	@Test
	public void anyRotationButZeroUsesTheLandscapeLayouts() {
		WidgetHost.bind(NoteWidgetProvider.class, 12);
		// Rotation 270 is not 0, so the screen and the calendar dialog both inflate their
		// landscape layouts, told apart here by a horizontal LinearLayout.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		Activity screen = configure(NoteWidgetConfigure.class, 12).get();
		// Child 0 of the content frame is the root of the layout the screen inflated.
		ViewGroup content = screen.findViewById(android.R.id.content);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) content.getChildAt(0)).getOrientation());
		AlertDialog dialog = calendarDialog(screen, 10, 0);
		LinearLayout pickers = (LinearLayout) dialog.findViewById(R.id.DatePicker01).getParent();
		assertEquals(LinearLayout.HORIZONTAL, pickers.getOrientation());
	}

	@Test
	public void withoutAWidgetIdTheScreenFinishesCancelled() {
		// No EXTRA_APPWIDGET_ID in the intent: the screen ends at once with RESULT_CANCELED.
		Activity screen = Robolectric.buildActivity(NoteWidgetConfigure.class, new Intent()).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void theWidgetIdSurvivesRecreation() {
		WidgetHost.bind(NoteWidgetProvider.class, 13);
		ActivityController<NoteWidgetConfigure> controller = configure(NoteWidgetConfigure.class, 13);
		// recreate destroys and rebuilds the activity, so the rebuilt screen must still know id 13
		// when green is tapped.
		controller.recreate();
		Activity screen = controller.get();
		// An empty body is accepted and the title alone is checked.
		type(screen, "Kept", "");
		screen.findViewById(R.id.green).performClick();
		assertEquals(13, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals("Kept", WidgetHost.stored(13).getTitle());
	}
}
