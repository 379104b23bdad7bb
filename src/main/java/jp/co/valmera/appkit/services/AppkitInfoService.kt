/*
 * Exposes app and device facts read from the application instance and package manager, plus a
 * launch counter persisted through AppkitPreferenceService. The counter is loaded once when the
 * object initializes, and every assignment writes it back. Version values are queried from the
 * package manager on each access.
 */
package jp.co.valmera.appkit.services

import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import app.resources.getStringResource
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.R

object AppkitInfoService {
    val isDebug = false
    init {
        AppkitPreferenceService.getInt(
            "app_launch_count_" + versionCode,
            0
        )
    }
    var launchCount = AppkitPreferenceService.getInt("numberOfLaunch", 0)
        set(value) {
            field = value
            AppkitPreferenceService.putInt("numberOfLaunch", value)
        }

    val domain = R.string.appkit_domain.getStringResource()
    val appsHost = "apps.$domain"
    /**
     * For a package ending in .foo, the text is the app title, a fixed suffix, a newline and a URL
     * on appsHost whose path is /foo.
     */
    val shareText get() = R.string.appkit_app_title.getStringResource() + "アプリ\n" +
            "https://$appsHost/${lastPackageSegment}"
    val lastPackageSegment get() = packageName.split(".").last()
    val versionDescription get() = "Version $versionName $versionCode " + (if (isDebug) "DEBUG" else "")
    val packageName: String
        get() = AppkitApplication.instance.packageName
    val versionCode: String
        get() {
            val context: Context = AppkitApplication.instance
            val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return PackageInfoCompat.getLongVersionCode(pInfo).toString()
        }
    val versionName: String
        get() {
            val context: Context = AppkitApplication.instance
            val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName
        }

    val isPhone: Boolean
        get() = AppkitApplication.instance.resources.configuration.smallestScreenWidthDp < 600

    fun incrementLaunchCount() {
        launchCount += 1
    }

    /**
     * Captured on first access and never refreshed, so a later rotation or resize is not
     * reflected.
     */
    val displayWidthPixels by lazy { AppkitApplication.instance.resources.displayMetrics.widthPixels }
    val displayHeightPixels by lazy { AppkitApplication.instance.resources.displayMetrics.heightPixels }

    }
