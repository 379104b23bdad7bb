/*
 * Runs a spoken drill for one quiz. For each question, the question audio plays, then the answer
 * is revealed and its audio plays, and then speech recognition listens for the user to say the
 * answer. The recognized text is scored against the answer. Control runs through a chain of
 * callbacks: onPermissionGranted, then setQuestion, playQuestionSound, playAnswerSound,
 * listenAnswer, the recognition callbacks, and finally onAnswer, which either advances with next
 * or shows the retry/skip buttons. questionIndex, progressDots and the answerType of the shared
 * Question objects are the state all of these steps read and change. After the last question,
 * showResult updates quiz and level states and opens a result dialog.
 */
package jp.co.valmera.drill.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.ActivityResultLauncher

import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.services.InterstitialAdManager
import jp.co.valmera.appkit.fragments.BaseDialogFragment
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillAnswerType
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.fragments.dialog.DrillCurriculumResultDialogFragment
import app.adunit.AdUnit
import app.drill.curriculum.Curriculum
import app.drill.curriculum.DrillPackage
import app.drill.curriculum.DrillPackage.Quiz
import app.drill.curriculum.DrillPackage.Quiz.Question
import app.ui.binding.QuizBinding
import speech.SpeechTextFormatter
import app.resources.getColorResource
import app.resources.px
import app.resources.getStringResource

class DrillCurriculumQuizActivity : DrillSpeechActivity() {

    companion object {
        /**
         * No extras are put on the Intent, because every piece of quiz data is read from the
         * application's session manager.
         */
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(activity, DrillCurriculumQuizActivity::class.java)
            launcher.launch(intent)
        }
    }

    private lateinit var binding: QuizBinding

    private val app: DrillApplication = AppkitApplication.instance as DrillApplication

    /**
     * The !! throws on first access if there is no active curriculum, and onCreate reads this
     * value right away.
     */
    private val challengeCurriculum: Curriculum by lazy {
        app.sessionManager.getActiveCurriculum()!!
    }

    private val challengePackage: DrillPackage by lazy {
        app.sessionManager.challengePackage
    }

    /**
     * This throws if the package has no current quiz.
     */
    private val challengeQuiz: Quiz by lazy {
        challengePackage.currentQuiz!!
    }

    private val challengeQuestions: List<Question> by lazy {
        challengeQuiz.questions
    }

    /**
     * This indexes both challengeQuestions and progressDots. Only next advances it, and only
     * setupQuiz sets it back to 0.
     */
    private var questionIndex: Int = 0

    /**
     * Holds one dot per question, created once in setupProgressDots. Dot i marks question i.
     */
    private val progressDots: MutableList<ImageView> = mutableListOf()

    /**
     * Holds the navigator animation that is currently running, so it can be stopped before the
     * image is swapped.
     */
    private var speakingAnimation: AnimationDrawable? = null

    /**
     * Shown from handleBack. onDismissed is wired in initAds to finish the back navigation.
     */
    private var adController: InterstitialAdManager =
        InterstitialAdManager(
            adSpot = AdUnit.interstitial,
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = QuizBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupBackToolbar(binding.toolbar)

        title = challengeQuiz.title
        binding.relativeLayout.setBackgroundResource(challengeCurriculum.backgroundResId)

        // setupQuiz runs before setupProgressDots, so its dot reset loops over an empty list here.
        // The permission request comes last, so the first question starts only after every view is
        // ready.
        setupQuiz()
        setupProgressDots()
        resetView()
        initOperationView()
        initAds()

        ensureRecordAudioPermission()
    }

    override fun onPermissionGranted() {
        setQuestion()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // In debug builds, the menu item gives each question a random result and jumps straight to
        // the result dialog.
        if (AppkitInfoService.isDebug) {
            menuInflater.inflate(R.menu.appkit_menu_debug, menu)
            val item = menu.findItem(R.id.debug_Item)
            item.setOnMenuItemClickListener {
                challengeQuestions.forEach { question ->
                    question.answerType = arrayOf(DrillAnswerType.Correct, DrillAnswerType.Incorrect).random()
                }
                showResult()
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        app.audioService.pausePlayer()
        super.onPause()
    }

    /**
     * Starts again from question 0 with cleared results and passive dots. The dots are reused, not
     * rebuilt, and permission is not requested again.
     */
    fun restart() {
        setupQuiz()
        setQuestion()
    }

    fun handleBack() {
        // If the ad is shown, its dismissal calls onBackPressed through the handler set in
        // initAds, so the back navigation is delayed, not skipped.
        if (adController.isLoaded) {
            adController.show(this@DrillCurriculumQuizActivity)
        } else {
            onBackPressed()
        }
    }

    /**
     * Shows the buttons so the user can hear the answer again or skip. The question's answerType
     * is left unchanged.
     */
    override fun onRecognitionError() {
        setNavigatorImage(R.drawable.icon_navigator)
        binding.microphoneView.showMicOff(R.string.appkit_not_recognize.getStringResource())
        binding.operationLayout.visibility = View.VISIBLE
    }

    override fun onPartialResult(speechResult : String) {
        // The partial transcript is redrawn live in the default gray.
        val text = combineSpeech(speechResult, currentQuestion.answer)
        showFeedbackText(text)
    }

    override fun onFinalResult(speechResult : String) {
        val matchRatio = SpeechTextFormatter.matchRatio(currentQuestion.answer, speechResult)
        val similarity = SpeechTextFormatter.similarity(currentQuestion.answer, speechResult)
        // Both thresholds must hold. For example, similarity 0.8 with matchRatio 0.4 counts as
        // incorrect, and so does similarity 0.65 with matchRatio 0.9.
        if (0.7 <= similarity && 0.5 <= matchRatio) {
            // On success the expected answer text is shown instead of the transcript.
            showFeedbackText(text = currentQuestion.answer, color = R.color.appkit_accent_light)
            onAnswer(DrillAnswerType.Correct)
        } else {
            val text = combineSpeech(speechResult, currentQuestion.answer)
            showFeedbackText(text = text, color = R.color.appkit_primary_light)
            onAnswer(DrillAnswerType.Incorrect)
        }
    }

    /**
     * The Question objects come from the session's package, so clearing their answerType here is
     * also seen by any other code holding that package.
     */
    private fun setupQuiz() {
        questionIndex = 0
        challengeQuestions.forEach { it.resetAnswerType() }
        progressDots.forEach { it.setBackgroundResource(R.drawable.curriculum_background_point_passive) }
    }

    private fun setupProgressDots() {
        // The sizes are passed through px to get the integer pixel values that LayoutParams
        // requires.
        val size = 12.0f.px
        val margin = 1.0f.px
        challengeQuestions.forEach { _ ->
            val dot = ImageView(this)
            dot.setBackgroundResource(R.drawable.curriculum_background_point_passive)
            val params = RelativeLayout.LayoutParams(size, size)
            params.setMargins(margin, 0, margin, 0)
            binding.progressLayout.addView(dot, params)
            progressDots.add(dot)
        }
    }

    private fun initOperationView() {
        // Again replays the answer audio and listens once more. It does not touch answerType, so a
        // later correct attempt can still upgrade the result.
        binding.againButton.setIconAndText(R.drawable.ic_round_replay_24, R.string.appkit_again)
        binding.againButton.setColor(R.color.appkit_primary_light)
        binding.againButton.setOnClickListener {
            binding.operationLayout.visibility = View.INVISIBLE
            binding.microphoneView.showMicOff(R.string.appkit_please_not_speak.getStringResource())
            showFeedbackText()
            startSpeakingAnimation()
            playAnswerSound {
                listenAnswer()
            }
        }

        binding.nextButton.setIconAndText(R.drawable.ic_round_arrow_forward_24, R.string.appkit_to_next)
        binding.nextButton.setColor(R.color.appkit_accent_light)
        binding.nextButton.setOnClickListener {
            binding.operationLayout.visibility = View.INVISIBLE
            // A skipped question is recorded as Incorrect before the quiz moves on.
            currentQuestion.answerType = DrillAnswerType.Incorrect
            next()
        }

        // The buttons stay hidden until a wrong answer or a recognition error reveals them.
        binding.operationLayout.visibility = View.INVISIBLE
    }

    private fun initAds() {
        addBannerAd(binding.bannerFrame)
        adController.onDismissed = { onBackPressed() }
        adController.loadAd()
    }

    private fun next() {
        // Stops any clip still playing before the quiz moves to the next question or to the
        // result.
        app.audioService.stopSound()
        if (isLastQuestion()) {
            showResult()
        } else {
            questionIndex += 1
            setQuestion()
        }
    }

    private fun isLastQuestion(): Boolean {
        return questionIndex == challengeQuestions.lastIndex
    }

    private fun setQuestion() {
        // A dot turns active when its question starts and is only reset to passive by setupQuiz,
        // so the active dots show the progress so far.
        progressDots[questionIndex].setBackgroundResource(R.drawable.curriculum_background_point_active)
        resetView()
        binding.operationLayout.visibility = View.INVISIBLE
        // After 600 ms, the question plays with its answer drawn in white. When the question audio
        // finishes, the answer is drawn in black and played, and then listening starts.
        Handler(Looper.getMainLooper()).postDelayed({
            startSpeakingAnimation()
            setQuestionText(isAnswerShown = false)
            playQuestionSound {
                setQuestionText(isAnswerShown = true)
                playAnswerSound {
                    listenAnswer()
                }
            }
        }, 600)
    }

    private fun setQuestionText(isAnswerShown: Boolean) {
        // The answer span begins after the newline. For example, question "Hi" gives first = 3,
        // and answer "Hello" is colored over 3 until 8.
        val builder = SpannableStringBuilder(currentQuestion.question).apply {
            append("\n")
            val first = length
            append(currentQuestion.answer)
            val flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            if (isAnswerShown) {
                setSpan(ForegroundColorSpan(Color.BLACK), first, length, flags)
            } else {
                setSpan(ForegroundColorSpan(Color.WHITE), first, length, flags)
            }
        }
        binding.questionText.text = builder
    }

    private fun resetView() {
        binding.answerImage.visibility = View.INVISIBLE
        setNavigatorImage(R.drawable.icon_navigator)
        binding.questionText.text = ""
        binding.microphoneView.showMicOff(R.string.appkit_please_not_speak.getStringResource())
        showFeedbackText()
    }

    private fun onAnswer(answerType: DrillAnswerType) {
        // The answer is handled 200 ms after the final result, so the feedback text is on screen
        // before the evaluation animation starts.
        Handler(Looper.getMainLooper()).postDelayed({
            setNavigatorImage(R.drawable.icon_navigator)
            when (answerType) {
                DrillAnswerType.Correct -> {
                    animateEvaluation(imageId = DrillEvaluationType.Excellent.getImageId2())
                }
                DrillAnswerType.Incorrect -> {
                    animateEvaluation(imageId = DrillEvaluationType.NiceTry.getImageId2())
                }
                else -> {}
            }
            app.audioService.playSe(answerType.getSoundId())
            // A Correct result always overwrites the stored value, while Incorrect is kept only
            // when nothing was recorded yet. So an Incorrect first try followed by a Correct retry
            // ends as Correct.
            if (currentQuestion.answerType == DrillAnswerType.None || answerType == DrillAnswerType.Correct) {
                currentQuestion.answerType = answerType
            }
            app.audioService.loadUri("assets:///data_sounds/" + AppkitInfoService.lastPackageSegment + "_answer_" + currentQuestion.id + ".m4a")
            // When the answer clip finishes, a correct answer advances. An incorrect one waits for
            // the user to choose Again or Next.
            playAnswerSound {
                when (answerType) {
                    DrillAnswerType.Correct -> {
                        next()
                    }
                    DrillAnswerType.Incorrect -> {
                        binding.operationLayout.visibility = View.VISIBLE
                    }
                    else -> {}
                }
            }
        }, 200)
    }

    private fun showResult() {
        updateCurriculum()

        // The threshold of 3 is fixed and does not depend on the number of questions. With 5
        // questions, 3 correct gives Excellent and 2 gives NiceTry.
        val successCount = challengeQuestions.count { it.answerType == DrillAnswerType.Correct }
        val evaluationType = if (successCount >= 3) DrillEvaluationType.Excellent else DrillEvaluationType.NiceTry
        val dialog: BaseDialogFragment = DrillCurriculumResultDialogFragment(this, evaluationType)
        dialog.showIn(supportFragmentManager)
    }

    private fun updateCurriculum() {
        val state = challengeQuiz.state
        // Only a Yet quiz becomes Done, so a quiz that is already Done or Lock keeps its state.
        // The changed ids are recorded through DrillCurriculumPackageActivity.
        if (state == DrillStateType.Yet) {
            DrillCurriculumPackageActivity.setDoneId(challengeQuiz.id)
            challengeQuiz.state = DrillStateType.Done
        }
        //レッスンボタン解放
        challengePackage.getNextQuiz()?.let {
            // The next quiz is unlocked only if it is still locked. Yet and Done quizzes are left
            // as they are.
            if (it.state == DrillStateType.Lock) {
                DrillCurriculumPackageActivity.setUnlockId(it.id)
                it.state = DrillStateType.Yet
            }
        }
        //レベル解放
        val totalCount = challengePackage.quizzes.count()
        val doneCount = challengePackage.quizzes.count { it.state == DrillStateType.Done }
        // The level is completed only when every quiz is Done. For example, 4 of 4 completes it
        // and 3 of 4 does not.
        if (totalCount == doneCount) {
            val level = app.sessionManager.getCurrentLevel()
            level?.setCompleted(true)
        }
    }

    /**
     * Blank text, including whitespace only, shows the microphone in place of the feedback. The
     * defaults therefore clear the feedback area.
     */
    private fun showFeedbackText(text: String = "", color: Int = R.color.appkit_gray) {
        //フィードバックテキストセット
        binding.speakText.text = text
        binding.speakText.setTextColor(getColorResource(color))
        if (text.isBlank()) {
            binding.microphoneView.visibility = View.VISIBLE
            binding.speakText.visibility = View.INVISIBLE
        } else {
            binding.microphoneView.visibility = View.INVISIBLE
            binding.speakText.visibility = View.VISIBLE
        }
    }

    private fun startListeningAnimation() {
        speakingAnimation?.stop()
        binding.navigatorImage.setImageResource(R.drawable.icon_navigator_listening)
        // The cast requires the listening drawable to be an AnimationDrawable. Any other drawable
        // type would throw here.
        speakingAnimation = binding.navigatorImage.drawable as AnimationDrawable
        speakingAnimation?.start()
    }

    // Shows the listening state and starts recognizing the spoken answer.
    private fun listenAnswer() {
        startListeningAnimation()
        binding.microphoneView.showListening()
        startSpeechRecognition()
    }

    private fun startSpeakingAnimation() {
        // The previous animation is stopped first so that two drawables never run at the same
        // time.
        speakingAnimation?.stop()
        binding.navigatorImage.setImageResource(R.drawable.icon_navigator_speaking)
        speakingAnimation = binding.navigatorImage.drawable as AnimationDrawable
        speakingAnimation?.start()
    }

    /**
     * The evaluation image slides in from the right in 200 ms and stays about one second. It then
     * slides out to the left, and the navigator returns.
     */
    private fun animateEvaluation(imageId: Int) {
        binding.navigatorImage.visibility = View.INVISIBLE
        binding.answerImage.visibility = View.VISIBLE
        binding.answerImage.setImageResource(imageId)
        val animatorSet = AnimatorSet()
        val animators: MutableList<Animator> = mutableListOf()
        val inTranslation = ObjectAnimator.ofFloat(
            /* target = */ binding.answerImage,
            /* propertyName = */ "translationX",
            /* ...values = */ binding.answerImage.width.toFloat(),
            0f
        )
        inTranslation.duration = 200
        animators.add(inTranslation)
        val outTranslation = ObjectAnimator.ofFloat(
            /* target = */ binding.answerImage,
            /* propertyName = */ "translationX",
            /* ...values = */ 0f,
            -binding.answerImage.width.toFloat()
        )
        // Because both animators run under playTogether, this 1200 ms delay counts from the start
        // of the set, not from the end of the slide-in.
        outTranslation.startDelay = 1_200
        outTranslation.duration = 200
        outTranslation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                binding.navigatorImage.visibility = View.VISIBLE
                binding.answerImage.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        animators.add(outTranslation)
        animatorSet.playTogether(animators)
        animatorSet.start()
    }

    /**
     * The current question is read again on each access, so delayed callbacks use whatever
     * questionIndex holds when they actually run.
     */
    private val currentQuestion: Question
        get() = challengeQuestions[questionIndex]

    private fun playQuestionSound(function: () -> Unit) {
        // The path has the form data_sounds/<lastPackageSegment>_question_<id>.m4a. The callback
        // is given to playFromStart, and the chain uses it as its next step once playback is done.
        val path: String = "assets:///data_sounds/" + AppkitInfoService.lastPackageSegment + "_question_" + currentQuestion.id + ".m4a"
        app.audioService.loadUri(path)
        app.audioService.playFromStart(function)
    }

    private fun playAnswerSound(function: () -> Unit) {
        // Same pattern with _answer_. onAnswer loads this same path before calling this method,
        // and it is loaded again here.
        val path: String = "assets:///data_sounds/" + AppkitInfoService.lastPackageSegment + "_answer_" + currentQuestion.id + ".m4a"
        app.audioService.loadUri(path)
        app.audioService.playFromStart(function)
    }

    private fun setNavigatorImage(navigatorImage: Int) {
        // The reference is cleared so that the next animation start does not try to stop a
        // drawable that has already been replaced.
        speakingAnimation?.stop()
        speakingAnimation = null
        binding.navigatorImage.setImageResource(navigatorImage)
    }
}
