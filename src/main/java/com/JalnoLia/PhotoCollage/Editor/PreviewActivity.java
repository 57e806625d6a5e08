/*
 * Shows a saved image whose path arrives in the PATH_KEY extra, and offers sharing it to two
 * specific apps or through a general share. onCreate sizes the player area to half the screen
 * width, loads the preview with Glide and wires the share buttons. setupAds then picks a promotion
 * ad from the application's list and loads the banner. filePath is the state that onCreate and
 * onClick share. Leaving goes through an interstitial whose completion callback finishes the
 * activity.
 */
package com.JalnoLia.PhotoCollage.Editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalnoLia.PhotoCollage.Editor.base.BaseActivity;
import com.JalnoLia.PhotoCollage.Editor.base.MyApplication;
import com.JalnoLia.PhotoCollage.Editor.ui.ToolbarView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;

import com.bumptech.glide.Glide;
import lib.ads.core.AdsHelper;
import lib.ads.core.data.AdItem;

import java.util.ArrayList;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, ToolbarView.OnBackClickListener {
    private String filePath;
    private AdItem selectedAd;


    /**
     * Scans the application's ad list from the last entry backwards and keeps the first enabled ad
     * whose package differs from this app; with three entries it checks index 2, then 1, then 0.
     * With no match, the promo image and the includeMain view are hidden.
     */
    private void setupAds() {
        loadBanner(R.id.admobBanner, AdSize.SMART_BANNER);
        final ImageView imgAds = (ImageView) findViewById(R.id.imgAds);
        ArrayList<AdItem> listAds = ((MyApplication) getApplicationContext()).getAds();
        if (listAds.size() > 0) {
            for (int i = listAds.size() - 1; i >= 0; i--) {
                AdItem adItem = listAds.get(i);
                if (!adItem.getPackageName().equals(getPackageName()) && adItem.isEnabled()) {
                    selectedAd = adItem;
                    break;
                }
            }
        }
        final View includeMain = findViewById(R.id.includeMain);
        if (selectedAd != null) {
            // The image URL is AdsHelper.imageBaseUrl followed by the ad's image name, and Glide
            // keeps it in the disk cache with DiskCacheStrategy.ALL.
            Glide.with(this).load(AdsHelper.imageBaseUrl + selectedAd.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgAds);
            imgAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppInStore(selectedAd.getPackageName());
                }
            });
        } else {
            imgAds.setVisibility(View.GONE);
            includeMain.setVisibility(View.GONE);
        }
        initAds();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when showInterstitial reports completion through the callback,
        // not directly on back.
        showInterstitial(new AdCallback() {
            @Override
            public void onComplete() {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each share button does nothing while filePath is null; the store link is storeBaseUrl
        // followed by this app's package name.
        switch (v.getId()) {
            case R.id.btnShareFace:
                if (filePath != null) {
                    shareToApp(filePath, getString(R.string.app_name),
                            AdsHelper.storeBaseUrl + getPackageName(), AppConstants.FACEBOOK_PACKAGE);
                }
                break;
            case R.id.btnShareInsta:
                if (filePath != null) {
                    shareToApp(filePath, getString(R.string.app_name),
                            AdsHelper.storeBaseUrl + getPackageName(), AppConstants.INSTAGRAM_PACKAGE);
                }
                break;
            case R.id.btnShareMore:
                if (filePath != null) {
                    shareFile(filePath, getString(R.string.app_name),
                            AdsHelper.storeBaseUrl + getPackageName());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AdsHelper.init is called before anything below reads AdsHelper.screenWidth.
        AdsHelper.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ToolbarView toolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        toolbar.setOnBackClickListener(this);
        toolbar.setTitle(getString(R.string.preview_activity));
        toolbar.setNextText(getString(R.string.strSave));
        toolbar.setTextBack(getString(R.string.icon_back_md));
        toolbar.showNextText();
        RelativeLayout rlControl = (RelativeLayout) findViewById(R.id.rlPlayerVideo);
        // Gives a square area half the screen width on each side, for example 540 by 540 on a
        // screen 1080 wide.
        rlControl.getLayoutParams().height = AdsHelper.screenWidth / 2;
        rlControl.getLayoutParams().width = AdsHelper.screenWidth / 2;

        ImageView imgPreview = (ImageView) findViewById(R.id.imagePreview);
        TextView tvPath = (TextView) findViewById(R.id.tvPath);

        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra(AppConstants.PATH_KEY);
            Glide.with(this).load(filePath).into(imgPreview);
            // The label ends with the output folder path from AppConstants and a trailing slash.
            tvPath.setText(getString(R.string.video_save_des) + AppConstants.FOLDER_PATH + "/");

        }
        findViewById(R.id.btnShareFace).setOnClickListener(this);
        findViewById(R.id.btnShareInsta).setOnClickListener(this);
        findViewById(R.id.btnShareMore).setOnClickListener(this);
        updateProgress(2);
        setupAds();
    }
}
