/*
 * Top-level helpers that read resources through the application singleton. They need no Context,
 * but they work only once AppkitApplication.instance exists.
 */
package app.resources

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import jp.co.valmera.appkit.AppkitApplication

/**
 * ColorStateList: 色
 */
fun Int.toColorStateList() = ColorStateList.valueOf(this)

fun getBooleanResource(id: Int) = AppkitApplication.instance.resources.getBoolean(id)

/**
 * Returns a packed ARGB int, which getColorStateListResource wraps in a single-colour
 * ColorStateList.
 */
fun getColorResource(id: Int) = ContextCompat.getColor(AppkitApplication.instance, id)

fun getColorStateListResource(id: Int) = getColorResource(id).toColorStateList()

@SuppressLint("UseCompatLoadingForDrawables")
fun getDrawableResource(id: Int): Drawable? = AppkitApplication.instance.getDrawable(id)

/**
 * AdUnit.adUnitId uses this to read production ad unit IDs.
 */
fun Int.getStringResource(): String {
    return AppkitApplication.instance.getString(this)
}
