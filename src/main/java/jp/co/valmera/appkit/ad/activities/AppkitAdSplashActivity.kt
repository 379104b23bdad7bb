/*
 * This splash variant chooses its path from the ad service's status. It either opens the main
 * activity after one second, or it loads an app-open or interstitial ad behind an eight-second
 * fallback timer. A successful load cancels the timer and shows the ad, and a failed load
 * reschedules navigation after one second. After an interstitial is shown, navigation waits for
 * the next onResume. The ad manager is reset and dropped on back, on destroy and on navigation.
 */
package jp.co.valmera.appkit.ad.activities

import app.adunit.AdUnit
import android.annotation.SuppressLint
import jp.co.valmera.appkit.activities.AppkitSplashActivity
import jp.co.valmera.appkit.ad.fragments.AppkitAdExplainDialogFragment
import jp.co.valmera.appkit.ad.services.AppOpenAdManager
import jp.co.valmera.appkit.ad.services.AppkitAdAdService
import jp.co.valmera.appkit.ad.services.AppkitAdConfig
import jp.co.valmera.appkit.ad.services.InterstitialAdManager
import jp.co.valmera.appkit.services.ContentSelectLogger

@SuppressLint("CustomSplashScreen")
class AppkitAdSplashActivity : AppkitSplashActivity() {
    override fun scheduleDefaultNavigation() {
        // With DoNotShow, the app is marked used and navigation follows after 1000 ms. Any other
        // status starts an ad load and posts an 8000 ms fallback, which the ad callbacks cancel or
        // replace.
        val delay = when (AppkitAdAdService.splashInterstitialStatus) {
            AppkitAdAdService.SplashInterstitialStatus.DoNotShow -> {
                AppkitAdAdService.setUsed(true)
                1000L
            }
            else -> {
                loadSplashAd()
                8000L
            }
        }
        postNavigation(delay)
    }

    private var interstitialAd: InterstitialAdManager? = null
    private fun loadInterstitialAd() {
        val adUnit = AdUnit.interstitial
        // With a blank unit id no ad loads, so the 8-second fallback is the only navigation left.
        if (adUnit.adUnitId.isBlank()) {
            return
        }
        val ad = InterstitialAdManager(adUnit).also { ad ->
            ad.onLoaded = {
                cancelNavigation()
                when (AppkitAdAdService.splashInterstitialStatus) {
                    // The Explain status shows a dialog first. The ad appears only when the
                    // dialog's onContinue runs, and that also records the explanation as given.
                    AppkitAdAdService.SplashInterstitialStatus.Explain -> AppkitAdExplainDialogFragment().also { explain ->
                        explain.onContinue = {
                            AppkitAdAdService.setExplained(true)
                            showInterstitialAd()
                        }
                    }.showIn(supportFragmentManager)
                    else -> {
                        showInterstitialAd()
                    }
                }

            }
            // Once the ad is shown, onLoaded is cleared so it cannot run again. The splash views
            // are removed, which leaves an empty screen behind the ad.
            ad.onShown = {
                ad.onLoaded = null
                binding.root.removeAllViews()
            }
            // A failed load replaces the 8-second fallback with a 1-second navigation.
            ad.onLoadFailed = {
                postNavigation(1000)
            }

        }.also { ad ->
            ad.loadAd()
        }
        interstitialAd = ad
    }

    // Set once the interstitial is shown; navigation continues when the activity resumes.
    private var pendingNavigation = false

    private fun showInterstitialAd() {
        interstitialAd?.show(this)
        // The flag is set right after the show call, so the next onResume opens the main activity.
        pendingNavigation = true
    }

    private fun loadSplashAd() {
        // When app-open ads are enabled in the config, they take the place of the interstitial.
        if (AppkitAdConfig.isOpenAdEnabled) {
            loadAppOpenAd()
        } else {
            loadInterstitialAd()
        }
    }

    private fun loadAppOpenAd() {
        AppOpenAdManager.loadAd { success ->
            if (success) {
                removeAdViews()
                cancelNavigation()

                // navigateToMain runs after the show attempt whether or not the ad appeared. Only
                // a successful show is logged.
                AppOpenAdManager.showAdIfAvailable(this) { success ->
                    if (success) {
                        ContentSelectLogger.logSelectContent("appOpenAd", "start")
                    }
                    navigateToMain()
                }
            } else {
                postNavigation(1000)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The super call cancels navigation and finishes the splash. Dropping the ad here also
        // stops it from showing over a closing activity.
        interstitialAd?.reset()
        interstitialAd = null
    }

    override fun onDestroy() {
        // The ad's callbacks would otherwise schedule navigation again from the destroyed splash.
        interstitialAd?.reset()
        interstitialAd = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Example: an interstitial is shown, pendingNavigation becomes true, and when the activity
        // resumes after the ad, the main activity opens.
        if (pendingNavigation) {
            navigateToMain()
        }
    }

    override fun navigateToMain() {
        // The ad is cleared before the base navigation, so none of its callbacks can act once the
        // splash has finished.
        interstitialAd?.reset()
        interstitialAd = null
        super.navigateToMain()
    }
}
