/*
 * Shows a splash screen while it gets the promotion ad list, then opens MainActivity after a
 * one-second delay. When online, AdsLoadTask fetches JSON from AdsHelper.adsUrl in the background,
 * caches the raw JSON in preferences and parses it. When offline, or when the fetch gives no
 * non-empty list, loadAds parses the last cached JSON instead. A usable list is stored on
 * MyApplication through setAds, where PreviewActivity reads it, and both paths end in
 * openMainDelayed.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.base.MyApplication;
import com.moviemaker.mylibs.progressview.GeometricProgressView;

import lib.ads.core.AdsHelper;
import lib.ads.core.PrefsHelper;
import lib.ads.core.data.AdItem;
import lib.ads.core.data.AdsJsonFetcher;
import lib.ads.core.data.AdsJsonParser;
import lib.ads.core.util.AppLog;
import lib.ads.core.util.NetworkUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private final static String TAG = SplashActivity.class.getSimpleName();
    private ArrayList<AdItem> ads = new ArrayList<>();
    private MyApplication app;
    private PrefsHelper prefs;
    /**
     * Preference key under which the last fetched ads JSON is kept between launches.
     */
    private String adsDataKey = "data_AdsApp";
    /**
     * Posts to the UI thread so it can be called from any path. The Handler is therefore created
     * on the main looper; after 1000 ms it starts MainActivity and finishes the splash, so back
     * does not return to it.
     */
    private void openMainDelayed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and before AdsHelper.screenWidth is read for the logo width
        // below.
        AdsHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        app = (MyApplication) getApplicationContext();
        AppLog.enabled = false;
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setFullScreen(true);

        GeometricProgressView geometricProgressView = (GeometricProgressView) findViewById(R.id.progressView1);
        geometricProgressView.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        geometricProgressView.setNumberOfAngles(3);
        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        ViewGroup.LayoutParams lp = imgLogo.getLayoutParams();
        lp.width = AdsHelper.screenWidth / 2;
        // randomInt(1, 2) returning 1 picks the TRIANGLE shape; any other value picks KITE.
        if (AdsHelper.randomInt(1, 2) == 1) {
            geometricProgressView.setType(GeometricProgressView.Type.TRIANGLE);
        } else {
            geometricProgressView.setType(GeometricProgressView.Type.KITE);
        }

        // Created before either branch because both the task and loadAds read or write the cached
        // JSON through prefs.
        prefs = new PrefsHelper(this);
        if (NetworkUtil.isConnected(SplashActivity.this)) {
            new AdsLoadTask(this).execute(AdsHelper.adsUrl);
        } else {
            loadAds();
        }
    }


    /**
     * Offline and fallback path: an empty cached string skips parsing and leaves the application's
     * list unchanged, but MainActivity still opens.
     */
    private void loadAds() {
        String jsonStr = prefs.getString(adsDataKey, "");
        if (jsonStr.length() != 0) {
            ArrayList<AdItem> adItems = parseAds(jsonStr);
            ads = adItems;
            app.setAds(adItems);
        }
        openMainDelayed();
    }

    /**
     * Logs and returns null when the string is not valid JSON.
     */
    private ArrayList<AdItem> parseAds(String jsonStr) {
        ArrayList<AdItem> list = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            list = AdsJsonParser.parse(jsonObject);
        } catch (JSONException e) {
            AppLog.log(TAG, "JSONException jsonObjectToObjectAds");
        }
        return list;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class AdsLoadTask extends AsyncTask<String, Void, ArrayList<AdItem>> {

        /**
         * Held weakly so the running task does not keep the activity alive.
         */
        private final WeakReference<Activity> activityRef;
        Throwable error;

        private AdsLoadTask(Activity actvity) {
            this.activityRef = new WeakReference<Activity>(actvity);
        }

        /**
         * Catches any fetch failure, logs it and returns null, which doInBackground treats as no
         * data.
         */
        private JSONObject fetchJson(String urlAds) {
            JSONObject jsonObject = null;
            try {
                jsonObject = AdsJsonFetcher.fetch(urlAds);
            } catch (Exception e) {
                AppLog.log(TAG, e.getMessage() + "");
            }
            return jsonObject;
        }

        @Override
        protected ArrayList<AdItem> doInBackground(String... strings) {
            try {
                String urlAds = strings[0];
                JSONObject jsonObject = fetchJson(urlAds);
                if (jsonObject != null) {

                    prefs.putString(adsDataKey, jsonObject.toString());
                    ads = AdsJsonParser.parse(jsonObject);
                } else {
                    AppLog.log(TAG, "doInBackground :jsonObject = null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ads;
        }

        @Override
        protected void onPostExecute(ArrayList<AdItem> result) {
            super.onPostExecute(result);

            // If the splash is already finishing, the result is dropped.
            if (activityRef.get().isFinishing()) {
                return;
            }
            if (error != null && error instanceof IOException) {
                AppLog.log(TAG, "Lỗi Timeout");
            } else if (error != null) {
                AppLog.log(TAG, "Lỗi Null erroe");
            } else {
                // Only a non-empty list is accepted and opens the main screen; a null or empty
                // result falls through to loadAds, which tries the cached JSON.
                ads = result;
                if (result != null) {
                    if (ads.size() != 0) {
                        app.setAds(ads);
                        openMainDelayed();
                        return;
                    } else {
                        AppLog.log(TAG, "Lỗi không có ads");
                    }
                } else {
                    AppLog.log(TAG, "Lỗi result = null");
                }
            }
            loadAds();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
