/*
 * Adds a banner ad along the bottom of a given FrameLayout and passes the activity's pause, resume
 * and destroy events on to it.
 */
package jp.co.valmera.appkit.ad.activities

import app.adbanner.AdBannerView
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import jp.co.valmera.appkit.activities.BaseToolbarActivity
import jp.co.valmera.appkit.ad.R

abstract class AppkitAdBannerActivity : BaseToolbarActivity() {

    /**
     * Null until addBannerAd runs, so until then the lifecycle forwards do nothing.
     */
    private var bannerAd: AdBannerView? = null

    override fun onDestroy() {
        bannerAd?.destroyAd()
        super.onDestroy()
    }

    override fun onPause() {
        bannerAd?.pauseAd()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        bannerAd?.resumeAd()
    }

    protected fun addBannerAd(layout: FrameLayout) {
        val ad = AdBannerView(this)
        // The value returned by loadBanner becomes the height of the background strip, so the
        // strip matches the banner's size.
        val height = ad.loadBanner()
        bannerAd = ad

        // The strip spans the full width with a repeating background. Bottom gravity keeps the
        // wrap-content banner at its lower edge.
        val repeatBackground = LinearLayout(this).also {
            it.setBackgroundResource(R.drawable.appkit_ad_background_banner_repeat)
            it.gravity = Gravity.BOTTOM
            layout.addView(
                it,
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
            )
        }

        repeatBackground.addView(
            ad, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }
}
