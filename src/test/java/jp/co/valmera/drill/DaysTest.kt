/*
 * Drives the Days mode screens end to end under Robolectric. Each test first seeds the session's
 * data store with day models, then opens the index activity. From there it follows each started
 * intent into the next screen, building that screen from the intent. Helpers read the app's audio
 * players by reflection, to check that an asset sound reached its end or that a sound effect was
 * played. They also answer web view callbacks by hand, so that memo and question pages count as
 * loaded. The main looper is idled after each step, because work the screens post only runs then.
 */
package jp.co.valmera.drill

import android.Manifest
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drill.audio.DrillAudioService
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.gms.ads.MobileAds
import jp.co.valmera.drill.activities.*
import jp.co.valmera.drill.enum_.*
import jp.co.valmera.drill.enum_.DrillEvaluationType.*
import jp.co.valmera.drill.models.DrillDayModel
import jp.co.valmera.drill.view.*
import java.time.Duration
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

/** Days mode (J6-J9): day grid, challenge, training and result, from the index screen. */
@RunWith(RobolectricTestRunner::class)
class DaysTest {
    // A getter, so each use reads the application Robolectric created for the current test.
    private val app get() = RuntimeEnvironment.getApplication() as DrillApplication

    @Before
    fun setUp() {
        TestAudio.registerDecoder()
        // The volume must be above zero, because at zero the listen button shows a turn-volume-up
        // alert; j7 lowers it itself to check that alert.
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
    }

    // Only j9 turns the test ad fill on; resetting it here keeps later tests from seeing it.
    @After
    fun tearDown() = MobileAds.setTestFill(false)

    /** Days 1..count of lessons 1..6, reset: AppkitPreferenceService keeps the first test's preferences. */
    private fun fillDays(count: Int): List<DrillDayModel> {
        val store = app.sessionManager.getDataStore()
        store.type = DrillType.Day
        for (day in 1..count) {
            // The lesson id cycles through 1..6: day 1 gets "1", day 6 gets "6", day 7 gets "1"
            // again, and day 25 gets "1".
            store.days.add(DrillDayModel(JSONObject().put("day", day).put("title", "Day $day").put("lesson_id", "${(day - 1) % 6 + 1}")).apply { reset() })
        }
        // Returns the store's own list, so tests that change a day's state or counts change what
        // the index and result screens read.
        return store.days
    }

    // Advances the main looper clock by ms and runs everything that falls due; with 0 it only runs
    // what is already due.
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Builds the activity that [from] started last, which must be a [type]. */
    private fun <T : Activity> start(type: Class<T>, from: Activity?): ActivityController<T> {
        // nextStartedActivity removes the intent from the queue, so each started activity can be
        // consumed only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // setup() takes the activity to resumed and visible; the idle then runs work posted during
        // those callbacks.
        return Robolectric.buildActivity(type, intent).setup().also { idle() }
    }

    // Consumes the started intent and checks its class without building it, so the current screen
    // stays the one under test.
    private fun assertStarted(type: Class<*>, from: Activity) = assertEquals(type.name, shadowOf(from).nextStartedActivity.component!!.className)

    private fun <T : Activity> open(type: Class<T>, from: Activity?): T = start(type, from).get()

    // Holds the last index activity, so open and start can read the intent its cell click started.
    private var index: Activity? = null

    private fun openIndex(): RecyclerView {
        index = Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get()
        // Lets posted and briefly delayed work, such as the scroll j6 checks, run before any cell
        // is read.
        idle(100)
        // The grid is the root view of the index's only fragment; single() fails if there is none
        // or more than one.
        return (index as DrillIndexActivity).supportFragmentManager.fragments.single().requireView() as RecyclerView
    }

    // Returns null for positions that are not laid out; the !! makes such a test fail at once.
    private fun RecyclerView.cell(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    // Drawables are compared by the resource id they were created from.
    private fun imageOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    // Child 0 of a control button takes the click, while child 1 is the label whose text colour
    // colorOf reads.
    private fun tap(button: DrillControlButton) = button.getChildAt(0).performClick()

    private fun colorOf(button: DrillControlButton) = (button.getChildAt(1) as TextView).currentTextColor

    private fun color(id: Int) = app.getColor(id)

    // The day label's background must be a ColorDrawable, or the cast fails.
    private fun bg(cell: View) = (cell.findViewById<View>(R.id.dayTextView).background as ColorDrawable).color

    /** True once the app's long-sound player has played the asset sound [name] to its end. */
    private fun played(name: String): Boolean {
        // Reads the private player of the audio service by reflection.
        val service = DrillAudioService::class.java.getDeclaredField("player").apply { isAccessible = true }.get(app.audioService)
        // The ExoPlayer sits behind a Kotlin lazy delegate; reading value creates it if it was not
        // yet needed.
        val player = (service.javaClass.getDeclaredField("exoPlayer\$delegate").apply { isAccessible = true }.get(service) as Lazy<*>).value as ExoPlayer
        return TestAudio.runUntil {
            // Both checks are needed: an ended state alone could belong to an earlier sound, and
            // the uri ties it to drill_<name>.m4a.
            player.playbackState == Player.STATE_ENDED && player.currentMediaItem?.playbackProperties?.uri.toString().endsWith("/drill_$name.m4a")
        }
    }

    private fun soundPool(): SoundPool {
        val effects = app.audioService.javaClass.superclass.getDeclaredMethod("getSoundEffectPlayer")
            .apply { isAccessible = true }.invoke(app.audioService)
        return effects.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(effects) as SoundPool
    }

    /** Runs the page-finished callback of a web view (unless [finished]), then answers its last script. */
    private fun loadPage(web: DrillWebView, finished: Boolean = false): String {
        // finished = true is used when the screen has evaluated a new script in an already loaded
        // page, as for questions 2..5 in j8.
        if (!finished) shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val script = shadowOf(web).lastEvaluatedJavascript
        // Answering "true" completes the screen's evaluate callback, and the idle runs its
        // reaction, such as showing the buttons in j7.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        idle()
        return script
    }

    // Child 1 of a memo view is its web view.
    private fun memoWeb(activity: Activity, id: Int) = activity.findViewById<DrillMemoView>(id).getChildAt(1) as DrillWebView

    /** Index -> day [position] -> challenge, both memos loaded -> [button] -> training. */
    private fun openTraining(button: Int = R.id.practiceControlButton, position: Int = 0): DrillDayTrainingActivity {
        // Training listens through the speech recognizer, so the record permission is granted
        // before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openIndex().cell(position).performClick()
        val challenge = open(DrillDayChallengeActivity::class.java, index)
        // j7 shows that the challenge buttons become visible only once both memos have answered.
        loadPage(memoWeb(challenge, R.id.pointMemoView))
        loadPage(memoWeb(challenge, R.id.exampleMemoView))
        tap(challenge.findViewById(button))
        return open(DrillDayTrainingActivity::class.java, challenge)
    }

    // A recognizer results bundle holding a single candidate under the platform's results key.
    private fun results(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    /** Speak, then the recognizer hears [heard] (null: an error). */
    private fun speak(training: Activity, heard: String?) {
        tap(training.findViewById(R.id.speakControlButton))
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        if (heard == null) recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH) else recognizer.triggerOnResults(results(heard))
        // Gives the screen time to grade the answer and show its evaluation before the test reads
        // it.
        idle(700)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun j6DayGridHighlightsAndScrollsToFirstUnfinishedDayThenOpensItsChallenge() {
        val days = fillDays(60)
        // The first 24 days are done, so position 24 (day 25) is the first unfinished cell.
        days.take(24).forEach { it.state = DrillStateType.Done }

        val grid = openIndex()
        val layout = grid.layoutManager as GridLayoutManager
        assertEquals(6, layout.spanCount)
        assertEquals(24, layout.findFirstVisibleItemPosition())
        // The cell label reads "Lesson 25", not the model's title "Day 25".
        assertEquals("Lesson 25", grid.cell(24).findViewById<TextView>(R.id.dayTextView).text)
        // The first unfinished day gets the accent background, while the one after it keeps the
        // primary colour.
        assertEquals(color(R.color.appkit_accent_light), bg(grid.cell(24)))
        assertEquals(color(R.color.appkit_primary_light), bg(grid.cell(25)))

        grid.cell(24).performClick()
        open(DrillDayChallengeActivity::class.java, index)
        // Day 25's lesson id is (25 - 1) % 6 + 1 = 1.
        assertEquals("1", app.sessionManager.challengeLesson.id)

        // A wide-screen qualifier halves the span count from 6 to 3.
        RuntimeEnvironment.setQualifiers("+sw600dp")
        assertEquals(3, (openIndex().layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun j7ChallengeFillsMemosThenShowsButtonsAndOpensTrainingInItsLearnType() {
        fillDays(6)
        openIndex().cell(0).performClick()
        // The controller is kept, so the screen can later be paused and resumed.
        val controller = start(DrillDayChallengeActivity::class.java, index)
        val challenge = controller.get()
        val buttons = challenge.findViewById<View>(R.id.buttonsLinearLayout)
        val point = memoWeb(challenge, R.id.pointMemoView)
        assertEquals("file:///android_asset/data_html/point.html", shadowOf(point).lastLoadedUrl)
        assertTrue(loadPage(point).startsWith("setPoint(\"Be動詞 (am \\/ is"))
        // The buttons stay hidden after the point memo alone; they appear only once the example
        // memo has also answered.
        assertNotEquals(View.VISIBLE, buttons.visibility)
        assertEquals("setExample(\"I am a student.\",\"She is my sister.\",\"They are in the park.\")",
            loadPage(memoWeb(challenge, R.id.exampleMemoView)))
        assertEquals(View.VISIBLE, buttons.visibility)
        assertTrue(played("sound_example_1"))

        val practice = challenge.findViewById<DrillControlButton>(R.id.practiceControlButton)
        val training = challenge.findViewById<DrillControlButton>(R.id.trainingControlButton)
        // With no scores yet, practice is the highlighted button and training is not.
        assertEquals(color(R.color.appkit_accent_light), colorOf(practice))
        assertEquals(color(R.color.appkit_primary_light), colorOf(training))

        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        tap(challenge.findViewById(R.id.listenControlButton))
        assertEquals(app.getString(R.string.appkit_please_turn_volume_up), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // Each tap's intent is consumed by assertStarted, so the second pass checks the training
        // tap's own start.
        for ((button, type) in listOf(practice to DrillLearnType.Practicing, training to DrillLearnType.Training)) {
            tap(button)
            assertStarted(DrillDayTrainingActivity::class.java, challenge)
            assertEquals(type, app.sessionManager.challengeLesson.learnType)
        }

        // One excellent practice on day 1 moves the highlight to training, and the colours are
        // recomputed on resume.
        app.sessionManager.findDayById("1")!!.practiceExcellent = 1
        controller.pause().resume()
        assertEquals(color(R.color.appkit_primary_light), colorOf(practice))
        assertEquals(color(R.color.appkit_accent_light), colorOf(training))
    }

    @Test
    fun j8TrainingShowsPlaysGradesEachSentenceThenOpensResult() {
        fillDays(6)
        val training = openTraining()
        val web = training.findViewById<DrillWebView>(R.id.questionWebView)
        assertEquals("setQuestion(\"I <b>am<\\/b> hungry.\",\"私はおなかがすいています。\")", loadPage(web))
        // Lesson 1 has five sentences.
        assertEquals("1 / 5", text(training, R.id.progressTextView))
        assertTrue(played("sound_question_1"))

        // A recognizer error still shows the buttons, so the sentence can be tried again.
        speak(training, null)
        assertEquals(View.VISIBLE, training.findViewById<View>(R.id.buttonsLinearLayout).visibility)
        tap(training.findViewById(R.id.speakControlButton))
        // A partial result shows the heard words above the target sentence.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(results("i am"))
        assertEquals("I am\nI am hungry.", text(training, R.id.speechTextView))
        speak(training, "I'm hungry")
        assertEquals("I am hungry.", text(training, R.id.speechTextView))
        assertEquals(R.drawable.drill_evaluation_excellent_1, imageOf(training.findViewById(R.id.evaluationImageView)))
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.drill_evaluation_excellent_1))

        for (n in 2..5) {
            // The wait lets the evaluation's timed work finish before next is tapped.
            idle(1000)
            tap(training.findViewById(R.id.nextControlButton))
            // The question web view is not reloaded; only a new script is evaluated, so no
            // page-finished callback is run.
            assertTrue(loadPage(web, finished = true).startsWith("setQuestion("))
            assertEquals("$n / 5", text(training, R.id.progressTextView))
            assertTrue(played("sound_question_$n"))
        }
        idle(1000)
        // After the fifth sentence, next opens the result screen instead of a sixth question.
        tap(training.findViewById(R.id.nextControlButton))
        open(DrillDayResultActivity::class.java, training)
        val items = app.sessionManager.challengeLesson.activeItems
        // Only the first sentence was spoken, so the others stay None; distinct keeps first-seen
        // order.
        assertEquals(listOf(Excellent, None), items.map { it.evaluation }.distinct())
    }

    // Fakes a finished run of lesson 1 and opens its result screen without an intent, which
    // records the run on lesson 1's day.
    private fun result(learnType: DrillLearnType, vararg grades: DrillEvaluationType): DrillDayResultActivity {
        app.sessionManager.selectLesson("1")
        app.sessionManager.challengeLesson.learnType = learnType
        app.sessionManager.challengeLesson.resetEvaluations()
        // zip stops at the shorter list, so with fewer grades than items the rest keep the state
        // resetEvaluations left; with no grades none are graded.
        app.sessionManager.challengeLesson.activeItems.zip(grades).forEach { (item, grade) -> item.updateEvaluation(grade) }
        return Robolectric.buildActivity(DrillDayResultActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun j9ResultRecordsTheDayShowsDialogAndReviewAndLeads() {
        val day = fillDays(6)[0]
        MobileAds.setTestFill(true)
        // Four Excellent and one NiceTry still count as an excellent practice run, and the day
        // becomes Done.
        val result = result(DrillLearnType.Practicing, Excellent, Excellent, Excellent, Excellent, NiceTry)
        assertEquals(DrillStateType.Done, day.state)
        assertEquals(1, day.practiceExcellent)

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(R.drawable.drill_evaluation_excellent_1, imageOf(dialog.findViewById(R.id.evaluationImageView)))
        // The sound effect played is excellent_2, even though the image shown is excellent_1.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.drill_evaluation_excellent_2))
        // The dialog must be passed before the review list is read.
        tap(dialog.findViewById(R.id.nextControlButton))
        idle()

        val list = result.findViewById<RecyclerView>(R.id.result_RecyclerView)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(R.drawable.drill_evaluation_excellent_1, imageOf(row.findViewById(R.id.evaluationImageView)))
        // Each review row loads its own sentence into its web view.
        assertEquals("setQuestion(\"I <b>am<\\/b> hungry.\",\"私はおなかがすいています。\")", loadPage(row.findViewById(R.id.webView)))
        tap(row.findViewById(R.id.listenControlButton))
        assertTrue(played("sound_question_1"))

        // Next on a practice result starts training of the same lesson.
        tap(result.findViewById(R.id.nextControlButton))
        assertStarted(DrillDayTrainingActivity::class.java, result)
        assertEquals(DrillLearnType.Training, app.sessionManager.challengeLesson.learnType)

        // Four Good grades count as a good training run, so trainingGood becomes 1.
        val trained = result(DrillLearnType.Training, Good, Good, Good, Good)
        assertEquals(1, day.trainingGood)
        tap(trained.findViewById(R.id.nextControlButton))
        // The move to the next day is posted, so the screen finishes only after the looper runs.
        assertFalse(trained.isFinishing)
        idle()
        assertTrue(trained.isFinishing)
        assertStarted(DrillDayChallengeActivity::class.java, trained)
        // The next day's challenge opens on lesson 2.
        assertEquals("2", app.sessionManager.challengeLesson.id)

        val again = result(DrillLearnType.Training)
        // Home returns to the index.
        tap(again.findViewById(R.id.homeControlButton))
        assertStarted(DrillIndexActivity::class.java, again)
    }

    @Test
    fun evaluateAnswerGradesNiceTryGoodExcellentAndPerfect() {
        fillDays(6)
        // This opens position 1, day 2's lesson 2, directly in the training learn type.
        val training = openTraining(R.id.trainingControlButton, 1)
        val web = training.findViewById<DrillWebView>(R.id.questionWebView)
        loadPage(web)
        val image = training.findViewById<ImageView>(R.id.evaluationImageView)
        // "My father <b>reads</b> the newspaper every morning.": 7 words, "reads" the core word.
        speak(training, "my father")
        assertEquals(R.drawable.drill_evaluation_nice_try_1, imageOf(image))
        speak(training, "my father the newspaper")
        assertEquals(R.drawable.drill_evaluation_good_1, imageOf(image))
        speak(training, "father reads the newspaper")
        assertEquals(R.drawable.drill_evaluation_excellent_1, imageOf(image))
        // A partial excellent shows the heard words with the full sentence in parentheses; the
        // perfect answer below shows only the sentence.
        assertEquals("Father reads the newspaper\n(My father reads the newspaper every morning.)", text(training, R.id.speechTextView))
        speak(training, "My father reads the newspaper every morning")
        assertEquals("My father reads the newspaper every morning.", text(training, R.id.speechTextView))
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.drill_evaluation_nice_try_1))
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.drill_evaluation_good_1))
    }

    @Test
    fun resultThresholdsAreTwelveForExcellentAndEightForGood() {
        val day = fillDays(6)[0]
        // The outcomes are as follows. EEEE counts as excellent; EEEG and GGGG count as good; GGGN
        // counts as nice try. This fits scores of 3, 2 and 1 per grade against the thresholds of
        // 12 and 8: 12, 11, 8 and 7.
        result(DrillLearnType.Practicing, Excellent, Excellent, Excellent, Excellent)
        result(DrillLearnType.Practicing, Excellent, Excellent, Excellent, Good)
        result(DrillLearnType.Practicing, Good, Good, Good, Good)
        result(DrillLearnType.Practicing, Good, Good, Good, NiceTry)
        // Recreated from its saved state, the screen records nothing again.
        Robolectric.buildActivity(DrillDayResultActivity::class.java).setup(Bundle())
        assertEquals(listOf(1, 2, 1), listOf(day.practiceExcellent, day.practiceGood, day.practiceNiceTry))
        // Practicing runs never touch the training counts.
        assertEquals(listOf(0, 0, 0), listOf(day.trainingExcellent, day.trainingGood, day.trainingNiceTry))
    }

    @Test
    fun gridShowsTheBestEvaluationOfEachLearnTypeOrTheGrayOval() {
        val days = fillDays(6)
        // Good outranks NiceTry for practice; Excellent outranks NiceTry for training.
        days[0].apply { state = DrillStateType.Done; practiceGood = 2; practiceNiceTry = 5; trainingExcellent = 1; trainingNiceTry = 3 }
        days[1].apply { state = DrillStateType.Done; trainingNiceTry = 1 }
        days[2].apply { state = DrillStateType.Done }
        val grid = openIndex()
        assertEquals(R.drawable.drill_evaluation_good_1, imageOf(grid.cell(0).findViewById(R.id.practiceImageView)))
        assertEquals(R.drawable.drill_evaluation_excellent_1, imageOf(grid.cell(0).findViewById(R.id.trainingImageView)))
        // A day with no practice score has no practice drawable.
        assertEquals(null, grid.cell(1).findViewById<ImageView>(R.id.practiceImageView).drawable)
        assertEquals(R.drawable.drill_evaluation_nice_try_1, imageOf(grid.cell(1).findViewById(R.id.trainingImageView)))
        // Any score hides the state image.
        assertEquals(View.INVISIBLE, grid.cell(1).findViewById<View>(R.id.stateImageView).visibility)
        // A Done day with no score shows the state image and hides the practice image.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.stateImageView, R.id.practiceImageView).map { grid.cell(2).findViewById<View>(it).visibility })
    }
}
