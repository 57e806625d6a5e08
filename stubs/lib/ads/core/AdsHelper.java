// Stand-in for the maker's helper library (lib.ads.core.AdsHelper): screen size, the ad/store
// settings and small helpers. The URLs and e-mail are settings (system properties) whose defaults
// point at this machine.
package lib.ads.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class AdsHelper {
    public static int screenWidth;
    public static int screenHeight;
    /** Where SplashActivity fetches the ads JSON. */
    public static String adsUrl = System.getProperty("ads.url", "http://127.0.0.1:8080/ads.json");
    /** Prefix of each ad's image name. */
    public static String imageBaseUrl = System.getProperty("ads.imageBaseUrl", "http://127.0.0.1:8080/images/");
    /** Web store page prefix, followed by a package name. */
    public static String storeBaseUrl = System.getProperty("ads.storeBaseUrl", "http://127.0.0.1:8080/store?id=");
    public static String feedbackEmail = System.getProperty("ads.feedbackEmail", "feedback@localhost");

    private static final Random RANDOM = new Random();

    /** Reads the real screen size of the activity's display. */
    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** A random whole number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** Decodes an image from assets; null if it cannot be read. */
    public static Drawable loadDrawable(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }
}
