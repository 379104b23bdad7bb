/*
 * Builds a plain Dialog from SettingsDialogBinding with a cancel button and a settings button.
 * setDimBackground and setDismissListener only store values: the dim flag is read in onStart and
 * the listener on cancel, so both must be set before those happen. Cancel goes through
 * sendResultAndDismiss, which dismisses, runs the listener and, when there is no target fragment,
 * sends RESULT_OK to a pending result of the host activity. Settings hands the activity and
 * package name to AppkitConnectionService.openInGooglePlay and dismisses without running the
 * listener or sending a result.
 */
package jp.co.valmera.appkit.fragments

import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import databinding.SettingsDialogBinding
import jp.co.valmera.appkit.services.AppkitConnectionService
import app.resources.px

class SettingsPromptDialogFragment : BaseDialogFragment() {

    private var dimBackground: Boolean = false
    private var dismissListener: (() -> Unit)? = null

    fun setDimBackground(dim: Boolean) {
        dimBackground = dim
    }

    fun setDismissListener(listener: (() -> Unit)?) {
        dismissListener = listener
    }

    override fun createDialog(activity: FragmentActivity): Dialog {
        val dialog = Dialog(activity)
        setupWindow(dialog)

        val binding = SettingsDialogBinding.inflate(activity.layoutInflater)
        dialog.setContentView(binding.root)
        // Sizing comes after setContentView because the inflated root has no layout params until
        // the window adds it.
        binding.root.layoutParams.width = 320f.px
        binding.root.layoutParams.height = 396f.px
        binding.cancelButton.setOnClickListener(this::onCancelClicked)
        // The lambda captures the activity, fragment and dialog so the companion helper needs no
        // instance state.
        binding.settingsButton.setOnClickListener { onSettingsClicked(activity, this, dialog, it) }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Only the dim flag changes the window here; super.onStart has already made the background
        // transparent, and this replaces it with black.
        if (dimBackground && dialog?.window != null) {
            val window = dialog!!.window!!
            val attr = window.attributes
            // 1.0f is the strongest dim, hiding everything behind the dialog.
            attr.dimAmount = 1.0f
            attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window.attributes = attr
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }
    }

    private fun sendResultAndDismiss() {
        // Does nothing when no dialog exists.
        val dialog = this.dialog ?: return
        onDismiss(dialog)
        dismissListener?.invoke()
        // With a target fragment, the dismiss listener is the only notification.
        if (targetFragment != null) return
        // The pending result uses targetRequestCode and FLAG_ONE_SHOT, so it can be sent once; a
        // cancelled one is silently ignored.
        activity?.createPendingResult(
            targetRequestCode, Intent(),
            PendingIntent.FLAG_ONE_SHOT
        )?.let {
            try {
                it.send(Activity.RESULT_OK)
            } catch (ignored: PendingIntent.CanceledException) {
            }
        }
    }

    private fun onCancelClicked(view: View) {
        sendResultAndDismiss()
    }

    companion object {
        private fun onSettingsClicked(
            context: Context,
            fragment: SettingsPromptDialogFragment,
            dialog: Dialog,
            view: View
        ) {
            (context as? Activity)?.let {
                AppkitConnectionService
                    .openInGooglePlay(it, context.packageName)
            }
            // Like cancel this calls onDismiss directly, but the dismiss listener and result path
            // are skipped.
            fragment.onDismiss(dialog)
        }
    }
}
