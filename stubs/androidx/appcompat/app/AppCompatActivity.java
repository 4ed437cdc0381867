/*
 * Stand-in for androidx.appcompat's AppCompatActivity (published only as .aar): a plain
 * android.app.Activity with the one member the app calls, handing on to the framework's action bar.
 */
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * This returns the framework ActionBar; AppCompat returns its own ActionBar type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
