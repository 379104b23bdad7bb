/*
 * Holds shared ad settings. It builds ad requests, initializes the Mobile Ads SDK with test
 * devices, decides how the splash interstitial is handled and writes a text report of ad unit ids.
 * The used and explained flags are read from preferences when the object is first accessed. Their
 * setters update memory and preferences together.
 */
package jp.co.valmera.appkit.ad.services

import app.adunit.AdUnit
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import jp.co.valmera.appkit.ad.R
import jp.co.valmera.appkit.services.AppkitPreferenceService
import app.resources.getStringResource

object AppkitAdAdService {
    private var used = AppkitPreferenceService.getBoolean("AdService.used", false)
    private var explained = AppkitPreferenceService.getBoolean("AdService.explained", false)

    /**
     * Each id is checked against the publisher prefix resource, and a mismatch adds " ng ca app
     * pub" on the same line, so a bad id prints as " ng ca app pub <id>". A unit with an empty id
     * prints its name, " empty" and its error code line.
     */
    fun getDebugInfo(): String {
        var result = ""

        // 親広告ユニット
        val adUnitIdRoot = R.string.appkit_admob_ca_app_pub.getStringResource()
        val appId = R.string.AdMob_app_id.getStringResource()
        result += "ads application id\n"
        if (!appId.startsWith(adUnitIdRoot)) result += " ng ca app pub"
        result += " $appId\n"

        // 個別広告ユニット
        AdUnit.all.forEach {
            result += "${it.name}\n"
            val id = it.adUnitResId.getStringResource()
            if (id.isEmpty()) {
                result += " empty\n"
            } else {
                if (!id.startsWith(adUnitIdRoot)) result += " ng ca app pub"
                result += " $id\n"
            }
            // loadState holds what InterstitialAdManager last wrote: 98 while loading, 99 once
            // loaded, or an error code.
            result += " errorCode is ${it.loadState}\n"
        }

        return result
    }

    fun buildAdRequest(): AdRequest = AdRequest.Builder().build()

    /**
     * Chosen from a string resource on each read. "EveryTime" or an unknown mode gives DoShow.
     * "AfterEx" gives DoNotShow until used is set, then Explain until explained is set, then
     * DoShow.
     */
    val splashInterstitialStatus: SplashInterstitialStatus
        get() = when (R.string.appkit_splash_interstitial_mode.getStringResource()) {
            "EveryTime" -> SplashInterstitialStatus.DoShow
            "AfterEx" -> if (!used) SplashInterstitialStatus.DoNotShow else if (!explained) SplashInterstitialStatus.Explain else SplashInterstitialStatus.DoShow
            else -> SplashInterstitialStatus.DoShow
        }

    fun setExplained(value: Boolean) {
        explained = value
        AppkitPreferenceService.putBoolean("AdService.explained", value)
    }

    fun setUsed(value: Boolean) {
        used = value
        AppkitPreferenceService.putBoolean("AdService.used", value)
    }

    fun initialize(context: Context) {
        // Initialization runs asynchronously and its handler does nothing, so the settings below
        // are applied without waiting for it.
        MobileAds.initialize(context) { onInitializationComplete(it) }

        // Ad audio is set to 0.01 on the SDK's app volume scale of 0 to 1.
        MobileAds.setAppVolume(0.01f)

        // テストデバイスIDリスト
        val testDeviceIds = listOf(
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "AD756D0C469A3F1C5E2B744C1B61031B",
            "4662F4209ED2B29A5B065986FFAEDC63",
            "19E112B7A4C2E292C12B41EE98EA507B",
            "B890A4C79585E4A96F9EF815C44ADBF9",
            "9DF7CC9FE240FC0D338760FED0F259CA",
            "5897911CE3DCE5E6ADFDA14D33A04480",
            "043EDA9B4A07613360C27DE62799AAC1",
            "311A1EA44D8AF8F4AFC3748997795017",
            "5CF5105E1C3ABC1832CF9B79383978D3",
            "F23905BF71EA4D5F0400F426B6200598",
            "03E58BDCFE797D70CA8FA2505618EBDA",
            "943559A2A67F181CDC1976434980141E",
            "8C873CF95FEE19CB4F8901A7B0096E10",
            "C53485D3EC779DC2757D26B7CE144EAC",
            "16325BE6F623E420A80064A128B624CB",
            "DC618882AA5EC47A547BBA102DF48160",
            "B669709354683DAB252180C21E0A7EF9",
            "9F422C1F8F93757A3D189C954A8FB4F7",
            "3161D03A359CB019EEA48DBF2309E844",
            "EEA02A21D4DF5893D7F880F2A8C57F39",
            "5E745E34CC4E0E14920AFCE01A366682",
            "D6937A29C3CCA3EDF76A6CE1AB9E5A21",
            "1CFEF872CF75FB2124F5C3CB9841F771",
            "74C7CE19D979F2016FD61139DD2D4FAE",
            "BA515C9D9EEF16C7A6A28D451368F54D",
            "268134922F1D53213447186CFC58C7F1",
            "F5E64C12A59CAADA80612FAE044B07E2",
            "BD97575D85216BCE51DA1BB27FC0FE0F",
            "B02E4386CBD81860F95DBCFAD4F20288"
        )
        // Devices whose ids are in this list receive test ads, and the configuration applies to
        // requests made afterwards.
        val config = RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
        MobileAds.setRequestConfiguration(config)
    }

    private fun onInitializationComplete(initializationStatus: InitializationStatus) {
    }

    enum class SplashInterstitialStatus {
        DoNotShow, DoShow, Explain
    }
}
