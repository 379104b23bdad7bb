// Stand-in for Google Mobile Ads (play-services-ads), which is not served here.
// Loads answer "no fill" unless a test calls setTestFill(true); the shipped app never does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static boolean testFill = false;
    private static float appVolume = 1f;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** Makes every later load fill (true) or answer no fill (false). For tests only. */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(new InitializationStatus() {
                    });
                }
            }
        });
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Runs the callback later on the main thread, as the SDK delivers its callbacks. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Answers a load: the filled ad when testFill is set, else a "no fill" error (code 3). */
    public static <T> void deliverLoad(final T filledAd, final LoadCallback<T> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (testFill) {
                    callback.onLoaded(filledAd);
                } else {
                    callback.onFailed(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", AdError.UNDEFINED_DOMAIN));
                }
            }
        });
    }

    /** Shows a full-screen ad: showed, then dismissed, each on the main thread. */
    public static void deliverShow(final FullScreenContentCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }

    public interface LoadCallback<T> {
        void onLoaded(T ad);

        void onFailed(LoadAdError error);
    }
}
