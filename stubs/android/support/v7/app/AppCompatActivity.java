// Stand-in for AppCompat's AppCompatActivity (served only as an AAR): a plain Activity whose
// getSupportActionBar() gives the action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public ActionBar getSupportActionBar() {
		// A new bar on each call and never null; AppCompat gives null when the window has no
		// action bar.
		return new ActionBar(this);
	}
}
