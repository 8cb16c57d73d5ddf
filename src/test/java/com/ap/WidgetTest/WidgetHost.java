/*
 * The launcher's side is kept in Robolectric's shadows of the application. The shadow
 * AppWidgetManager holds the bound ids and the views drawn for them. The application's
 * started-activity queue records what a tap launches. Notes are read through NotesDataSource and
 * through the legacy SharedPreferences, so a test sees the same storage the providers and screens
 * use. An id must be bound before a provider can draw it, or before assertDrawn and tap can read
 * it.
 */
package com.ap.WidgetTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

/**
 * The launcher's part in the tests: binds widget ids to a provider, reads what it draws and taps
 * it.
 */
class WidgetHost {

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
	}

	static void bind(Class<?> provider, int widgetId) {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(RuntimeEnvironment.getApplication(), provider);
		// Binding records which provider owns the id, with no other provider metadata.
		widgets().addBoundWidget(widgetId, info);
	}

	static MyNote stored(int widgetId) {
		NotesDataSource datasource = new NotesDataSource(RuntimeEnvironment.getApplication());
		// Opened for one lookup and closed right after, so no connection stays open between tests.
		datasource.open();
		MyNote note = datasource.getNote(widgetId);
		datasource.close();
		return note;
	}

	static int background(View view) {
		// Works only for a plain colour background; any other drawable throws ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** The widget shows the title on the colour of the given layout. */
	static void assertDrawn(int widgetId, int layout, String title) {
		View widget = widgets().getViewFor(widgetId);
		TextView shown = widget.findViewById(R.id.Title);
		assertEquals(title, shown.getText().toString());
		View expected = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
		// The layout's root is the title TextView itself, so its background colour and text size
		// are compared with the drawn Title's.
		assertEquals(background(expected), background(shown));
		assertEquals(((TextView) expected).getTextSize(), shown.getTextSize(), 0);
	}

	/**
	 * Delivers the launcher's broadcast to the provider that the manifest registers, and to no
	 * other: Robolectric's sendBroadcast would also hand it to the other provider, whose filter
	 * matches too.
	 */
	static void broadcast(Class<?> provider, Intent intent) {
		Application application = RuntimeEnvironment.getApplication();
		for (ShadowApplication.Wrapper registered : shadowOf(application).getRegisteredReceivers()) {
			// isInstance also matches subclasses of the given provider.
			if (provider.isInstance(registered.broadcastReceiver)) {
				registered.broadcastReceiver.onReceive(application, intent);
			}
		}
	}

	/** Taps the widget's title and returns the activity that it starts. */
	static Intent tap(int widgetId) {
		// The click fires the tap set on Title, and what it starts lands in the application's
		// started-activity queue.
		widgets().getViewFor(widgetId).findViewById(R.id.Title).performClick();
		Application application = RuntimeEnvironment.getApplication();
		return shadowOf(application).getNextStartedActivity();
	}

	/** The preferences that an older version kept its notes in. */
	static SharedPreferences legacy() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.ap.WidgetTest.NoteWidgetProvider", 0);
	}

	static void storeLegacy(int widgetId, int color) {
		// commit writes synchronously, so the keys are there before the next call reads them.
		legacy().edit().putString("title_" + widgetId, "Old title")
				.putString("body_" + widgetId, "Old body").putInt("color_" + widgetId, color).commit();
	}
}
