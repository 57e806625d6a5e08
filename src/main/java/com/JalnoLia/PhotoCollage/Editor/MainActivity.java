/*
 * Home screen of the collage editor. onCreate initialises AdsHelper, binds views through
 * ButterKnife, wires the toolbar and navigation listeners, checks storage permission and then
 * builds the ad area. The Square, Snap and Collage buttons each start PickImageActivity with a
 * mode extra once storage permission is held; otherwise they ask for permission again. Pressing
 * back closes any open drawer, or else shows an interstitial followed by an exit dialog.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.JalnoLia.PhotoCollage.Editor.adapter.AppListAdapter;
import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.base.MyApplication;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmDialog;
import com.JalnoLia.PhotoCollage.Editor.dialog.SaveConfirmListener;
import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.material.navigation.NavigationView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import lib.ads.core.AdsHelper;
import lib.ads.core.data.AdItem;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends BaseActivity implements ToolbarView.OnBackClickListener,
        ToolbarView.OnMenuClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Names the Intent extra that carries one of the three MODE_ values to PickImageActivity.
     */
    public static String EXTRA_MODE_KEY = "isSingle";
    public static String MODE_SQUARE = "SQUARE";
    public static String MODE_SNAP = "SNAP";
    public static String MODE_COLLAGE = "COLLAGE";
    /**
     * First enabled ad item for a package other than this app; it stays null when none qualifies,
     * and then the promo section is hidden.
     */
    private AdItem selectedApp = null;

    @BindView(R.id.mMainToolbar)
    ToolbarView mToolbarView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;

    /**
     * Loads the banner, creates the exit dialog, picks selectedApp, and fills or hides the promo
     * area, in that order. It then calls initAds.
     */
    private void setupAds() {
        int width = AdsHelper.screenWidth;
        // adWidth is two thirds of the screen width (for example 1080 → 720 px). That value is
        // passed through convertPixelsToDp, and the result is raised to at least 250.
        int adWidth = width * 48 / 72;
        int adHeight = (int) convertPixelsToDp(adWidth, this);
        if (adHeight < 250) {
            adHeight = 250;
        }

        // If the listener's onAdLoaded() callback fires, the my_banner view is hidden.
        loadBanner(R.id.admobBanner
                , new AdSize(AdSize.FULL_WIDTH, adHeight),
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        findViewById(R.id.my_banner).setVisibility(View.GONE);
                    }
                });

        // Built here so that onBackPressed can rely on it; onCreate calls setupAds, so the dialog
        // exists once creation finishes.
        exitDialog = new SaveConfirmDialog(this);
        exitDialog.setExitMode(true);

        ImageView imgAds = (ImageView) findViewById(R.id.imgAds);

        ArrayList<AdItem> ads = ((MyApplication) getApplicationContext()).getAds();
        if (ads.size() > 0) {
            for (int i = 0; i < ads.size(); i++) {
                AdItem item = ads.get(i);
                // Skips this app's own package and disabled entries; the first item that passes
                // becomes selectedApp.
                if (!item.getPackageName().equals(getPackageName()) && item.isEnabled()) {
                    selectedApp = item;
                    break;
                }
            }
        }

        View includeMain = findViewById(R.id.includeMain);

        if(selectedApp != null){
            RequestBuilder<Drawable> request = Glide.with(this)
                    .load(AdsHelper.imageBaseUrl + selectedApp.getImage() );

            request.thumbnail(0.5f);
            // DiskCacheStrategy.ALL keeps both the downloaded source and the decoded result on
            // disk.
            request.diskCacheStrategy(DiskCacheStrategy.ALL).into(imgAds);

            // Tapping the promo image opens the store page of selectedApp.
            imgAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppInStore(selectedApp.getPackageName());
                }
            });

            // Reverses the list object returned by getAds in place, so the adapter below shows the
            // items last-first.
            Collections.reverse(ads);
            ListView listView = (ListView) findViewById(R.id.lvApps);
            AppListAdapter adapter = new AppListAdapter(this, ads);
            listView.setAdapter(adapter);
        }else{
            // With no qualifying item, the whole includeMain block is hidden and the app list
            // never gets an adapter.
            includeMain.setVisibility(View.GONE);
        }

        initAds();
    }

    private SaveConfirmDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; setupAds later reads AdsHelper.screenWidth and imageBaseUrl.
        AdsHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView: binding runs MainActivity_ViewBinding, which fills the
        // @BindView fields and the button listeners, and those fields are null until then.
        ButterKnife.bind(this);
        mToolbarView.setTitle(getString(R.string.app_name));
        mToolbarView.setTitleColor(ContextCompat.getColor(this, R.color.textColorMain1));
        mToolbarView.setOnBackClickListener(this);
        mToolbarView.setOnMenuClickListener(this);

        navigationView.setNavigationItemSelectedListener(this);
        checkStoragePermission();

        setupAds();
    }

    @Override
    public void onBackPressed() {
        // A drawer open on either side takes priority over leaving.
        if (drawer.isDrawerOpen(GravityCompat.START) || drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawers();
        } else {
            // Leaving goes through showInterstitial first, then the exit dialog.
            showInterstitial(new AdCallback() {
                @Override
                public void onComplete() {
                    // The dialog is in exit mode, and both of its choices simply finish the
                    // activity.
                    SaveConfirmListener saveConfirmListener = new SaveConfirmListener() {
                        @Override
                        public void onSave() {
                            finish();
                        }

                        @Override
                        public void onExit() {
                            finish();
                        }
                    };
                    exitDialog.setListener(saveConfirmListener);
                    exitDialog.show();
                }
            });
        }
    }

    @Override
    public void onMenuClick() {
        // The toolbar menu icon opens the END drawer, and the back icon opens the START drawer
        // instead of navigating away.
        drawer.openDrawer(GravityCompat.END);
    }

    @Override
    public void onBackClick() {
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_share) {
            shareApp(getString(R.string.app_name), getPackageName());
        } else if (id == R.id.nav_rate) {
            openAppInStore(getPackageName());
        } else if (id == R.id.nav_send) {
            sendEmail(AdsHelper.feedbackEmail, getString(R.string.app_name), "");
        }

        // Only the START drawer is closed. Returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @OnClick(R.id.btnSquare)
    public void onClickSquare() {
        // Without permission the tap only re-requests it; the user has to tap again after
        // granting.
        if (hasStoragePermission()) {
            Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
            intent.putExtra(EXTRA_MODE_KEY, MODE_SQUARE);
            startActivity(intent);
        } else {
            checkStoragePermission();
        }
    }

    @OnClick(R.id.btnSnapPic)
    public void onClickSnapPic() {
        if (hasStoragePermission()) {
            Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
            intent.putExtra(EXTRA_MODE_KEY, MODE_SNAP);
            startActivity(intent);
        } else {
            checkStoragePermission();
        }
    }

    @OnClick(R.id.btnCollage)
    public void onClickCollage() {
        if (hasStoragePermission()) {
            Intent intent = new Intent(MainActivity.this, PickImageActivity.class);
            intent.putExtra(EXTRA_MODE_KEY, MODE_COLLAGE);
            // Only the collage mode sets is_scrap_book, and it sets it to false.
            intent.putExtra("is_scrap_book", false);
            startActivity(intent);
        } else {
            checkStoragePermission();
        }
    }

    @OnClick(R.id.btnAlbumMain)
    public void onClickAlbum() {
        startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
    }

    @OnClick(R.id.btnBestApp)
    public void onClickBestApp() {
        showBestApps();
    }

    /**
     * From API 23, the runtime grant of WRITE_EXTERNAL_STORAGE decides between
     * requestStoragePermission and onStoragePermissionGranted. Older versions grant at install
     * time, so they go straight to onStoragePermissionGranted.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                onStoragePermissionGranted();
            }
        } else {
            onStoragePermissionGranted();
        }
    }

    @OnClick(R.id.btnMakeVideo)
    public void onClickMakeVideo() {
        // Opens the store page for the package in AppConstants.VIDEO_SLIDE_PACKAGE rather than an
        // in-app screen.
        openAppInStore(AppConstants.VIDEO_SLIDE_PACKAGE);
    }
}
