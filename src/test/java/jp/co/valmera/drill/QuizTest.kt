package jp.co.valmera.drill

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.drill.curriculum.Curriculum
import app.resources.px
import org.robolectric.RuntimeEnvironment
import app.drill.curriculum.DrillPackage
import jp.co.valmera.drill.activities.DrillCurriculumQuizActivity
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillPermissionCode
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import speech.SpeechTextFormatter

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    private val app get() = Curricula.app
    private val quizzes get() = app.sessionManager.challengePackage.quizzes

    @Before
    fun setUp() {
        Curricula.forget()
        Curriculum.challengingId = "1"
        Curriculum.Level.challengingId = "1-1"
        TestAudio.registerDecoder()
    }

    private fun grant() = shadowOf(RuntimeEnvironment.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    private lateinit var board: FragmentActivity

    private fun startQuiz(): DrillCurriculumQuizActivity {
        board = Curricula.startBoard()
        assertTrue(TestAudio.runUntil { Curricula.message(board) != null })
        Curricula.press(Curricula.message(board), "Start")
        return Robolectric.buildActivity(DrillCurriculumQuizActivity::class.java, shadowOf(board).nextStartedActivityForResult.intent)
            .setup().visible().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text

    /** Waits until [question]'s sounds have played and the recognizer listens; answers [heard]. */
    private fun hear(quiz: Activity, question: DrillPackage.Quiz.Question, heard: String?) {
        val speak = quiz.getString(R.string.appkit_please_speak)
        assertTrue(TestAudio.runUntil {
            text(quiz, R.id.question_TextView).startsWith(question.question) &&
                Curricula.views(quiz.findViewById(R.id.microphoneView), TextView::class.java).any { it.text == speak }
        })
        val shown = text(quiz, R.id.question_TextView) as Spanned
        assertEquals(question.question + "\n" + question.answer, shown.toString())
        assertEquals(Color.BLACK, shown.getSpans(0, shown.length, ForegroundColorSpan::class.java).single().foregroundColor)
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        if (heard == null) {
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        } else {
            recognizer.triggerOnPartialResults(results(heard.substringBefore(' ')))
            recognizer.triggerOnResults(results(heard))
        }
        Curricula.idle(900)
    }

    private fun results(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    private fun operationShown(quiz: Activity) = TestAudio.runUntil { quiz.findViewById<View>(R.id.operationConstraintLayout).visibility == View.VISIBLE }

    private fun result(quiz: DrillCurriculumQuizActivity): DrillCurriculumResultDialogFragment {
        assertTrue(TestAudio.runUntil { quiz.supportFragmentManager.fragments.any { it is DrillCurriculumResultDialogFragment } })
        return quiz.supportFragmentManager.fragments.filterIsInstance<DrillCurriculumResultDialogFragment>().single()
    }

    /** J4: three questions heard (one after Again), Excellent, the next square opens on the board. */
    @Test
    fun quizGradesSpeechAndOpensTheNextSquare() {
        grant()
        val quiz = startQuiz()
        val questions = quizzes[0].questions
        hear(quiz, questions[0], questions[0].answer)
        hear(quiz, questions[1], "I like trains very much")
        assertTrue(operationShown(quiz))
        Curricula.tap(quiz.findViewById(R.id.againButton))
        hear(quiz, questions[1], questions[1].answer.lowercase())
        hear(quiz, questions[2], questions[2].answer)

        val dialog = result(quiz)
        val decor = dialog.dialog!!.window!!.decorView
        assertEquals(DrillEvaluationType.Excellent.getImageId3(),
            shadowOf(decor.findViewById<ImageView>(R.id.evaluationImageView).drawable).createdFromResId)
        assertEquals(listOf(DrillStateType.Done, DrillStateType.Yet, DrillStateType.Lock), quizzes.map { it.state })
        Curricula.tap(decor.findViewById(R.id.nextButton))
        assertTrue(quiz.isFinishing)

        // Back on the board the marker walks from the done square to the opened one (index 1).
        shadowOf(board).receiveResult(quiz.intent, Activity.RESULT_CANCELED, null)
        Curricula.idle(4000)
        val marker = board.findViewById<View>(R.id.navigation_ImageView)
        assertEquals(listOf(28f.px * 3f, 28f.px * 7f), listOf(marker.translationX, marker.translationY))
        assertEquals(quizzes[1].questions[0].question, Curricula.texts(Curricula.message(board))[1])
    }

    /** J4 rules: explanation then request; a denial shows its message and closes. */
    @Test
    fun deniedRecordingClosesTheQuiz() {
        val quiz = startQuiz()
        val explain = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(quiz.getString(R.string.appkit_record_audio_explain), explain.findViewById<TextView>(android.R.id.message)!!.text)
        explain.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Curricula.idle(100)
        val request = shadowOf(quiz).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        quiz.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val denied = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(quiz.getString(R.string.appkit_record_audio_denied), denied.findViewById<TextView>(android.R.id.message)!!.text)
        denied.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Curricula.idle(100)
        assertTrue(quiz.isFinishing)
        assertEquals(DrillPermissionCode.RecordAudio.ordinal, request.requestCode)
    }

    /** J4 rules: a recognizer error and wrong answers skipped with Next give NiceTry; the last quiz completes the level. */
    @Test
    fun lastQuizSkippedIsNiceTryAndCompletesTheLevel() {
        grant()
        app.sessionManager.selectPackage("1")
        quizzes[0].state = DrillStateType.Done
        quizzes[1].state = DrillStateType.Done
        quizzes[2].state = DrillStateType.Yet
        val quiz = startQuiz()
        quizzes[2].questions.forEachIndexed { i, question ->
            hear(quiz, question, if (i == 0) null else "Where is the station")
            assertTrue(operationShown(quiz))
            if (i == 0) assertEquals(quiz.getString(R.string.appkit_not_recognize),
                Curricula.views(quiz.findViewById(R.id.microphoneView), TextView::class.java).first { it.text.isNotEmpty() }.text)
            Curricula.tap(quiz.findViewById(R.id.nextButton))
        }
        val decor = result(quiz).dialog!!.window!!.decorView
        assertEquals(DrillEvaluationType.NiceTry.getImageId3(),
            shadowOf(decor.findViewById<ImageView>(R.id.evaluationImageView).drawable).createdFromResId)
        assertTrue(quizzes.all { it.state == DrillStateType.Done })
        assertTrue(app.sessionManager.getCurrentLevel()!!.isCompleted)
        assertFalse(app.sessionManager.getDataStore().curricula[0].isAllLevelsCompleted)

        // Back on the board the marker walks to the goal, which celebrates; the course button leaves.
        Curricula.tap(decor.findViewById(R.id.nextButton))
        var pieces = 0
        board.findViewById<android.view.ViewGroup>(R.id.effect_FrameLayout).setOnHierarchyChangeListener(object : android.view.ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { pieces++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        shadowOf(board).receiveResult(quiz.intent, Activity.RESULT_CANCELED, null)
        Curricula.idle(4000)
        assertTrue(pieces > 0)
        val marker = board.findViewById<View>(R.id.navigation_ImageView)
        assertEquals(listOf(28f.px * 3f, 28f.px * 1f), listOf(marker.translationX, marker.translationY))
        Curricula.tap(board.findViewById(R.id.courseButton))
        assertTrue(board.isFinishing)
    }

    /** Grading: the answer as heard (case, punctuation, contractions) passes both bars; another sentence fails. */
    @Test
    fun gradingThresholds() {
        val answer = "I'm fine, thank you."
        for (heard in listOf(answer, "i am fine thank you")) {
            assertEquals(1.0, SpeechTextFormatter.similarity(answer, heard), 0.0)
            assertEquals(1.0, SpeechTextFormatter.matchRatio(answer, heard), 0.0)
        }
        assertTrue(SpeechTextFormatter.similarity(answer, "I'm fine thank") in 0.7..0.99)
        assertEquals(0.6, SpeechTextFormatter.matchRatio(answer, "fine thank you"), 1e-9)
        assertTrue(SpeechTextFormatter.similarity(answer, "Where is the station") < 0.7)
        assertEquals(0.0, SpeechTextFormatter.matchRatio(answer, "Where is the station"), 0.0)
    }
}
