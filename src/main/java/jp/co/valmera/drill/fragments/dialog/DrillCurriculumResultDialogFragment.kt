/*
 * Builds the result dialog shown after a curriculum quiz. It plays the evaluation's sound and
 * shows its image, runs the navigator animation, then swaps that animation for a random still
 * image. Its replay and next buttons call back into the quiz activity. All view setup happens in
 * the constructor with the activity's inflater, and the inflated root goes to the banner-ad base
 * class through adView. An Excellent evaluation also calls
 * AppkitReviewService.requestReviewDelayed.
 */
package jp.co.valmera.drill.fragments.dialog

import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import databinding.DialogCurriculumResultBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.fragments.AppkitAdBannerDialogFragment
import jp.co.valmera.appkit.services.AppkitReviewService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.activities.DrillCurriculumQuizActivity
import jp.co.valmera.drill.enum_.DrillEvaluationType

class DrillCurriculumResultDialogFragment(activity: DrillCurriculumQuizActivity, evaluation: DrillEvaluationType): AppkitAdBannerDialogFragment() {
    private val app = AppkitApplication.instance as DrillApplication

    init {
        val binding = DialogCurriculumResultBinding.inflate(activity.layoutInflater)

        app.audioService.playSe(evaluation.getSoundId2())
        binding.resultImage.setImageResource(evaluation.getImageId3())

        val backgroundImageView = binding.backgroundView
        backgroundImageView.setBackgroundResource(R.drawable.icon_navigator_result)
        // The safe cast means the animation is simply not started if the background is not an
        // AnimationDrawable.
        val backgroundImageAnimation = backgroundImageView.background as? AnimationDrawable
        backgroundImageAnimation?.start()
        // After 2600 ms the looping navigator animation is stopped and replaced by one of the
        // eleven navigator images, picked at random.
        Handler(Looper.getMainLooper()).postDelayed({
            randomizeBackground(backgroundImageView)
        }, 2600L)

        binding.replayButton.apply {
            setIconAndText(R.drawable.ic_round_replay_24, R.string.appkit_again)
            setColor(R.color.appkit_primary_light)
            setOnClickListener {
                // Dismisses first, so the dialog is gone by the time the quiz starts over.
                dismiss()
                activity.restart()
            }
        }
        binding.nextButton.apply {
            setIconAndText(R.drawable.ic_round_arrow_forward_24, R.string.appkit_to_next)
            setColor(R.color.appkit_accent_light)
            setOnClickListener {
                // Unlike replay, this does not dismiss the dialog here; what happens next is up to
                // the activity's handleBack.
                activity.handleBack()
            }
        }

        adView = binding.root

        if (evaluation == DrillEvaluationType.Excellent) {
            AppkitReviewService.requestReviewDelayed(activity, true)
        }
    }

    private fun randomizeBackground(backgroundImageView: AppCompatImageView) {
        // Stops the frame animation before its drawable is replaced, so the old animation no
        // longer runs.
        val backgroundImageAnimation = backgroundImageView.background as? AnimationDrawable
        backgroundImageAnimation?.stop()

        val backgroundImageIds = arrayOf(
            R.drawable.icon_navigator_1,
            R.drawable.icon_navigator_2,
            R.drawable.icon_navigator_3,
            R.drawable.icon_navigator_4,
            R.drawable.icon_navigator_5,
            R.drawable.icon_navigator_6,
            R.drawable.icon_navigator_7,
            R.drawable.icon_navigator_8,
            R.drawable.icon_navigator_9,
            R.drawable.icon_navigator_10,
            R.drawable.icon_navigator_11
        )
        
        backgroundImageView.setBackgroundResource(backgroundImageIds.random())
    }
}
