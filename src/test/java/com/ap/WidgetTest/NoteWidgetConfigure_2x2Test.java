/*
 * Runs NoteWidgetConfigureTest's shared helpers against NoteWidgetConfigure_2x2. A 2x2 save must
 * draw the med layouts, and its title must open ViewNote_2x2. The calendar path must end the event
 * 15 minutes later, exactly as on the 1x1 screen. A note left in the legacy preferences must move
 * into the database as soon as the screen opens, before anything is saved.
 */
package com.ap.WidgetTest;

import static com.ap.WidgetTest.NoteWidgetConfigureTest.configure;
import static com.ap.WidgetTest.NoteWidgetConfigureTest.text;
import static com.ap.WidgetTest.NoteWidgetConfigureTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 2x2 configure screen: its own copies of the save, calendar and legacy code.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetConfigure_2x2Test {

	@Test
	public void placingA2x2NoteDrawsTheMedLayoutThatOpensViewNote2x2() {
		WidgetHost.bind(NoteWidgetProvider_2x2.class, 21);
		Activity screen = configure(NoteWidgetConfigure_2x2.class, 21).get();
		type(screen, "Call", "Mum at six");
		screen.findViewById(R.id.green).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(21, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertEquals("Mum at six", WidgetHost.stored(21).getNote());
		// Green on the 2x2 provider draws greenotemed, not the 1x1 greennote layout.
		WidgetHost.assertDrawn(21, R.layout.greenotemed, "Call");
		assertEquals(ViewNote_2x2.class.getName(), WidgetHost.tap(21).getComponent().getClassName());
	}

	@Test
	public void calendarEventEndsFifteenMinutesLaterAcrossTheHour() {
		WidgetHost.bind(NoteWidgetProvider_2x2.class, 22);
		NoteWidgetConfigureTest.assertEventAcrossTheHour(configure(NoteWidgetConfigure_2x2.class, 22).get());
	}

	@Test
	public void aLegacyNoteMovesIntoTheDatabaseWhenTheScreenOpens() {
		// Writes "Old title", "Old body" and R.id.pink under keys ending in _23; no widget is
		// bound, as only loading is checked.
		WidgetHost.storeLegacy(23, R.id.pink);
		Activity screen = configure(NoteWidgetConfigure_2x2.class, 23).get();
		assertEquals("Old title", text(screen, R.id.title));
		assertEquals("Old body", text(screen, R.id.body));
		assertEquals(R.id.pink, WidgetHost.stored(23).getColor());
		// One gone key stands for the move here; NoteWidgetProviderTest checks all three.
		assertFalse(WidgetHost.legacy().contains("title_23"));
	}
}
