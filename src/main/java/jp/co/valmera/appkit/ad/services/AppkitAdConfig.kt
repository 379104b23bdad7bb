/*
 * Reads the app-open ad switch from a boolean resource once, on first access.
 */
package jp.co.valmera.appkit.ad.services

import jp.co.valmera.appkit.R
import app.resources.getBooleanResource

object AppkitAdConfig {
    val isOpenAdEnabled = getBooleanResource(R.bool.appkit_app_open_ad)
}
