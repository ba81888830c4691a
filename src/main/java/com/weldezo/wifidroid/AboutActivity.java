package com.weldezo.wifidroid;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class AboutActivity extends ListActivity {
/**
 * Each entry is one row of the About list.
 */
static final String[] items = new String[] { "Version", "Licenses", "Credits", "Help", };

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	//Set the About string array as the ListView content
	setListAdapter(new ArrayAdapter<String>(this, R.layout.about,items));
	
	//Register a listener on the ListView object to react on clicks
	ListView listView = getListView();
	// Typing while the list has focus filters the rows.
	listView.setTextFilterEnabled(true);
	listView.setOnItemClickListener(new AboutItemClickListener(this));
	
    }

}
