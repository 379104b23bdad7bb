package jp.co.valmera.appkit.services

import android.app.Activity
import android.app.AlertDialog
import jp.co.valmera.appkit.R

/**
 * Plain alert dialogs. A finishing activity gets no dialog, since it could not show it.
 */
object AppkitAlertService {
    /**
     * One Close button that only closes the alert.
     */
    fun showAlert(activity: Activity, message: Int) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.appkit_close, null)
            .show()
    }

    /**
     * Yes runs onOk after the dialog closes; No only closes it.
     */
    fun showConfirm(activity: Activity, message: Int, onOk: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.appkit_yes) { _, _ -> onOk() }
            .setNegativeButton(R.string.appkit_no, null)
            .show()
    }
}
