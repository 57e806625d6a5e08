// Stand-in for the maker's helper library (lib.ads.core.data.AdsJsonParser): reads the ads JSON.
package lib.ads.core.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The JSON is {"ads": [{"package": .., "image": .., "enabled": true|false, "name": ..}, ...]};
 * "name" may be left out.
 */
public class AdsJsonParser {
    public static ArrayList<AdItem> parse(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("ads");
        ArrayList<AdItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            String pkg = o.getString("package");
            list.add(new AdItem(pkg, o.optString("name", pkg), o.getString("image"), o.getBoolean("enabled")));
        }
        return list;
    }
}
