// Stand-in for AppCompat's ActionBar: setTitle(CharSequence) sets the title shown in the action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {
	private final Activity activity;

	ActionBar(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(CharSequence title) {
		// Sets the activity's own title, which getTitle() then reads; AppCompat's action bar keeps
		// its title apart from the activity's.
		activity.setTitle(title);
	}
}
