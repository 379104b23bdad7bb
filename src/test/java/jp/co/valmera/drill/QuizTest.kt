/*
 * Robolectric tests for the quiz screen, played through from the package board. startQuiz opens
 * the board, waits for its message, presses Start and builds the quiz from the intent that the
 * board started for a result; it also stores the board for later use by walk. hear waits until a
 * question's text and answer are shown and the microphone asks for speech, then feeds the latest
 * speech recognizer either a result or a no-match error. tapWhenShown, result and walk then drive
 * the operation buttons, the result dialog and the return to the board. gradingThresholds checks
 * SpeechTextFormatter's two scores directly.
 */
package jp.co.valmera.drill

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.drill.curriculum.Curriculum
import app.resources.px
import org.robolectric.RuntimeEnvironment
import app.drill.curriculum.DrillPackage
import jp.co.valmera.drill.activities.DrillCurriculumQuizActivity
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.fragments.dialog.DrillCurriculumResultDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import speech.SpeechTextFormatter

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    /**
     * A getter, so every use reads the package that is selected at that moment.
     */
    private val quizzes get() = Curricula.app.sessionManager.challengePackage.quizzes
    /**
     * Set by startQuiz and read by walk and the board asserts, so startQuiz must run first.
     */
    private lateinit var board: FragmentActivity

    @Before
    fun setUp() {
        // Runs before each test, so every test starts from curriculum 1 and level 1-1.
        Curricula.forget()
        Curriculum.challengingId = "1"
        Curriculum.Level.challengingId = "1-1"
        TestAudio.registerDecoder()
    }

    /**
     * Granting RECORD_AUDIO up front skips the explanation dialog, which
     * deniedRecordingClosesTheQuiz sees because it does not grant.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

    private fun startQuiz(): DrillCurriculumQuizActivity {
        board = Curricula.startBoard()
        assertTrue(TestAudio.runUntil { Curricula.message(board) != null })
        Curricula.press(board, "Start")
        // The board starts the quiz for a result, so the intent is taken from the next activity
        // started for a result.
        return Robolectric.buildActivity(DrillCurriculumQuizActivity::class.java, shadowOf(board).nextStartedActivityForResult.intent)
            .setup().visible().get()
    }

    /**
     * Texts of every TextView inside the microphone area.
     */
    private fun micText(quiz: Activity) = Curricula.views(quiz.findViewById(R.id.microphoneView), TextView::class.java).map { it.text.toString() }

    /** Waits until [question]'s sounds have played (answer shown) and the recognizer listens; it hears [heard]. */
    private fun hear(quiz: Activity, question: DrillPackage.Quiz.Question, heard: String?) {
        // Returns null until the question view holds styled text.
        val shown = { quiz.findViewById<TextView>(R.id.question_TextView).text as? Spanned }
        assertTrue(TestAudio.runUntil {
            // Waits for two things together: the question text must be shown, and the microphone
            // area must show the please-speak prompt, which means the recognizer is listening.
            shown()?.startsWith(question.question) == true && quiz.getString(R.string.appkit_please_speak) in micText(quiz)
        })
        assertEquals(question.question + "\n" + question.answer, shown().toString())
        // Exactly one foreground span is expected across the text, and it is black.
        assertEquals(Color.BLACK, shown()!!.getSpans(0, 99, ForegroundColorSpan::class.java).single().foregroundColor)
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A null [heard] becomes a no-match error; otherwise the recognizer reports a single
        // candidate.
        if (heard == null) recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        else recognizer.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(heard)) })
        // Lets the quiz process the result before the caller moves on.
        Curricula.idle(900)
    }

    private fun tapWhenShown(quiz: Activity, button: Int, check: () -> Unit = {}) {
        // The check runs while the operation buttons are visible and before the tap, so it can
        // read what the screen shows at that point.
        assertTrue(TestAudio.runUntil { quiz.findViewById<View>(R.id.operationConstraintLayout).visibility == View.VISIBLE })
        check()
        Curricula.tap(quiz.findViewById(button))
    }

    /** The result dialog's evaluation image and button texts; taps Next. */
    private fun result(quiz: DrillCurriculumQuizActivity): Pair<Int, List<String>> {
        assertTrue(TestAudio.runUntil { quiz.supportFragmentManager.fragments.any { it is DrillCurriculumResultDialogFragment } })
        // Reads the dialog's decor view so that its image and every non-empty text can be
        // collected.
        val decor = (quiz.supportFragmentManager.fragments.single { it is DrillCurriculumResultDialogFragment } as DialogFragment).dialog!!.window!!.decorView
        val shown = shadowOf(decor.findViewById<ImageView>(R.id.evaluationImageView).drawable).createdFromResId to
            Curricula.views(decor, TextView::class.java).map { it.text.toString() }.filter { it.isNotEmpty() }
        Curricula.tap(decor.findViewById(R.id.nextButton))
        // Next on the result dialog must finish the quiz.
        assertTrue(quiz.isFinishing)
        return shown
    }

    /** Back on the board after the quiz: where the marker walked to. */
    private fun walk(quiz: Activity): List<Float> {
        // Hands the board the quiz's result and idles long enough for the marker to finish moving.
        shadowOf(board).receiveResult(quiz.intent, Activity.RESULT_CANCELED, null)
        Curricula.idle(4000)
        return Curricula.marker(board)
    }

    /** J4: each answer heard after its sounds; a wrong one retried with Again; Excellent; the next square opens. */
    @Test
    fun quizGradesSpeechAndOpensTheNextSquare() {
        grant()
        val quiz = startQuiz()
        val questions = quizzes[0].questions
        // Trace: question 0 is correct. Question 1 hears another sentence and is retried with
        // Again, and the lowercased answer then passes. Question 2 is correct, so the quiz grades
        // Excellent.
        hear(quiz, questions[0], questions[0].answer)
        hear(quiz, questions[1], "I like trains very much")
        tapWhenShown(quiz, R.id.againButton)
        hear(quiz, questions[1], questions[1].answer.lowercase())
        hear(quiz, questions[2], questions[2].answer)
        assertEquals(DrillEvaluationType.Excellent.getImageId3() to listOf("Again", "Next"), result(quiz))
        // Only the next quiz opens to Yet; the one after it stays locked.
        assertEquals(listOf(DrillStateType.Done, DrillStateType.Yet, DrillStateType.Lock), quizzes.map { it.state })
        assertEquals(listOf(28f.px * 3f, 28f.px * 7f), walk(quiz))
        // On the board, the second thing said is the next quiz's first question.
        assertEquals(quizzes[1].questions[0].question, Curricula.said(board)[1])
    }

    /** Explanation, then the system request; a denial shows its message and closes. */
    @Test
    fun deniedRecordingClosesTheQuiz() {
        // Permission is not granted, so the explanation dialog shows first.
        val quiz = startQuiz()
        val explain = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(quiz.getString(R.string.appkit_record_audio_explain), explain.findViewById<TextView>(android.R.id.message)!!.text)
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Curricula.idle(100)
        val request = shadowOf(quiz).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The denial is delivered by calling onRequestPermissionsResult with the request's own
        // code and permissions.
        quiz.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val denied = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(quiz.getString(R.string.appkit_record_audio_denied), denied.findViewById<TextView>(android.R.id.message)!!.text)
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Curricula.idle(100)
        assertTrue(quiz.isFinishing)
    }

    /** A recognizer error and wrong answers skipped with Next: NiceTry; the last quiz completes the level; the goal celebrates. */
    @Test
    @Config(qualifiers = "w1024dp-h768dp")
    fun lastQuizSkippedIsNiceTryAndCompletesTheLevel() {
        grant()
        Curricula.app.sessionManager.selectPackage("1")
        // The first two quizzes are Done and the third is Yet, so the third is the quiz that gets
        // played.
        quizzes.forEachIndexed { i, quiz -> quiz.state = if (i < 2) DrillStateType.Done else DrillStateType.Yet }
        val quiz = startQuiz()
        quizzes[2].questions.forEachIndexed { i, question ->
            hear(quiz, question, if (i == 0) null else "Where is the station")
            // For question 0, the not-recognized text must be showing before Next is tapped.
            tapWhenShown(quiz, R.id.nextButton) { if (i == 0) assertTrue(quiz.getString(R.string.appkit_not_recognize) in micText(quiz)) }
        }
        assertEquals(DrillEvaluationType.NiceTry.getImageId3(), result(quiz).first)
        // The last quiz completes level 1-1, but not every level of the first curriculum.
        assertTrue(quizzes.all { it.state == DrillStateType.Done })
        assertTrue(Curricula.app.sessionManager.getCurrentLevel()!!.isCompleted)
        assertFalse(Curricula.app.sessionManager.getDataStore().curricula[0].isAllLevelsCompleted)

        var pieces = 0
        // Counts the views added to the board's effect layout during the walk, so the celebration
        // can be detected.
        board.findViewById<ViewGroup>(R.id.effect_FrameLayout).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { pieces++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        assertEquals(listOf(28f.px * 3f, 28f.px * 1f), walk(quiz))
        assertTrue(pieces > 0)
        // After the goal, the course button closes the board.
        Curricula.tap(board.findViewById(R.id.courseButton))
        assertTrue(board.isFinishing)
    }

    /** Grading bars: the answer as heard (case, punctuation, contractions) passes; a near miss and another sentence. */
    @Test
    fun gradingThresholds() {
        val answer = "I'm fine, thank you."
        val scores = { heard: String -> listOf(SpeechTextFormatter.similarity(answer, heard), SpeechTextFormatter.matchRatio(answer, heard)) }
        assertEquals(listOf(1.0, 1.0), scores("i am fine thank you"))
        // The expected values line up with four of the answer's five words (0.8), and with four
        // characters missing out of the nineteen in "i am fine thank you".
        assertEquals(listOf(1 - 4 / 19.0, 0.8), scores("I'm fine thank"))
        // A sentence sharing no words scores an exact 0.0 match ratio, and its similarity stays
        // under 0.7.
        assertEquals(0.0, scores("Where is the station")[1], 0.0)
        assertTrue(scores("Where is the station")[0] < 0.7)
    }
}
