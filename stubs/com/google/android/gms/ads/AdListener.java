// Stand-in for Google Mobile Ads (AdMob) AdListener: the callbacks BaseActivity and the activities use.
package com.google.android.gms.ads;

/**
 * Ad events; subclasses override the ones they care about (each default does nothing, as in the
 * real SDK).
 */
public abstract class AdListener {
    /**
     * Unlike the SDK, there is no onAdOpened or onAdClicked to override.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
