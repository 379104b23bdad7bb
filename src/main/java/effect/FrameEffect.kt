package effect

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import kotlin.random.Random

/**
 * お祝いの紙吹雪を FrameLayout の上に降らせる。
 *
 * Each play adds PIECE_COUNT small coloured pieces at the top of the frame, lets them fall to the
 * bottom while turning and fading, and removes every piece when its fall ends, so the frame is left
 * as it was. The frame should be an overlay above the screen's content.
 */
object FrameEffect {

    private const val PIECE_COUNT = 40

    private val palette = intArrayOf(
        Color.rgb(0xF4, 0x43, 0x36),
        Color.rgb(0xFF, 0xC1, 0x07),
        Color.rgb(0x4C, 0xAF, 0x50),
        Color.rgb(0x21, 0x96, 0xF3),
        Color.rgb(0x9C, 0x27, 0xB0),
        Color.rgb(0xFF, 0x98, 0x00),
    )

    fun play(frame: FrameLayout) {
        // Before the first layout the frame has no size yet; post waits for it.
        frame.post { start(frame) }
    }

    private fun start(frame: FrameLayout) {
        val metrics = frame.resources.displayMetrics
        val width = if (frame.width > 0) frame.width else metrics.widthPixels
        val height = if (frame.height > 0) frame.height else metrics.heightPixels
        val pieceSize = (8 * metrics.density).toInt().coerceAtLeast(1)

        repeat(PIECE_COUNT) {
            val piece = View(frame.context).apply {
                background = GradientDrawable().apply {
                    setColor(palette[Random.nextInt(palette.size)])
                    if (Random.nextBoolean()) {
                        shape = GradientDrawable.OVAL
                    }
                }
                isClickable = false
                isFocusable = false
            }
            val params = FrameLayout.LayoutParams(pieceSize, (pieceSize * 1.6f).toInt())
            frame.addView(piece, params)

            val startX = Random.nextInt(width.coerceAtLeast(1)).toFloat()
            val drift = (Random.nextFloat() - 0.5f) * width * 0.3f
            piece.translationX = startX
            piece.translationY = -pieceSize * 2f

            val duration = 1_600L + Random.nextLong(1_000L)
            val delay = Random.nextLong(400L)
            val fall = ObjectAnimator.ofFloat(piece, View.TRANSLATION_Y, piece.translationY, height.toFloat())
            val sway = ObjectAnimator.ofFloat(piece, View.TRANSLATION_X, startX, startX + drift)
            val turn = ObjectAnimator.ofFloat(piece, View.ROTATION, 0f, (Random.nextFloat() - 0.5f) * 1_440f)
            val fade = ObjectAnimator.ofFloat(piece, View.ALPHA, 1f, 0f).apply {
                startDelay = delay + duration * 2 / 3
                this.duration = duration / 3
            }
            AnimatorSet().apply {
                playTogether(fall, sway, turn)
                this.duration = duration
                startDelay = delay
                interpolator = AccelerateInterpolator(0.6f)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        frame.removeView(piece)
                    }
                })
            }.start()
            fade.start()
        }
    }
}
