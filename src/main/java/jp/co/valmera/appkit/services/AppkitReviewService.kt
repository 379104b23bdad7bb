/*
 * Shows the review prompt on its own initiative at most once, tracking state in a
 * preference-backed int. showReviewDialog sets that int before displaying, and the dismiss
 * listener updates it afterwards. Any value other than -1 stops the automatic requests, while
 * showReviewDialog itself always shows the dialog.
 */
package jp.co.valmera.appkit.services

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import jp.co.valmera.appkit.fragments.SettingsPromptDialogFragment

/**
 * レビュー依頼の仕組み
 */
object AppkitReviewService {
    private const val REVIEW_SERVICE_RATE = "review_service_rate"
    // -1:未表示 / 0:表示済み / 1:ダイアログを閉じた
    private var reviewRate = AppkitPreferenceService.getInt(REVIEW_SERVICE_RATE, -1)
    private val isReviewPending get() = reviewRate == -1
    private fun setReviewRate(rate: Int) {
        reviewRate = rate
        AppkitPreferenceService.putInt(REVIEW_SERVICE_RATE, rate)
    }
    private fun showReviewDialogFromHandler(activity: AppCompatActivity, dimBackground: Boolean) =
        showReviewDialog(activity, dimBackground)
    fun requestReviewDelayed(activity: AppCompatActivity, dimBackground: Boolean) {
        // Pending is tested only when posting; the callback three seconds later shows the dialog
        // without checking again.
        if (isReviewPending) {
            Handler(Looper.getMainLooper()).postDelayed({
                showReviewDialogFromHandler(activity, dimBackground)
            }, 3000)
        }
    }
    fun requestReviewIfPending(activity: AppCompatActivity) {
        if (isReviewPending)
            showReviewDialog(activity)
    }
    fun showReviewDialog(activity: AppCompatActivity, dimBackground: Boolean = false) {
        setReviewRate(0) // ユーザーが自分で見に来た場合もレビューモードにして再表示させない。
        SettingsPromptDialogFragment().apply {
            // Dismissal moves the stored state from 0 to 1.
            setDismissListener {
                setReviewRate(1)
            }
            setDimBackground(dimBackground)
        }.showIn(activity.supportFragmentManager)
    }
}
