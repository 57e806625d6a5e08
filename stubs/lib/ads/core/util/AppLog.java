// Stand-in for the maker's helper library (lib.ads.core.util.AppLog): logging that can be switched off.
package lib.ads.core.util;

import android.util.Log;

public class AppLog {
    public static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) Log.d(tag, message);
    }
}
