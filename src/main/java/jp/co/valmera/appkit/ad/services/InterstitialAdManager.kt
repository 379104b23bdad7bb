/*
 * Loads and shows interstitial ads for one ad unit, reporting each step through optional callbacks
 * and recording progress in the unit's loadState. On a successful load, the ad receives the
 * content callback and is kept until shown; show does nothing if no ad is held. Dismissal starts
 * the next load. The shared AppOpenAdManager.isShowing flag is set while an interstitial is
 * displayed and cleared on dismissal.
 */
package jp.co.valmera.appkit.ad.services

import app.adunit.AdUnit
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import jp.co.valmera.appkit.AppkitApplication

/**
 * インタスティシャル広告の管理クラス
 */
class InterstitialAdManager(val adSpot: AdUnit) {
    private var interstitialAd: InterstitialAd? = null
    var onLoadFailed: ((Int) -> Unit)? = null
    var onLoaded: (() -> Unit)? = null
    var onShown: (() -> Unit)? = null
    var onShowFailed: ((Int) -> Unit)? = null
    var onDismissed: (() -> Unit)? = null
    var status: Int = 0

    val isLoaded get() = interstitialAd != null

    fun loadAd() {
        adSpot.loadState = 98 // 読み込み中
        InterstitialAd.load(AppkitApplication.context, adSpot.adUnitId, AppkitAdAdService.buildAdRequest(), loadCallback)
    }

    /**
     * Clears the callbacks and the held ad but does not stop a pending load, whose result will
     * still be stored.
     */
    fun reset() {
        onLoadFailed = null
        onLoaded = null
        onShown = null
        onShowFailed = null
        onDismissed = null
        interstitialAd = null
    }

    fun show(activity: Activity) {
        interstitialAd?.show(activity)
    }

    private val loadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            adSpot.loadState = 99 // 読み込み完了
            // Attached before the ad is stored, so any later show reports its dismissal or failure
            // here.
            ad.fullScreenContentCallback = contentCallback
            interstitialAd = ad
            onLoaded?.invoke()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            interstitialAd = null
            adSpot.loadState = adError.code
            onLoadFailed?.invoke(adError.code)
        }
    }

    private val contentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            loadAd()
            AppOpenAdManager.isShowing = false
            onDismissed?.invoke()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
            val code = adError?.code ?: 97 // エラー情報なしの表示失敗
            adSpot.loadState = code
            onShowFailed?.invoke(code)
        }

        override fun onAdShowedFullScreenContent() {
            // An interstitial shows only once, so it is dropped here. isLoaded stays false until
            // dismissal starts the next load.
            interstitialAd = null
            AppOpenAdManager.isShowing = true
            onShown?.invoke()
        }
    }
}
