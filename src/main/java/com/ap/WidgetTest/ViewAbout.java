/*
 * Shows the about text in the viewnote layout. A tap on the text closes the activity, and a long
 * press registers the text for a context menu, although this activity adds no menu items of its
 * own.
 */
package com.ap.WidgetTest;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ViewAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewnote);

		TextView fText = (TextView) findViewById(R.id.AboutText);
		
		fText.setOnLongClickListener( new View.OnLongClickListener() {	
			
			@Override
			public boolean onLongClick(View v) {
				ViewAbout.this.registerForContextMenu(v);
				return false;
			}
});
	
		fText.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view) {
			     finish();
			   }
			});

	}

}
