/*
 * Builds a row of AppkitButtons from a list of labels and keeps one of them highlighted. The style
 * fields must be set before setup, which sizes and creates one button per label. A tap stores the
 * button's index in selectedIndex, whose setter notifies the listener and then recolors every
 * button through applySelection.
 */
package jp.co.valmera.appkit.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import app.resources.px
import app.resources.toColorStateList
import jp.co.valmera.appkit.R

class AppkitSegmentedView(context: Context) : LinearLayout(context) {
    var textSize: Float = 0f
    var textColor: Int = 0
    var buttonColor: Int = 0
    var selectedTextColor: Int = 0
    var selectedButtonColor: Int = 0
    var maxLength: Int = 0
    var padding: Int = 0
    private var buttons: MutableList<AppkitButton> = ArrayList()

    var listener: SelectionListener? = null

    var selectedIndex: Int = 0
    set(value) {
        // The listener fires before the field changes, receiving the old and the new index, even
        // when they are equal; setup's reset to 0 therefore also notifies it.
        listener?.onSelectionChanged(field, value)
        field = value
        applySelection(value)
    }

    private fun applySelection(index: Int) {
        buttons.forEach {
            // When there are no buttons the loop body never runs, so buttons[index] is not read.
            if (it == buttons[index]) {
                it.textTint = selectedTextColor
                it.backgroundTint = selectedButtonColor
            } else {
                it.textTint = textColor
                it.backgroundTint = buttonColor
            }
        }
    }

    fun setBackgroundTint(color: Int) {
        this.backgroundTintList = color.toColorStateList()
    }

    fun setup(items: List<String>) {
        buttons.clear()
        removeAllViews()

        val p = 12f.px
        val size = textSize.px

        val hgt = size + p
        // Width fits maxLength characters at the text size plus padding. For example, if
        // textSize.px is 28 and 12f.px is 24, a maxLength of 4 gives 28 * 4 + 24 = 136 wide and 52
        // high.
        val wd = size * maxLength + p

        items.forEachIndexed { i, value ->
            val button = AppkitButton(context).apply {
                this.text = value
                this.gravity = Gravity.CENTER
                // This overrides the bold default set by the AppkitButton constructor.
                this.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                this.backgroundId = R.drawable.appkit_background_rectangle
                this.setOnClickListener {
                    selectedIndex = i
                }
                this.textSize = this@AppkitSegmentedView.textSize
                this.layoutParams = LayoutParams(wd, hgt)
            }

            addView(button)
            buttons.add(button)
        }

        selectedIndex = 0
    }

    interface SelectionListener {
        fun onSelectionChanged(oldIndex: Int, newIndex: Int)
    }
}
