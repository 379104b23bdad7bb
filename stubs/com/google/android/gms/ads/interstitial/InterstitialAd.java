// Stand-in for Google Mobile Ads (play-services-ads), which is not served here.
// load answers "no fill" (code 3) unless MobileAds.setTestFill(true); show reports showed, then dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        MobileAds.deliverLoad(new InterstitialAd(), new MobileAds.LoadCallback<InterstitialAd>() {
            @Override
            public void onLoaded(InterstitialAd ad) {
                callback.onAdLoaded(ad);
            }

            @Override
            public void onFailed(LoadAdError error) {
                callback.onAdFailedToLoad(error);
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * The activity is ignored and nothing appears, whereas the real SDK shows the ad full-screen
     * over it.
     */
    public void show(Activity activity) {
        MobileAds.deliverShow(fullScreenContentCallback);
    }
}
