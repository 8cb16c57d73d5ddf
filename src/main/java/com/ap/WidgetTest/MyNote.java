/*
 * Plain mutable holder with no checks: fields never set keep Java defaults, so an unfilled note
 * has a null title and body and a colour of 0.
 */
package com.ap.WidgetTest;

/**
 * One widget's note: the widget id it is stored under, its title and body, and its colour, which
 * is the view id of the colour button that was tapped.
 */
public class MyNote {

	/**
	 * NotesDataSource.getNote looks a note up by this widget id.
	 */
	private int id;
	private String title;
	private String note;
	private int color;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
