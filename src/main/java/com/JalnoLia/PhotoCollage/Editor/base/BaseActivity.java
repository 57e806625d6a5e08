/*
 * Gives every screen shared helpers on top of AppCompatActivity. Banner ads go into a container
 * that is shown or hidden by the load result. One interstitial is loaded by initAds and later
 * shown before a continuation runs. A worker thread returns its completion to the main thread,
 * while a single non-cancelable progress dialog is held in a field. The class also requests
 * storage permission, creates the save folder once it is granted, and builds intents for the
 * store, sharing text or images, and e-mail; images go out as FileProvider content URIs with read
 * access granted.
 */
package com.JalnoLia.PhotoCollage.Editor.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.JalnoLia.PhotoCollage.Editor.AppConstants;
import com.JalnoLia.PhotoCollage.Editor.R;
import com.JalnoLia.PhotoCollage.Editor.adapter.AppListAdapter;
import com.JalnoLia.PhotoCollage.Editor.stickers.StorageUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import common.core.util.task.LoadCallback;
import lib.ads.core.AdsHelper;
import lib.ads.core.data.AdItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The base of every screen: banner and interstitial ads, background tasks with a progress dialog,
 * the storage permission, and the store, share and e-mail intents.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results with other codes are only passed
     * to super.
     */
    private static final int REQUEST_STORAGE = 1001;
    /**
     * Null until initAds runs, in which case showInterstitial goes straight to its callback.
     */
    private InterstitialAd interstitialAd;
    /**
     * At most one dialog at a time, because showProgress dismisses the previous one first.
     */
    private ProgressDialog progressDialog;

    /** Called when the interstitial is closed, or at once when none is ready. */
    public interface AdCallback {
        void onComplete();
    }

    public void loadBanner(int containerId, AdSize adSize) {
        loadBanner(containerId, adSize, null);
    }

    /** Puts a banner in the container; the container is hidden when no ad comes. */
    public void loadBanner(int containerId, AdSize adSize, final AdListener listener) {
        final ViewGroup container = findViewById(containerId);
        // A screen without this container gets no banner and no error.
        if (container == null) return;
        AdView adView = new AdView(this);
        adView.setAdSize(adSize);
        adView.setAdUnitId(AppConstants.ADMOB_BANNER_ID);
        // The wrapper keeps the container's visibility in step with the load result before the
        // optional listener hears of it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                container.setVisibility(ViewGroup.VISIBLE);
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                container.setVisibility(ViewGroup.GONE);
                if (listener != null) listener.onAdFailedToLoad(errorCode);
            }
        });
        // The view is in the container before loading starts, so a loaded ad appears as soon as
        // the container is made visible.
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Starts loading the interstitial that showInterstitial shows. */
    public void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.ADMOB_INTERSTITIAL_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the interstitial if one is ready and goes on when it closes; otherwise goes on at once. */
    public void showInterstitial(final AdCallback callback) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // The listener is set right before show, so this call's callback is the one that runs
            // when the ad closes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    callback.onComplete();
                }
            });
            interstitialAd.show();
        } else {
            callback.onComplete();
        }
    }

    /** Runs doInBackground on a worker thread, then onComplete on the main thread. */
    public void executeTask(final LoadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; onComplete is posted to the main thread only after this
                // returns, so onComplete may touch views and read what this produced.
                callback.doInBackground(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    public void showProgress(String message) {
        hideProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable, so the user cannot dismiss it while a task runs; hideProgress has to
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress() {
        // Works when no dialog exists or it is already closed, and always clears the field.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    /** Sets the progress of the shown progress dialog, if one is shown. */
    public void updateProgress(int progress) {
        if (progressDialog != null) progressDialog.setProgress(progress);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public int dpToPx(float dp) {
        // Density-scaled and rounded: 16 dp at density 3.0 gives 48 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public float convertPixelsToDp(int px, Context context) {
        // densityDpi / 160 is the density factor: at 480 dpi, 300 px gives 100 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public boolean hasStoragePermission() {
        // Checks only the write permission, while the request below asks for read as well.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionGranted();
        }
    }

    /** Makes the save folder, so the editors and My Album find it. */
    public void onStoragePermissionGranted() {
        // mkdirs also creates missing parent folders and does nothing when the folder exists; its
        // result is not checked. An override that skips super loses this step.
        new File(StorageUtil.getSaveDirectory()).mkdirs();
    }

    /** Adds a saved file to the media library so galleries show it. */
    public void notifyMediaScanner(String path) {
        // Null MIME types let the scanner infer the type from the file extension; no completion
        // callback is given.
        MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
    }

    /** Opens the store app on the package's page, or the web store page without a store app. */
    public void openAppInStore(String pkg) {
        try {
            // market: URIs are handled by an installed store app; without one, startActivity
            // throws ActivityNotFoundException and the web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdsHelper.storeBaseUrl + pkg)));
        }
    }

    /** Shares the store link of the package as text. */
    public void shareApp(String title, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, AdsHelper.storeBaseUrl + pkg);
        // The chooser lists every app that accepts plain text.
        startActivity(Intent.createChooser(intent, title));
    }

    public void sendEmail(String to, String subject, String body) {
        // SENDTO with a mailto URI limits the choice to e-mail apps; the address also goes into
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(intent, subject));
    }

    /** Lists the promoted apps; a tap opens that app in the store. */
    public void showBestApps() {
        // The application's own list, so the manifest's application class must be MyApplication;
        // an empty list shows a dialog with only the title.
        final ArrayList<AdItem> ads = ((MyApplication) getApplicationContext()).getAds();
        new AlertDialog.Builder(this)
                .setTitle(R.string.best_apps)
                .setAdapter(new AppListAdapter(this, ads), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position in this same list that the adapter
                        // shows.
                        openAppInStore(ads.get(which).getPackageName());
                    }
                })
                .show();
    }

    /** Sends the image to one app; opens that app's store page if it is not installed. */
    public void shareToApp(String file, String title, String text, String pkg) {
        Intent intent = imageIntent(file, title, text);
        // setPackage limits the intent to that one app; when it is not installed, startActivity
        // throws and the store page opens instead.
        intent.setPackage(pkg);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openAppInStore(pkg);
        }
    }

    /** Sends the image to an app the user picks. */
    public void shareFile(String file, String title, String text) {
        startActivity(Intent.createChooser(imageIntent(file, title, text), title));
    }

    private Intent imageIntent(String file, String title, String text) {
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in one of its paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(file));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // FLAG_FULLSCREEN hides the status bar for this window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
