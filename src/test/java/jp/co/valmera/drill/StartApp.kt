/*
 * Starts the launcher splash activity, advances the main looper's clock so its timer can fire,
 * then builds whichever activity the splash started, handing it that same intent. The screen's
 * decor view is walked for visible texts, then measured, laid out and drawn at a fixed 1080 x 1920
 * px into a bitmap, which is written out as a PNG.
 */
package jp.co.valmera.drill

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import jp.co.valmera.appkit.ad.activities.AppkitAdSplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper

/**
 * The README's start: runs the app from its launcher activity under Robolectric, lets the splash
 * open the first screen, prints the texts on it and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(AppkitAdSplashActivity::class.java).setup().get()
        // Eight seconds of looper time run every task the splash posts within that span; if its
        // timer is longer, nextStartedActivity stays null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val next = shadowOf(splash).nextStartedActivity
        // Building with the started intent gives the screen the extras the splash put into it.
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(android.app.Activity::class.java), next)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val root = screen.window.decorView
        println("Screen: " + screen.javaClass.simpleName)
        printTexts(root)
        // Exact specs fix the size so that the layout fills the 1080 x 1920 bitmap drawn below.
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }

    private fun printTexts(view: View) {
        // A hidden or gone view stops the walk for its whole subtree, so texts under it are not
        // printed even when they are visible themselves.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
