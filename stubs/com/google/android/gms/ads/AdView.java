// Stand-in for Google Mobile Ads (play-services-ads), which is not served here.
// A plain FrameLayout: loadAd tells the AdListener "no fill" (code 3), or loaded under test fill.
// In a layout it takes its unit and size from ads:adUnitId and ads:adSize (BANNER: 320 x 50 dp).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused = false;
    private boolean destroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.AdsAttrs, defStyleAttr, 0);
        adUnitId = values.getString(R.styleable.AdsAttrs_adUnitId);
        String size = values.getString(R.styleable.AdsAttrs_adSize);
        values.recycle();
        // Only BANNER is known here; the real SDK also accepts other named sizes such as
        // LARGE_BANNER and MEDIUM_RECTANGLE.
        if ("BANNER".equals(size)) {
            adSize = new AdSize(320, 50);
        } else if (size != null) {
            throw new IllegalArgumentException("Unknown ad size: " + size);
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The real SDK throws when the ad size or unit id is unset; this stub loads without checking
     * either of them.
     */
    public void loadAd(AdRequest request) {
        MobileAds.deliverLoad(this, new MobileAds.LoadCallback<AdView>() {
            @Override
            public void onLoaded(AdView ad) {
                if (!destroyed && adListener != null) adListener.onAdLoaded();
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }
}
