// Stand-in for Google Mobile Ads (AdMob) InterstitialAd: a full-screen ad that is never served.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * No ad is served: a load reports ERROR_CODE_NO_FILL, the ad never becomes ready, and show()
 * on an ad that is not ready does nothing, as in the SDK.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        // The stand-in needs nothing from the context.
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        // The SDK reports later on the main thread; here the listener runs at once, inside loadAd.
        if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded && adListener != null) adListener.onAdClosed();
    }
}
