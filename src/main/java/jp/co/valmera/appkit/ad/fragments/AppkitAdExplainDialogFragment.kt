/*
 * Shows a non-cancelable explanation dialog in the splash theme, whose continue button hands
 * control back to the caller through onContinue.
 */
package jp.co.valmera.appkit.ad.fragments

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import databinding.ExplainDialogBinding
import jp.co.valmera.appkit.ad.R
import jp.co.valmera.appkit.fragments.BaseDialogFragment

class AppkitAdExplainDialogFragment : BaseDialogFragment() {
    var onContinue: (() -> Unit)? = null

    override fun createDialog(activity: FragmentActivity): Dialog {
        val dialog = Dialog(requireActivity(), R.style.SplashDialogTheme)

        setupWindow(dialog)
        val inflater = activity.layoutInflater
        val binding = ExplainDialogBinding.inflate(inflater)
        dialog.setContentView(binding.root)
        this.isCancelable = false // タッチによるキャンセル無効

        // onContinue is read on each click, so it may be assigned after the dialog is built. When
        // it is null, a click does nothing.
        binding.continueButton.setOnClickListener { onContinue?.invoke() }

        return dialog
    }
}
