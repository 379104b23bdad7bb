/*
 * Runs a speaking drill over the active sentences of the session's challenge lesson, one sentence
 * at a time. Loading the question page triggers the record-audio permission check, and once it is
 * granted showQuestion loads the sentence audio, fills the web view and reveals the buttons. The
 * speak button starts recognition, and the final result is scored by word overlap with the English
 * reference, stored on the sentence, and shown with an image and a sound effect. questionIndex is
 * the shared cursor, and advanceQuestion either moves it on or, after the last sentence, opens the
 * result screen.
 */
package jp.co.valmera.drill.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.drill.curriculum.Section
import app.resources.capitalize
import app.resources.getColorResource
import speech.SpeechTextFormatter
import app.ui.binding.ActivityDayTrainingBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillEvaluationType
import java.util.Locale

class DrillDayTrainingActivity : DrillSpeechActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DrillDayTrainingActivity::class.java))
        }
    }

    private val app = AppkitApplication.instance as DrillApplication
    /**
     * The lesson and its sentence list are read from the session manager once, when the activity
     * instance is constructed.
     */
    private val content = app.sessionManager.challengeLesson
    private val questions: List<Section.Sentence> = content.activeItems
    /**
     * Cursor into questions, starting at 0; only advanceQuestion increments it, and it never
     * passes lastIndex because the last step finishes instead.
     */
    private var questionIndex = 0
    private lateinit var binding: ActivityDayTrainingBinding

    // region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDayTrainingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBackToolbar(binding.toolbar)
        title = content.displayTitle

        // setupViews hides the buttons, so nothing can be tapped until the first question has been
        // shown.
        setupViews()

        addBannerAd(binding.bannerFrameLayout)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The debug menu item is inflated only when AppkitInfoService reports a debug build.
        if (AppkitInfoService.isDebug) {
            menuInflater.inflate(R.menu.appkit_menu_debug, menu)
            menu.findItem(R.id.debug_Item).setOnMenuItemClickListener { onDebugItemClick(it) }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPause() {
        app.audioService.stopSound()

        super.onPause()
    }

    /**
     * The first question is shown only here, so question audio and recognition never start before
     * permission is granted.
     */
    override fun onPermissionGranted() {
        showQuestion()
    }

    override fun onRecognitionError() {
        // Hiding the microphone and re-showing the buttons lets the user retry or skip after a
        // failed recognition.
        binding.microphoneView.visibility = View.GONE
        binding.buttonsLinearLayout.visibility = View.VISIBLE
    }

    override fun onPartialResult(result: String) {
        binding.speechTextView.text = combineSpeech(result, currentQuestion.en)
    }

    override fun onFinalResult(result: String) {
        val evaluation: DrillEvaluationType
        val comment = evaluateAnswer(currentQuestion.en, result)
        // A Perfect score is stored and shown as Excellent, and the display shows the tag-stripped
        // reference instead of the recognized words.
        if (comment == DrillEvaluationType.Perfect) {
            // 完ぺきな場合
            binding.speechTextView.text = currentQuestion.en.stripTags()
            evaluation = DrillEvaluationType.Excellent
        } else {
            // For any lower score, the capitalized recognized text is followed by the formatted
            // reference, so the user can compare the two.
            binding.speechTextView.text = result.capitalize + SpeechTextFormatter.formatReference(currentQuestion.en)
            evaluation = comment
        }
        binding.speechTextView.setTextColor(Color.BLACK)
        currentQuestion.updateEvaluation(evaluation)
        binding.evaluationImageView.apply {
            setImageResource(evaluation.getImageId1())
            visibility = View.VISIBLE
        }
        binding.microphoneView.visibility = View.GONE

        app.audioService.playSe(evaluation.getSoundId1())

        // After one second restoreColors shrinks the evaluation image and swaps the button accents
        // so that the next button stands out.
        binding.constraintRoot.postDelayed({
            restoreColors()
        }, 1000)
    }
    // endregion

    // region スピーチ評価
    /**
     * 正解の文章の単語が回答の文章に含まれる割合に基づき回答を評価する
     *
     * @param reference 正解の文章
     * @param hypothesis 回答の認識された文章
     * @return 回答の評価
     */
    private fun evaluateAnswer(reference: String, hypothesis: String): DrillEvaluationType {
        // Each reference word is paired with a flag that is true when the word carried a markup
        // tag; these tagged words are the core words.
        val referenceWeighted = buildWeightedWords(reference)

        val hypothesisTokens = tokenize(hypothesis)
        var includeCount = 0
        var correctCount = 0
        // includeCount counts every reference word present in the answer, and correctCount counts
        // only the core words among them.
        referenceWeighted.forEach { (token, isCore) ->
            if (token in hypothesisTokens) {
                includeCount++
                if (isCore) {
                    correctCount++
                }
            }
        }
        val includeRate = includeCount / referenceWeighted.size.toFloat()

        // corePointTotal is the number of core words, compared below with how many of them were
        // found.
        var corePointTotal = 0
        if (referenceWeighted.isNotEmpty()) {
            referenceWeighted.forEach { (_, isCore) ->
                if (isCore) {
                    corePointTotal++
                }
            }
        }
        // Example with 10 reference words, 2 of them core: both core words found and 9 words
        // matched gives 0.9, so Perfect, while 8 matched gives Excellent. One core word missing
        // with 6 matched gives Good, and with 4 matched gives NiceTry. With no core words, both
        // counts are 0 and the result is always Perfect or Excellent.
        return when (correctCount == corePointTotal) {
            true -> when (0.90 <= includeRate) {
                true -> DrillEvaluationType.Perfect
                false -> DrillEvaluationType.Excellent
            }
            false -> when (0.50 <= includeRate) {
                true -> DrillEvaluationType.Good
                false -> DrillEvaluationType.NiceTry
            }
        }
    }

    /**
     * Answer words are used as toWordList produces them; the variant and group mapping is applied
     * only to the reference side.
     */
    private fun tokenize(text: String): List<String> {
        val trimmed = text.trim()
        val lowered = trimmed.lowercase(Locale.getDefault())
        val normalized = SpeechTextFormatter.normalize(lowered)
        return SpeechTextFormatter.toWordList(normalized)
    }

    /**
     * The text is split on single spaces and deduplicated before tags are stripped, so "<b>go</b>"
     * and "go" survive this step separately. Only the first one added to expanded is kept, and it
     * keeps its own core flag.
     */
    private fun buildWeightedWords(text: String): List<Pair<String, Boolean>> {
        val trimmed = text.trim()
        val lowered = trimmed.lowercase(Locale.getDefault())
        val normalized = SpeechTextFormatter.normalize(lowered)
        val distinctWords = normalized.split(" ").distinct()
        val expanded = mutableListOf<Pair<String, Boolean>>()

        distinctWords.forEach { word ->
            val plainWord = word.stripTags()
            val hasTag = word.containsTag()

            var canonicalWord = plainWord
            // Groups are checked in order and canonicalWord is reassigned, so a later group can
            // replace a base that an earlier group produced.
            SpeechTextFormatter.variantGroups().forEach { (base, variantWords) ->
                if (canonicalWord in variantWords) {
                    canonicalWord = base
                }
            }

            // If the canonical word heads a group, every word of that group is added with the same
            // core flag, each word at most once.
            val matchedGroup = SpeechTextFormatter.canonicalGroups().firstOrNull { it.first == canonicalWord }?.second
            if (matchedGroup != null) {
                matchedGroup.forEach { groupWord ->
                    if (expanded.none { it.first == groupWord }) {
                        expanded.add(groupWord to hasTag)
                    }
                }
            } else if (expanded.none { it.first == canonicalWord }) {
                expanded.add(canonicalWord to hasTag)
            }
        }

        return expanded
    }

    private fun String.containsTag(): Boolean {
        // Only bare tags made of letters, such as "<b>" or "</em>", match; tags with digits or
        // attributes do not.
        return Regex("(<[a-zA-Z]+>|</[a-zA-Z]+>)").containsMatchIn(this)
    }

    private fun String.stripTags(): String {
        return replace(Regex("(<[a-zA-Z]+>|</[a-zA-Z]+>)"), "")
    }
    // endregion

    // region UI設定
    private val currentQuestion: Section.Sentence
        get() = questions[questionIndex]

    private val isLastQuestion: Boolean
        get() = questionIndex == questions.lastIndex

    /**
     * Starts the result screen, then leaves this screen through onBackPressed.
     */
    private fun finishWithResult() {
        val intent = Intent(this@DrillDayTrainingActivity, DrillDayResultActivity::class.java)
        startActivity(intent)
        onBackPressed()
    }

    private fun showQuestion() {
        // The audio asset name combines the package's last segment with the sentence id.
        app.audioService.loadUri("assets:///data_sounds/${AppkitInfoService.lastPackageSegment}_sound_question_${currentQuestion.id}.m4a")

        // The progress is shown 1-based, e.g. index 0 of 5 sentences reads "1 / 5".
        binding.progressTextView.text = "${questionIndex + 1} / ${questions.size}"
        binding.speechTextView.text = ""
        binding.speechTextView.setTextColor(getColorResource(R.color.appkit_gray))
        binding.evaluationImageView.visibility = View.GONE
        // While a question waits for an answer, speak carries the accent colour; restoreColors
        // later moves the accent to next.
        binding.speakControlButton.setColor(R.color.appkit_accent_light)
        binding.nextControlButton.setColor(R.color.appkit_primary_light)

        // The audio plays and the buttons appear only after the page's setQuestion script has run.
        binding.questionWebView.callJavascript("setQuestion", arrayOf(currentQuestion.en, currentQuestion.jp)) {
            app.audioService.playFromStart()
            binding.buttonsLinearLayout.visibility = View.VISIBLE
        }
    }

    private fun setupViews() {
        binding.apply {
            // The permission check runs only after the page has loaded, so setQuestion exists by
            // the time showQuestion calls it.
            questionWebView.loadPage("file:///android_asset/data_html/question.html") {
                ensureRecordAudioPermission()
            }
            progressTextView.text = ""
            pointTextView.text = content.point
            buttonsLinearLayout.visibility = View.GONE
            listenControlButton.apply {
                setImage(R.drawable.ic_round_hearing_24)
                setTitle(R.string.appkit_listen_example)
                setColor(R.color.appkit_primary_light)
                setOnClickListener { app.audioService.playOrStart(this@DrillDayTrainingActivity) }
            }
            speakControlButton.apply {
                setImage(R.drawable.ic_round_play_arrow_24)
                setTitle(R.string.appkit_tap_speak)
                setOnClickListener { startListening() }
            }
            nextControlButton.apply {
                setImage(R.drawable.ic_round_keyboard_arrow_right_black_24)
                setTitle(R.string.appkit_to_next)
                setOnClickListener { advanceQuestion() }
            }
        }
    }

    @SuppressLint("Recycle")
    private fun hideViewsAnimated() {
        val animations = mutableListOf<Animator>()
        ObjectAnimator.ofFloat(
            binding.evaluationImageView, "translationY", -(binding.evaluationImageView.height / 2).toFloat()
        ).apply {
            duration = 800 // 0.8秒
            animations.add(this)
        }
        ObjectAnimator.ofFloat(binding.evaluationImageView, "scaleX", 0.5f).apply {
            duration = 800 // 0.8秒
            animations.add(this)
        }
        ObjectAnimator.ofFloat(binding.evaluationImageView, "scaleY", 0.5f).apply {
            duration = 800 // 0.8秒
            animations.add(this)
        }
        AnimatorSet().apply {
            playTogether(animations)
            start()
        }
    }

    /**
     * Hides the image and returns it to its original position and scale with the default duration,
     * so the next evaluation starts at full size.
     */
    private fun resetViewsAnimated() {
        val animations = mutableListOf<Animator>()
        binding.evaluationImageView.visibility = View.GONE
        val y = 0f
        ObjectAnimator.ofFloat(binding.evaluationImageView, "translationY", y).apply {
            animations.add(this)
        }
        val scale = 1f
        ObjectAnimator.ofFloat(binding.evaluationImageView, "scaleX", scale).apply {
            animations.add(this)
        }
        ObjectAnimator.ofFloat(binding.evaluationImageView, "scaleY", scale).apply {
            animations.add(this)
        }
        AnimatorSet().apply {
            playTogether(animations)
            start()
        }
    }

    private fun startListening() {
        // Example audio is stopped before recognition starts, and the buttons stay hidden until an
        // error or restoreColors shows them again.
        app.audioService.stopSound()

        startSpeechRecognition()
        binding.speechTextView.text = ""
        binding.speechTextView.setTextColor(getColorResource(R.color.appkit_gray))
        binding.buttonsLinearLayout.visibility = View.GONE
        resetViewsAnimated()
        binding.microphoneView.apply {
            visibility = View.VISIBLE
            showListening()
        }
    }

    private fun restoreColors() {
        hideViewsAnimated()
        binding.buttonsLinearLayout.visibility = View.VISIBLE
        binding.speakControlButton.setColor(R.color.appkit_primary_light)
        binding.nextControlButton.setColor(R.color.appkit_accent_light)
    }

    private fun advanceQuestion() {
        // Pausing stops the current sentence's audio before the next one is loaded or the screen
        // is left.
        app.audioService.pausePlayer()
        when (isLastQuestion) {
            true -> finishWithResult()
            false -> {
                questionIndex++
                showQuestion()
            }
        }
    }
    // endregion

    // region デバッグ設定
    private fun onDebugItemClick(item: MenuItem): Boolean {
        // Debug shortcut: each sentence gets a random evaluation that is never Perfect, and the
        // result screen opens at once.
        questions.forEach {
            it.updateEvaluation(arrayOf(DrillEvaluationType.Excellent, DrillEvaluationType.Good, DrillEvaluationType.NiceTry).random())
        }
        finishWithResult()
        return true
    }
    // endregion
}
