/*
 * Wraps one AdMob AdView in a FrameLayout and drives its loading and lifecycle. loadBanner sizes
 * an anchored adaptive banner to the screen width and points it at the footer banner unit. It
 * records progress in that unit's shared loadState and returns a pixel height for the host layout.
 * pauseAd, resumeAd and destroyAd forward to the AdView.
 */
package app.adbanner

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.adunit.AdUnit
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.services.AppkitAdAdService

class AdBannerView(context: Context) : FrameLayout(context, null) {

    private val adView = AdView(context)

    init {
        addView(adView)
    }

    fun destroyAd() {
        adView.destroy()
    }

    fun loadBanner(): Int {
        val displayMetrics = AppkitApplication.instance.resources.displayMetrics
        // Converts the width to dp for the adaptive size, e.g. 1080 px at density 2.75 gives 392
        // dp.
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (displayMetrics.widthPixels / displayMetrics.density).toInt())
        val adUnit = AdUnit.footerBanner
        adView.apply {
            adUnitId = adUnit.adUnitId
            setAdSize(adSize)
            adListener = object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adUnit.loadState = adError.code
                }

                override fun onAdLoaded() {
                    // 読み込み完了
                    adUnit.loadState = 99
                }
                override fun onAdClosed() {
                }
                override fun onAdOpened() {
                }
            }
            // 読み込み中
            adUnit.loadState = 98
            // The state is set to 98 before loading, so it reads as loading until a listener
            // callback replaces it.
            loadAd(AppkitAdAdService.buildAdRequest())
        }
        // Adds 10 dp of margin before converting to pixels, e.g. a 50 dp banner at density 3 gives
        // (50 + 10) × 3 = 180 px.
        return ((adSize.height + 10) * displayMetrics.density).toInt()
    }

    fun pauseAd() {
        adView.pause()
    }
    fun resumeAd() {
        adView.resume()
    }

}
