/*
 * Keeps at most one app-open ad in a process-wide singleton. loadAd starts a background request
 * unless a fresh ad is held or a load is pending, and the load callback stores the ad with its
 * load time. showAdIfAvailable shows the held ad and attaches a content callback. On dismissal or
 * show failure, that callback reports to the caller, drops the ad, clears isShowing and preloads
 * the next ad.
 */
package jp.co.valmera.appkit.ad.services

import app.adunit.AdUnit
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import jp.co.valmera.appkit.AppkitApplication
import java.util.Date

/** ｵｰﾌﾟﾝ広告を管理するマネージャクラス */
object AppOpenAdManager {

    // 広告を表示したかどうかとそのロード時刻の追跡を開始
    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    var isShowing = false
    private var loadTime: Long = 0

    private val isAdAvailable: Boolean
        get() = appOpenAd != null && wasLoadedRecently

    /**
     * A load is skipped while one is in flight or a fresh ad is held. A fresh ad held reports true
     * at once; a load in flight never calls completion.
     */
    fun loadAd(completion: ((Boolean) -> Unit)? = null) {
        // Fresh means loaded less than four hours ago. An ad loaded 3.5 hours ago is reported at
        // once, while one loaded exactly 4 hours ago triggers a new load.
        if (isAdAvailable) {
            completion?.invoke(true)
            return
        }
        if (isLoading) return

        // Set before the request so that overlapping calls do not start a second load; both load
        // callbacks clear it.
        isLoading = true
        AppOpenAd.load(
            AppkitApplication.context,
            AdUnit.appOpen.adUnitId,
            AppkitAdAdService.buildAdRequest(),
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            AppOpenLoadCallback(completion),
        )
    }

    fun showAdIfAvailable(activity: Activity, completion: (Boolean) -> Unit) {
        // 別の広告が表示されていないか確認
        if (isShowing) return

        // 利用可能な広告がない場合は、新しい広告を読み込もうとする
        val ad = appOpenAd ?: run {
            // The caller is told false at once. The background load has no completion, so its ad
            // becomes usable only on a later call.
            completion(false)
            loadAd()
            return
        }

        // FullScreenContentCallback を設定して、広告が閉じられたら次の広告を読み込めるようにする
        ad.fullScreenContentCallback = AppOpenContentCallback(completion)
        // Set before show so that re-entrant calls are rejected until the content callback clears
        // it.
        isShowing = true
        ad.show(activity)
    }

    private val wasLoadedRecently: Boolean
        get() {
            val dateDifference = Date().time - loadTime
            val numMilliSecondsPerHour: Long = 3_600_000 // 1時間はミリ秒単位
            return dateDifference < numMilliSecondsPerHour * 4 // 4時間
        }


    /** ｵｰﾌﾟﾝ広告の読み込み完了通知を設定するためのコールバック */
    class AppOpenLoadCallback(private val callback: ((Boolean) -> Unit)?) : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            // 広告がロードされたら、広告オブジェクトを保持し、ロード時刻を記録
            appOpenAd = ad
            isLoading = false
            loadTime = Date().time

            callback?.invoke(true)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            isLoading = false
            callback?.invoke(false)
        }
    }

    class AppOpenContentCallback(private val completion: (Boolean) -> Unit) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            completion(true)
            appOpenAd = null
            isShowing = false
            loadAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            completion(false)
            appOpenAd = null
            isShowing = false
            loadAd()
        }

        override fun onAdShowedFullScreenContent() {

        }
    }
}
