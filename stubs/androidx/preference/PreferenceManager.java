/*
 * Stand-in for androidx.preference's PreferenceManager (published only as .aar), handing on to
 * the framework's PreferenceManager, which keeps the same default preferences file.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceManager {

    private PreferenceManager() {
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
