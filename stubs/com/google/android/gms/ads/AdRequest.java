// Stand-in for Google Mobile Ads (AdMob) AdRequest: a request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error an ad request gets when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
