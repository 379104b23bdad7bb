/*
 * Builds and launches a support email. sendInquiry composes a subject from the app label and
 * package details, and a body that ends in device details. sendEmail wraps them in a mailto intent
 * whose recipient is built from AppkitInfoService.domain.
 */
package jp.co.valmera.appkit.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.resources.getStringResource
import jp.co.valmera.appkit.R

object InquiryMailer {

    private fun sendEmail(context: Context, subject: String, text: String) {
        val intent =
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(supportAddress))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, text)
            }
        context.startActivity(Intent.createChooser(intent, subject))
    }

    private val supportAddress get() = "support@" + AppkitInfoService.domain
    val appInfo: String
        get() {
            return R.string.appkit_app_label.getStringResource() +
                "(android " +
                AppkitInfoService.packageName +
                ",Ver" +
                AppkitInfoService.versionName +
                ")"
        }
    val deviceInfo: String
        get() {
            // The four build fields are joined with no separator between them.
            val device =
                Build.BRAND +
                    Build.MANUFACTURER +
                    Build.MODEL +
                    Build.PRODUCT
            val androidVersion: String = Build.VERSION.RELEASE
            val app: String = AppkitInfoService.packageName
            val version: String =
                AppkitInfoService.versionName + "/" + AppkitInfoService.versionCode
            // Produces four lines; for example, version name 1.2 with code 12 gives
            // Version:1.2/12.
            return "Device:$device\nAndroid:$androidVersion\nApp:$app\nVersion:$version"
        }

    fun sendInquiry(context: Context) {
        sendEmail(
            context,
            appInfo +
                R.string.appkit_inquiry_subject.getStringResource(),
            R.string.appkit_inquiry_body.getStringResource() + "\n\n" + deviceInfo,
        )
    }
}
