// Stand-in for Google Mobile Ads (play-services-ads), which is not served here.
// An anchored adaptive banner here is as wide as asked and 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
