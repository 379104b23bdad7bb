/*
 * Base for dialog fragments whose subclasses build their own Dialog: onCreateDialog passes the
 * attached activity to createDialog and falls back to the default dialog when there is none. A
 * subclass calls setupWindow on the dialog it has just made, before setting any content view, and
 * onStart then clears the window background to transparent. showIn adds the fragment under its
 * simple class name as the tag.
 */
package jp.co.valmera.appkit.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.resources.px
import app.resources.getStringResource

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Computed once from 320f through px when the fragment is constructed; subclasses read it
     * through getDialogWidth.
     */
    private val dialogWidth: Int = 320f.px

    // Takes the dialog that createDialog builds: the fragment's dialog property is still null then.
    protected fun setupWindow(dialog: Dialog) {
        dialog.window?.let { window ->
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    protected fun getDialogWidth() = dialogWidth

    open fun showIn(manager: FragmentManager) {
        // commitAllowingStateLoss does not throw after the host's state is saved, but the added
        // fragment may then be lost on restore.
        manager.beginTransaction().add(this, javaClass.simpleName).commitAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            (activity?.let(this::createDialog) ?: super.onCreateDialog(savedInstanceState))

    override fun onStart() {
        super.onStart()
        // super.onStart runs first so the dialog and window already exist here.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun createDialog(activity: FragmentActivity): Dialog

    data class Item(val title: String, val action: () -> Unit) {
        /**
         * The string is resolved once at construction, so title holds fixed text, not the id.
         */
        constructor(titleResId: Int, action: () -> Unit) :
            this(titleResId.getStringResource(), action)
    }
}
