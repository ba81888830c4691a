// Stand-in for AppCompat's AppCompatActivity (served only as an AAR): a plain Activity whose f()
// gives the action bar, under the names the app calls.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

	public a f() {
		return new a(this);
	}
}
