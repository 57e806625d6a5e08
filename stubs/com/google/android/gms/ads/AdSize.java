// Stand-in for Google Mobile Ads (AdMob) AdSize: only the sizes the activities ask for.
package com.google.android.gms.ads;

/**
 * Size of a banner in dp; FULL_WIDTH and AUTO_HEIGHT are filled in from the container.
 */
public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
