/*
 * Image button built from a Context alone that starts with a transparent background. Its image,
 * tints, background and foreground are set through properties that apply each value to the view as
 * soon as it is stored. The tint-id setters resolve a color and assign it to the matching color
 * property, so the tint list is refreshed too. Click lambdas are debounced as in AppkitButton.
 */
package jp.co.valmera.appkit.view

import android.content.Context
import android.graphics.Color
import androidx.appcompat.widget.AppCompatImageButton
import app.resources.getColorResource
import app.resources.getDrawableResource
import app.resources.toColorStateList

class AppkitImageButton(context: Context) : AppCompatImageButton(context, null) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    var imageId: Int = 0
    set(value) {
        field = value
        this.setImageResource(value)
    }

    var imageTintId: Int = 0
    set(value) {
        field = value
        this.imageTint = getColorResource(value)
    }

    var imageTint: Int = 0
    set(value) {
        field = value
        this.setImageTintList(value.toColorStateList())
    }

    var backgroundId: Int = 0
    set(value) {
        field = value
        this.setBackgroundResource(value)
    }

    var backgroundTintId: Int = 0
    set(value) {
        field = value
        this.backgroundTint = getColorResource(value)
    }

    var backgroundTint: Int = 0
    set(value) {
        field = value
        this.setBackgroundTintList(value.toColorStateList())
    }

    var selectable: Int = 0
    set(value) {
        field = value
        this.foreground = getDrawableResource(value)
    }

    fun setOnClickListener(onClick: () -> Unit) {
        setOnClickListener(DebouncedClickListener(onClick))
    }
}
