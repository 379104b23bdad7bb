/*
 * Builds the result dialog for a finished day. The evaluation image fades in over three seconds.
 * Once the dialog has been laid out with a non-zero width, the evaluation sound plays one second
 * later, plus a frame effect for Excellent. Setup happens in the constructor with the activity's
 * inflater, and the root goes to the banner-ad base class as adView. The next button stops that
 * sound before dismissing.
 */
package jp.co.valmera.drill.fragments.dialog

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatImageView
import databinding.DialogDayResultBinding
import effect.FrameEffect
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.fragments.AppkitAdBannerDialogFragment
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.activities.DrillDayResultActivity
import jp.co.valmera.drill.enum_.DrillEvaluationType

class DrillDayResultDialogFragment(activity: DrillDayResultActivity, evaluation: DrillEvaluationType): AppkitAdBannerDialogFragment() {
    private val app = AppkitApplication.instance as DrillApplication

    init {
        val binding = DialogDayResultBinding.inflate(activity.layoutInflater)

        val imageView = binding.resultImage
        imageView.setImageResource(evaluation.getImageId1())

        // Each frame writes the animated value, from 0 to 1, into the image's alpha, so the image
        // fades in from fully transparent.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { updateAlpha(imageView, it) }
        animator.duration = 3_000L
        animator.start()

        binding.nextButton.apply {
            setImage(R.drawable.ic_round_keyboard_arrow_right_black_24)
            setTitle(R.string.appkit_to_next)
            setColor(R.color.appkit_accent_light)
            setOnClickListener {
                // Stops the evaluation sound so it does not keep playing after the dialog closes.
                app.audioService.stopSe(evaluation.getSoundId2())
                dismiss()
            }
        }

        adView = binding.root

        // Layout 完了後にサウンドを再生
        binding.root.let { view ->
            lateinit var listener: ViewTreeObserver.OnGlobalLayoutListener
            // Global layout can fire many times. The width check skips passes before the view is
            // sized, and the listener removes itself on the first sized pass, so the sound is
            // scheduled only once. The lateinit var lets the lambda refer to itself.
            listener = ViewTreeObserver.OnGlobalLayoutListener {
                if (view.width > 0) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        playEvaluationSound(evaluation)
                    }, 1_000L)
                    view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
            }
            view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    private fun updateAlpha(view: AppCompatImageView, animator: ValueAnimator) {
        view.alpha = animator.animatedValue as Float
    }

    private fun playEvaluationSound(evaluation: DrillEvaluationType) {
        app.audioService.playSe(evaluation.getSoundId2())

        if (evaluation == DrillEvaluationType.Excellent) {
            // frame is nullable here, so no effect plays when it is null.
            frame?.let { FrameEffect.play(it) }
        }
    }
}
