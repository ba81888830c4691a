// Stand-in for AppCompat's ActionBar: a(CharSequence) sets the title shown in the action bar.
package android.support.v7.app;

import android.app.Activity;

public class a {
	private final Activity activity;

	a(Activity activity) {
		this.activity = activity;
	}

	public void a(CharSequence title) {
		activity.setTitle(title);
	}
}
