/*
 * Sends ACTION_APPWIDGET_UPDATE and ACTION_APPWIDGET_DELETED to one provider at a time through
 * WidgetHost.broadcast. Notes are written beforehand straight through
 * NoteWidgetConfigure.saveNote, without opening a configure screen. Each test then checks the
 * layout drawn for each widget and the rows left in the database. ViewNoteTest reuses save and
 * update to place a note before opening a viewer.
 */
package com.ap.WidgetTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's broadcasts to both providers.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWidgetProviderTest {

	/**
	 * The body is derived from the title, so "Shop" gives "body of Shop", which the viewer tests
	 * compare against.
	 */
	static void save(int widgetId, String title, int color) {
		MyNote note = new MyNote();
		note.setId(widgetId);
		note.setTitle(title);
		note.setNote("body of " + title);
		note.setColor(color);
		// Saves with the application context, so no activity is needed.
		NoteWidgetConfigure.saveNote(RuntimeEnvironment.getApplication(), note);
	}

	/**
	 * The varargs become the int[] EXTRA_APPWIDGET_IDS extra, the form the platform sends.
	 */
	static Intent update(int... widgetIds) {
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
	}

	@Test
	public void updateRedrawsEachProvidersWidgetsFromTheirNotes() {
		WidgetHost.bind(NoteWidgetProvider.class, 31);
		WidgetHost.bind(NoteWidgetProvider.class, 32);
		WidgetHost.bind(NoteWidgetProvider_2x2.class, 33);
		save(31, "Small", R.id.orange);
		save(33, "Large", R.id.aqua);

		// Each provider gets only its own ids, so widget 33 is never in the 1x1 update.
		WidgetHost.broadcast(NoteWidgetProvider.class, update(31, 32));
		WidgetHost.broadcast(NoteWidgetProvider_2x2.class, update(33));
		WidgetHost.assertDrawn(31, R.layout.orangenote, "Small");
		// A widget with no note keeps the plain layout.
		WidgetHost.assertDrawn(32, R.layout.note, "");
		// Aqua on the 2x2 provider draws aquanotemed.
		WidgetHost.assertDrawn(33, R.layout.aquanotemed, "Large");
	}

	@Test
	public void aLegacyNoteMovesIntoTheDatabaseAndItsKeysGo() {
		WidgetHost.bind(NoteWidgetProvider.class, 34);
		WidgetHost.bind(NoteWidgetProvider.class, 35);
		WidgetHost.storeLegacy(34, R.id.blue);
		// A colour of 0 means nothing to move: the keys stay and no row is written.
		WidgetHost.storeLegacy(35, 0);

		WidgetHost.broadcast(NoteWidgetProvider.class, update(34, 35));
		// The moved note is drawn right away with its blue layout and old title.
		WidgetHost.assertDrawn(34, R.layout.bluenote, "Old title");
		assertEquals("Old body", WidgetHost.stored(34).getNote());
		SharedPreferences legacy = WidgetHost.legacy();
		assertFalse(legacy.contains("title_34"));
		assertFalse(legacy.contains("body_34"));
		assertFalse(legacy.contains("color_34"));
		assertTrue(legacy.contains("title_35"));
		// Nothing stored for 35 still yields a MyNote, only with a null title.
		assertNull(WidgetHost.stored(35).getTitle());
	}

	@Test
	public void removingAWidgetDeletesItsNote() {
		save(36, "Gone", R.id.grey);
		save(37, "Kept", R.id.grey);
		// Neither note has a bound widget, yet the delete removes note 36 by id alone, and note 37
		// stays.
		WidgetHost.broadcast(NoteWidgetProvider_2x2.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 36));
		assertNull(WidgetHost.stored(36).getTitle());
		assertEquals("Kept", WidgetHost.stored(37).getTitle());
	}
}
