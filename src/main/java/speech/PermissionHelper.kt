package speech

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import jp.co.valmera.drill.R

/**
 * 録音（RECORD_AUDIO）の許可を確認し、説明と拒否のダイアログを出す。
 */
object PermissionHelper {

    fun isRecordAudioGranted(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Explains why the microphone is needed. onRequest runs when the dialog is closed by its
     * button or by back, and should make the system request.
     */
    fun showRequestDialog(activity: Activity, onRequest: () -> Unit) =
        showMessage(activity, R.string.appkit_record_audio_explain, onRequest)

    /**
     * Tells the user that the drill cannot run without the microphone. onClose runs once the
     * dialog is gone, however it was closed.
     */
    fun showDeniedDialog(activity: Activity, onClose: () -> Unit) =
        showMessage(activity, R.string.appkit_record_audio_denied, onClose)

    /** A message with a Close button; onClose runs however the dialog is closed. */
    private fun showMessage(activity: Activity, message: Int, onClose: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.appkit_close, null)
            .setOnDismissListener { onClose() }
            .show()
    }
}
