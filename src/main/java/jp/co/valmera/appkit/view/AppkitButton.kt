/*
 * Defines a button whose look is driven by resource-id and color properties; each setter stores
 * the value and pushes it onto the view at once. Both constructors apply the same defaults:
 * centered bold white text on a rectangle drawable tinted with the primary color, with a white
 * selectable foreground. backgroundTintId resolves a color and assigns it to backgroundTint, so
 * setting the id updates both fields and the tint list.
 */
package jp.co.valmera.appkit.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatButton
import app.resources.getColorResource
import app.resources.getDrawableResource
import app.resources.getStringResource
import jp.co.valmera.appkit.R

open class AppkitButton : AppCompatButton {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.gravity = Gravity.CENTER
        this.textTint = Color.WHITE
        this.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        this.backgroundId = R.drawable.appkit_background_rectangle
        this.backgroundTintId = R.color.appkit_primary
        this.selectable = R.drawable.appkit_selectable_rectangle_white
    }

    /**
     * This constructor is used when the button is created in code, and it repeats the XML
     * constructor's defaults so both paths start out identical.
     */
    constructor(context: Context): super(context, null, 0) {
        this.gravity = Gravity.CENTER
        this.textTint = Color.WHITE
        this.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
        this.backgroundId = R.drawable.appkit_background_rectangle
        this.backgroundTintId = R.color.appkit_primary
        this.selectable = R.drawable.appkit_selectable_rectangle_white
    }

    var textId: Int = 0
    set(value) {
        field = value
        this.text = value.getStringResource()
    }

    var textTint: Int = 0
    set(value) {
        field = value
        this.setTextColor(value)
    }

    var backgroundId: Int = 0
    set(value) {
        field = value
        this.setBackgroundResource(value)
    }

    var backgroundTint: Int = 0
    set(value) {
        field = value
        this.setBackgroundTintList(ColorStateList.valueOf(value))
    }

    var backgroundTintId: Int = 0
    set(value) {
        field = value
        backgroundTint = getColorResource(value)
    }

    var selectable: Int = 0
    set(value) {
        field = value
        this.foreground = getDrawableResource(value)
    }

    fun setOnClickListener(onClick: () -> Unit) {
        // The wrapper drops any click that arrives within 400 ms of a handled one.
        setOnClickListener(DebouncedClickListener(onClick))
    }
}
