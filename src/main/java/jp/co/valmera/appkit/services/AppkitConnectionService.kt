/*
 * Collects the app's outward actions in one object: each method either launches an external intent
 * (browser tab, store page, share sheet or inquiry mail) or shows a local screen or dialog. Web
 * URLs are built from AppkitInfoService values. A missing handler becomes an alert rather than an
 * exception.
 */
package jp.co.valmera.appkit.services

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import app.resources.getStringResource
import jp.co.valmera.appkit.R
import jp.co.valmera.appkit.activities.AppkitLocalHtmlActivity

object AppkitConnectionService {
    fun requestReview(activity: AppCompatActivity) = AppkitReviewService.showReviewDialog(activity)

    /**
     * The inquiry mail is only built and launched from the OK callback, so cancelling the confirm
     * dialog sends nothing.
     */
    fun showInquiry(activity: Activity) = AppkitAlertService.showConfirm(
        activity, message = R.string.appkit_inquiry_ask, onOk = {
            InquiryMailer.sendInquiry(activity)
        }
    )

    fun showCopyright(activity: Activity) =
        AppkitLocalHtmlActivity.start(activity, R.string.appkit_copyright, "file:///android_asset/data_html/copyright.html")

    fun openUrl(activity: Activity, uri: String) {
        // Only ActivityNotFoundException is caught, so a device with no app able to open the tab
        // gets an alert instead of a crash.
        try {
            CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(uri))
        } catch (e: ActivityNotFoundException) {
            AppkitAlertService.showAlert(activity, R.string.appkit_browser_not_found)
        }
    }

    fun openAppsPage(activity: Activity) =
        openUrl(activity, "https://" + AppkitInfoService.appsHost + "/android_apps.html?app_id=" + AppkitInfoService.packageName)

    @SuppressLint("QueryPermissionsNeeded")
    fun openInGooglePlay(activity: Activity, appId: String) {
        val marketUrl = "market://details?id=$appId"
        val playIntent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
        // Checks that some activity resolves the market URI before starting it, so a device
        // without a store app shows an alert instead of throwing.
        if (activity.packageManager.queryIntentActivities(playIntent, 0).isNotEmpty())
            activity.startActivity(playIntent)
        else
            AppkitAlertService.showAlert(activity, R.string.appkit_enable_google_play)
    }

    fun openPrivacyPolicy(activity: Activity) =
        openUrl(activity, "https://" + AppkitInfoService.appsHost + "/privacy.html?app_id=" + AppkitInfoService.packageName + "&version=" + AppkitInfoService.versionCode)

    fun openTermsOfUse(activity: Activity) =
        openUrl(activity, "https://" + AppkitInfoService.appsHost + "/terms.html?app_id=" + AppkitInfoService.packageName)

    /**
     * An empty packageName means no target app, and the share goes through a chooser instead of a
     * fixed package.
     */
    enum class ShareType(val packageName: String) {
        Twitter("com.twitter.android"),
        Others(""),
    }

    fun shareApp(activity: Activity){
        share(activity, ShareType.Others, R.string.appkit_share_select_app.getStringResource(), AppkitInfoService.shareText, null)
    }

    fun share(context: Context, shareType: ShareType, title: String, text: String, uri: Uri?) {
        val intent = Intent(Intent.ACTION_SEND)
        // A non-blank package both restricts the intent here and skips the chooser below, so title
        // is used only for Others.
        if (shareType.packageName.isNotBlank())
            intent.setPackage(shareType.packageName)

        if (uri != null) {
            // With an attachment, the MIME type comes from the content resolver for that uri;
            // without one, the share is plain text.
            intent.type = context.contentResolver.getType(uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
        } else {
            intent.type = "text/plain"
        }
        intent.putExtra(Intent.EXTRA_TEXT, text)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (shareType.packageName.isNotBlank())
            context.startActivity(intent)
        else
            context.startActivity(Intent.createChooser(intent, title))
    }

}
