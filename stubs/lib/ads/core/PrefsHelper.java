// Stand-in for the maker's helper library (lib.ads.core.PrefsHelper): a wrapper of SharedPreferences.
package lib.ads.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("ads_prefs", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
