/*
 * Describes AdMob ad units, each pairing a name with a string resource holding its production ID
 * and a fixed test ID. The companion holds one shared instance per placement, and `all` lists all
 * ten of them. Each instance carries a mutable loadState, so every caller using an instance sees
 * the same state; AdBannerView, for example, writes footerBanner's.
 */
package app.adunit

import app.resources.getStringResource
import jp.co.valmera.appkit.ad.R
import jp.co.valmera.appkit.services.AppkitInfoService

class AdUnit(
    val name: String,
    val adUnitResId: Int,
    val testAdUnitId: String
) {

    /**
     * Recomputed on every read from the debug flag, so the test ID is used while
     * AppkitInfoService.isDebug is true. The resource lookup needs AppkitApplication.instance to
     * exist.
     */
    val adUnitId: String
        get() = if (AppkitInfoService.isDebug) {
            testAdUnitId
        } else {
            adUnitResId.getStringResource()
        }

    companion object {
        val interstitial = AdUnit("Interstitial" , R.string.AdMob_splash_interstitial_ad_unit_id          , "ca-app-pub-3940256099942544/1033173712")
        val inAppInterstitial = AdUnit("InAppInterstitial" , R.string.AdMob_in_app_interstitial_ad_unit_id          , "ca-app-pub-3940256099942544/1033173712")
        private val inAppInterstitialWithFrequency = AdUnit("InAppInterstitialWithFrequency" , R.string.AdMob_in_app_interstitial_ad_unit_id_with_frequency, "ca-app-pub-3940256099942544/1033173712")
        val footerBanner   = AdUnit("FooterAdaptiveBanner" , R.string.AdMob_footer_banner_ad_unit_id             , "ca-app-pub-3940256099942544/9214589741")
        private val resultBanner   = AdUnit("ResultBanner" , R.string.AdMob_result_banner_ad_unit_id                     , "ca-app-pub-3940256099942544/6300978111")
        private val downloadBanner = AdUnit("DownloadBanner" , R.string.AdMob_download_banner_ad_unit_id                 , "ca-app-pub-3940256099942544/6300978111")
        private val hintRewarded   = AdUnit("HintRewarded" , R.string.AdMob_hint_rewarded_ad_unit_id                     , "ca-app-pub-3940256099942544/5224354917")
        private val againRewarded  = AdUnit("AgainRewarded" , R.string.AdMob_again_rewarded_ad_unit_id                   , "ca-app-pub-3940256099942544/5224354917")
        private val calendarRewarded = AdUnit("CalendarRewarded" , R.string.AdMob_calendar_rewarded_ad_unit_id           , "ca-app-pub-3940256099942544/5224354917")

        val appOpen = AdUnit("AppOpen" , R.string.AdMob_app_open_ad_unit_id, "ca-app-pub-3940256099942544/3419835294")

        /**
         * Includes the private units, so code iterating this list reaches units that are not
         * otherwise reachable.
         */
        val all = arrayListOf(interstitial, inAppInterstitial, inAppInterstitialWithFrequency, footerBanner, resultBanner, downloadBanner, hintRewarded, againRewarded, calendarRewarded, appOpen)
    }

    /**
     * Starts at -1 before any load; AdBannerView stores 98 while loading, 99 when loaded, or the
     * LoadAdError code.
     */
    var loadState = -1

}
