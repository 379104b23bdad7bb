package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.OvershootInterpolator

/**
 * 登場アニメーション: a view pops in from nothing, overshoots a little and settles, then wobbles.
 */
class ViewAnimator {

    companion object {
        val instance: ViewAnimator by lazy { ViewAnimator() }
    }

    /**
     * Plays the entrance on view (about 900 ms) and calls onEnd once when it finishes or is
     * cancelled. The view ends at full size, no rotation.
     */
    fun animate(view: View, onEnd: () -> Unit) {
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f)
        val pop = AnimatorSet().apply {
            playTogether(scaleX, scaleY)
            duration = 500
            interpolator = OvershootInterpolator(3f)
        }
        val wobble = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, -12f, 12f, -6f, 6f, 0f).apply {
            duration = 400
        }
        AnimatorSet().apply {
            playSequentially(pop, wobble)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.rotation = 0f
                    onEnd()
                }
            })
        }.start()
    }
}
