/*
 * Builds a dialog from a view-binding layout, filling an optional title, one line of text per
 * message and up to two buttons from the fields below. The base class calls createDialog, so
 * title, messages, firstButton and secondButton must be set before then; later changes do not
 * reach a dialog that has already been built. A null field hides the matching part of the layout
 * instead of leaving it empty. Each button runs its item's action first and then calls onDismiss.
 */
package jp.co.valmera.drill.fragments.dialog

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.binding.FragmentNavigationDialogBinding
import jp.co.valmera.appkit.fragments.BaseDialogFragment
import jp.co.valmera.appkit.fragments.BaseDialogFragment.Item
import app.resources.px
import app.resources.getStringResource

/**
 * メッセージ用ダイアログ
 */
class MessageDialog : BaseDialogFragment() {
    /**
     * タイトルIDを設定する
     *
     * @param id String ID
     */
    fun setTitleId(id: Int) {
        // Resolves the string right away and overwrites any title that was already set; calling it
        // after the dialog is built does not update the shown title.
        title = id.getStringResource()
    }

    /**
     * タイトルを設定する
     */
    var title: String? = null

    /**
     * 内容を設定する
     */
    var messages: List<String>? = null

    /**
     * Negativeボタン
     */
    var firstButton: Item? = null

    /**
     * Positiveボタン
     */
    var secondButton: Item? = null

    /**
     * ダイアログを生成する
     *
     * @return Dialog ダイアログ
     */
    override fun createDialog(activity: FragmentActivity): Dialog {
        val dialog = Dialog(activity)

        // ウィンドウの設定
        setupWindow(dialog)

        val root = FragmentNavigationDialogBinding.inflate(activity.layoutInflater)
        dialog.setContentView(root.root)

        // Changes the width of the layout params that setContentView attached to the root view.
        root.root.layoutParams.width = getDialogWidth()

        if (title != null) {
            root.titleTextView.text = title
        } else {
            root.titleTextView.visibility = View.GONE
        }

        val pMargin = 4f.px
        // An empty list keeps the divider and message area visible but adds no lines; only null
        // hides them.
        if (messages != null) {
            // メッセージを設定する
            messages!!.forEach {
                TextView(activity).apply {
                    text = it
                    this.textSize = 16f
                    this.setTextColor(Color.BLACK)
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                    setPadding(9, pMargin, 0, pMargin)
                    root.messageLinearLayout.addView(
                        this,
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }
        } else {
            // The divider is hidden together with the message area, so the title sits directly
            // above the buttons.
            root.lineView.visibility = View.GONE
            root.messageLinearLayout.visibility = View.GONE
        }

        val first = firstButton
        if (first != null) {
            root.negativeButton.text = first.title
            root.negativeButton.setOnClickListener {
                first.action.invoke()
                // Runs after the action, so the action still runs while the dialog is showing.
                onDismiss(dialog)
            }
        } else {
            root.negativeButton.visibility = View.GONE
            // The center view is hidden as soon as either button is missing, so a single button is
            // shown without it.
            root.centerView.visibility = View.GONE
        }

        val second = secondButton
        if (second != null) {
            root.positiveButton.text = second.title
            root.positiveButton.setOnClickListener {
                second.action.invoke()
                onDismiss(dialog)
            }
        } else {
            root.positiveButton.visibility = View.GONE
            root.centerView.visibility = View.GONE
        }

        return dialog
    }
}
