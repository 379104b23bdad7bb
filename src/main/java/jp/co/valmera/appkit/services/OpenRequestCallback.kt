/*
 * A no-argument callback that, when invoked, logs its text as a request selection and then shows a
 * thanks alert.
 */
package jp.co.valmera.appkit.services

import android.app.Activity
import jp.co.valmera.appkit.R

internal class OpenRequestCallback(val text: String, val activity: Activity) : () -> Unit {
    override operator fun invoke() {
        ContentSelectLogger.logRequestSelected(text)
        AppkitAlertService.showAlert(activity, message = R.string.appkit_add_request_thanks)
    }
}
