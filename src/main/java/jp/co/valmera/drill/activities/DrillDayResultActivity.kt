/*
 * Shows the result of a finished day's challenge. It adds up each sentence's evaluation score into
 * one of three grades, records that grade on the matching day model, and lists the sentences with
 * tap-to-play audio. The session manager supplies the current lesson, and every exit path clears
 * the lesson's evaluations before leaving. One interstitial ad guards both back navigation and the
 * next button. Its status field tells the shared dismiss callback whether to close the screen or
 * open the next day's challenge.
 */
package jp.co.valmera.drill.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adunit.AdUnit
import app.drill.curriculum.Section
import app.ui.binding.DayResultBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.appkit.ad.services.InterstitialAdManager
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.appkit.services.AppkitReviewService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.adapters.DrillDayResultListAdapter
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillLearnType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.fragments.dialog.DrillDayResultDialogFragment
import jp.co.valmera.drill.models.DrillDayModel

class DrillDayResultActivity : AppkitAdBannerActivity() {

    private lateinit var binding: DayResultBinding
    private val app = AppkitApplication.instance as DrillApplication
    /**
     * Lazy, so the lesson is read from the session manager once per activity instance and later
     * replacements there are not seen.
     */
    private val challengeLesson: Section by lazy { app.sessionManager.challengeLesson }
    private val challengeQuestions: List<Section.Sentence> by lazy { challengeLesson.activeItems }
    /**
     * Null when the lesson's day is not found or has no successor; null hides the next button for
     * non-practicing lessons and makes goToChallenge do nothing.
     */
    private val nextDay: DrillDayModel? by lazy {
        val day = app.sessionManager.findDayById(challengeLesson.id)
        day?.let { app.sessionManager.findNextDay(it) }
    }
    private val adManager = InterstitialAdManager(AdUnit.interstitial)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DayResultBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupBackToolbar(binding.toolbar)
        setTitle(challengeLesson.displayTitle)
        setup()
        // loadAds installs onDismissed before loading, so an ad shown from either button already
        // has its callback.
        loadAds()

        // The result is evaluated and recorded here once, when the screen is first created; a
        // recreated screen records nothing and shows the dialog and review request no more.
        if (savedInstanceState != null) return
        val result = evaluateResult()
        if (result == DrillEvaluationType.Excellent) {
            AppkitReviewService.requestReviewIfPending(this)
        }

        DrillDayResultDialogFragment(this, result).showIn(supportFragmentManager)
    }

    override fun onPause() {
        app.audioService.pausePlayer()
        super.onPause()
    }

    override fun onBackPressed() {
        challengeLesson.resetEvaluations()
        if (adManager.isLoaded) {
            // 24 marks an ad shown on leaving the screen
            adManager.status = 24
            // The screen is not closed here; when the ad is dismissed, the callback in loadAds
            // sees status 24 and closes it.
            adManager.show(this)
        } else {
            super.onBackPressed()
        }
    }

    private fun setup() {
        val adapter = DrillDayResultListAdapter(challengeQuestions) { item ->
            val audio = "assets:///data_sounds/${AppkitInfoService.lastPackageSegment}_sound_question_${item.id}.m4a"
            app.audioService.apply {
                loadUri(audio)
                playOrStart(this@DrillDayResultActivity)
            }
        }
        binding.resultList.apply {
            setAdapter(adapter)
            layoutManager = LinearLayoutManager(this@DrillDayResultActivity, LinearLayoutManager.VERTICAL, false)
        }

        binding.homeButton.apply {
            setImage(R.drawable.ic_round_home_24)
            setTitle(R.string.appkit_back_to_top)
            setColor(R.color.appkit_primary_light)
            setOnClickListener { goToIndex() }
        }

        binding.againButton.apply {
            setImage(R.drawable.ic_round_replay_24)
            setTitle(R.string.appkit_again)
            setColor(R.color.appkit_primary_light)
            setOnClickListener { retryDay() }
        }

        // Practicing lessons always get a button that moves on to Training; other learn types show
        // a next button only when a following day exists.
        if (challengeLesson.learnType == DrillLearnType.Practicing) {
            binding.nextButton.apply {
                setImage(R.drawable.ic_round_play_arrow_24)
                setTitle(R.string.appkit_challenge_advanced)
                setColor(R.color.appkit_accent_light)
                setOnClickListener { startTraining() }
            }
        } else {
            binding.nextButton.visibility = View.INVISIBLE
            if (nextDay != null) {
                binding.nextButton.apply {
                    visibility = View.VISIBLE
                    setImage(R.drawable.ic_round_keyboard_arrow_right_black_24)
                    setTitle(R.string.appkit_to_next)
                    setColor(R.color.appkit_accent_light)
                    setOnClickListener {
                        // The status is not set here, so on dismiss the callback goes to
                        // goToChallenge unless status still holds 24.
                        if (adManager.isLoaded) adManager.show(this@DrillDayResultActivity)
                        else goToChallenge()
                    }
                }
            }
        }
    }

    private fun loadAds() {
        adManager.onDismissed = {
            if (adManager.status == 24) {
                // Calling super skips this class's onBackPressed, so the ad is not offered again
                // and evaluations are not reset a second time.
                super.onBackPressed()
            } else {
                goToChallenge()
            }
        }
        adManager.loadAd()
        addBannerAd(binding.bannerFrame)
    }

    private fun evaluateResult(): DrillEvaluationType {
        var total = 0
        for (q in challengeQuestions) {
            total += q.evaluation.getScore()
        }
        // For example, a total of 12 or more gives Excellent, 10 gives Good and 7 gives NiceTry;
        // an empty sentence list totals 0 and gives NiceTry.
        val result = when {
            12 <= total -> DrillEvaluationType.Excellent
            8 <= total -> DrillEvaluationType.Good
            else -> DrillEvaluationType.NiceTry
        }
        // If no day matches the lesson id, the grade is still returned but nothing is recorded; a
        // found day is marked Done whatever the grade.
        app.sessionManager.findDayById(challengeLesson.id)?.let { day ->
            day.state = DrillStateType.Done
            // Counters are kept separately per learn type; any other learn type only marks the day
            // Done.
            when (challengeLesson.learnType) {
                DrillLearnType.Practicing -> {
                    when (result) {
                        DrillEvaluationType.Excellent -> day.practiceExcellent += 1
                        DrillEvaluationType.Good -> day.practiceGood += 1
                        DrillEvaluationType.NiceTry -> day.practiceNiceTry += 1
                        else -> {}
                    }
                }
                DrillLearnType.Training -> {
                    when (result) {
                        DrillEvaluationType.Excellent -> day.trainingExcellent += 1
                        DrillEvaluationType.Good -> day.trainingGood += 1
                        DrillEvaluationType.NiceTry -> day.trainingNiceTry += 1
                        else -> {}
                    }
                }
                else -> {}
            }
        }
        return result
    }

    private fun startTraining() {
        challengeLesson.resetEvaluations()
        // The learn type is switched before the training screen starts, so that screen and the
        // next result screen see Training.
        challengeLesson.learnType = DrillLearnType.Training
        DrillDayTrainingActivity.start(this)
        // Starts the new screen first, then closes this one through super so the overridden back
        // handling and its ad are bypassed.
        super.onBackPressed()
    }

    private fun retryDay() {
        challengeLesson.resetEvaluations()
        DrillDayTrainingActivity.start(this)
        super.onBackPressed()
    }

    private fun goToChallenge() {
        challengeLesson.resetEvaluations()
        // With no next day, nothing is started and this screen stays open.
        nextDay?.let {
            DrillDayChallengeActivity.start(this, it.lessonId)
            super.onBackPressed()
        }
    }

    private fun goToIndex() {
        challengeLesson.resetEvaluations()
        val intent = Intent(this, DrillIndexActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an index screen already in the task and removes the
            // screens above it instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        startActivity(intent)
        super.onBackPressed()
    }
}
