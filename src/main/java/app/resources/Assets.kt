/*
 * String extensions that capitalize only a lowercase first letter and decode a named asset file
 * into a Bitmap, closing its stream.
 */
package app.resources

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.util.Locale
import jp.co.valmera.appkit.AppkitApplication

val String.capitalize get(): String {
    return if (isNotEmpty()) {
        val firstChar = get(0)
        // For example "hello" becomes "Hello", while "Hello" and "1a" come back unchanged.
        if (firstChar.isLowerCase()) firstChar.titlecase(Locale.getDefault()) + substring(1) else this
    } else {
        this
    }
}

fun String.loadAssetBitmap(): Bitmap {
    return AppkitApplication.instance.resources.assets.open(this).use(BitmapFactory::decodeStream)
}
