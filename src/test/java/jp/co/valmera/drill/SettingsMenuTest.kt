/*
 * Robolectric tests for the settings menus, the record-reset screen and the review prompt.
 * openMenu taps the toolbar's first ImageButton, finds the menu dialog fragment by its tag, and
 * builds one row view per adapter item. tap reopens the menu for every row because choosing a row
 * closes it. next reads what a tap started. reset drives the reset screen's confirmation and
 * returns the dialog left showing. Progress, the challenging id and the review rate live in
 * singletons and static fields, so the @After method puts them back after each test.
 */
package jp.co.valmera.drill

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import app.drill.audio.DrillAudioService
import app.drill.curriculum.Curriculum
import jp.co.valmera.appkit.activities.AppkitLocalHtmlActivity
import jp.co.valmera.appkit.fragments.AppkitMenuDialogFragment
import jp.co.valmera.appkit.fragments.SettingsPromptDialogFragment
import jp.co.valmera.appkit.services.AppkitConnectionService
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.appkit.services.AppkitPreferenceService
import jp.co.valmera.appkit.services.AppkitReviewService
import jp.co.valmera.drill.activities.DrillCurriculumQuizActivity
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.enum_.DrillType
import jp.co.valmera.drill.fragments.dialog.DrillCurriculumResultDialogFragment
import jp.co.valmera.drill.models.DrillDayModel
import java.time.Duration
import org.json.JSONObject
import jp.co.valmera.drill.activities.DrillCurriculumPackageActivity
import jp.co.valmera.drill.activities.DrillIndexActivity
import jp.co.valmera.drill.activities.DrillRecordResetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** J10 record reset, J11 settings menu (index toolbar, package board), J12 review prompt. */
@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {
    private val app = RuntimeEnvironment.getApplication() as DrillApplication

    /**
     * Runs everything already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes the static int field reviewRate by reflection; null is the receiver because the field
     * is static.
     */
    private fun setReviewRate(rate: Int) =
        AppkitReviewService::class.java.getDeclaredField("reviewRate").apply { isAccessible = true }.setInt(null, rate)

    /** Kotlin objects outlive a test: leave progress, the chosen scene and the review state fresh. */
    @After
    fun restoreFreshState() {
        app.sessionManager.resetProgress()
        Curriculum.challengingId = ""
        setReviewRate(-1)
    }

    private fun openIndex(): DrillIndexActivity =
        Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get().also {
            idle()
            // Clears activities started while the index opened, so next() returns only what the
            // test's own taps started.
            shadowOf(it).clearNextStartedActivities()
        }

    /** Taps the toolbar's settings icon and returns the menu's rows. */
    private fun openMenu(activity: AppCompatActivity): List<TextView> {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        idle()
        val menu = activity.supportFragmentManager.findFragmentByTag("AppkitMenuDialogFragment") as AppkitMenuDialogFragment
        // The menu's list is the first child of the dialog's content view.
        val list = menu.dialog!!.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Each row is built by the adapter with no recycled view and must be a TextView.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
    }

    /** Opens the menu, taps the row titled [title] and checks that the menu closed. */
    private fun tap(activity: AppCompatActivity, title: String) {
        openMenu(activity).first { it.text == title }.performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("AppkitMenuDialogFragment"))
    }

    /**
     * Takes the next started activity from the shadow's record.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun indexMenuListsItemsAndDoesEachJob() {
        val index = openIndex()
        assertEquals(
            listOf("Reset records", "Share this app", "Rate this app", "Contact us", "Licences", "Privacy policy", "Terms of use"),
            openMenu(index).map { it.text.toString() })
        (ShadowDialog.getLatestDialog()).dismiss()
        idle()

        tap(index, "Reset records")
        assertEquals(DrillRecordResetActivity::class.java.name, next(index).component?.className)

        tap(index, "Share this app")
        val chooser = next(index)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share text is wrapped in a chooser and travels in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(AppkitInfoService.shareText, share.getStringExtra(Intent.EXTRA_TEXT))

        tap(index, "Rate this app")
        assertNotNull(index.supportFragmentManager.findFragmentByTag("SettingsPromptDialogFragment"))

        tap(index, "Contact us")
        // Contact first asks for confirmation; the positive button opens the mail chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val mailChooser = next(index)
        val mail = mailChooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@valmera.co.jp", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        // The subject and body must carry the package id and a version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Drill(android jp.co.valmera.drill,Ver"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App:jp.co.valmera.drill\nVersion:"))

        tap(index, "Licences")
        val licence = next(index)
        assertEquals(AppkitLocalHtmlActivity::class.java.name, licence.component?.className)
        // Licences opens the local HTML screen with its title and a bundled asset page.
        val html = Robolectric.buildActivity(AppkitLocalHtmlActivity::class.java, licence).setup().get()
        assertEquals("Licences", html.title)
        assertEquals("file:///android_asset/data_html/copyright.html", shadowOf(html.webView).lastLoadedUrl)

        tap(index, "Privacy policy")
        val privacy = next(index)
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        // Only the start of the privacy address is fixed, so the address can carry more
        // parameters.
        assertTrue(privacy.dataString!!.startsWith("https://apps.valmera.co.jp/privacy.html?app_id=jp.co.valmera.drill"))
        tap(index, "Terms of use")
        assertEquals("https://apps.valmera.co.jp/terms.html?app_id=jp.co.valmera.drill", next(index).dataString)

        // With no browser, the custom tab cannot start: an alert instead.
        shadowOf(app).checkActivities(true)
        tap(index, "Privacy policy")
        assertEquals("No web browser was found on this device.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun boardMenuSoundOtherAppsAndCourseSelect() {
        Curriculum.challengingId = "1"
        app.sessionManager.selectPackage("1")
        val board = Robolectric.buildActivity(DrillCurriculumPackageActivity::class.java).setup().get()
        // Waits until the board's lock view is hidden before opening the menu.
        assertTrue(TestAudio.runUntil { !board.findViewById<android.view.View>(R.id.lock_View).isVisible })
        val audio = app.audioService
        // Starts unmuted so the sound row reads "on".
        audio.isMuted = false
        assertEquals(
            listOf("Change course", "Sound: on (tap to turn off)", "Rate this app", "Share this app", "Contact us", "Privacy policy", "Other apps"),
            openMenu(board).map { it.text.toString() })
        (ShadowDialog.getLatestDialog()).dismiss()
        idle()

        tap(board, "Sound: on (tap to turn off)")
        // A freshly made DrillAudioService also reports muted, so the setting is not held only by
        // the app's instance.
        assertTrue(audio.isMuted && DrillAudioService().isMuted)
        // After muting, the row's title flips to "off".
        tap(board, "Sound: off (tap to turn on)")
        assertTrue(!audio.isMuted)

        tap(board, "Other apps")
        assertEquals("https://apps.valmera.co.jp/android_apps.html?app_id=jp.co.valmera.drill", next(board).dataString)

        tap(board, "Change course")
        // Change course asks for confirmation; its positive button finishes the board.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.positive_button).performClick()
        idle()
        assertTrue(board.isFinishing)
    }

    private fun resetRows(reset: Activity): List<TextView> {
        val list = reset.findViewById<ListView>(R.id.listView)
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
    }

    /** Taps the reset row titled [title], answers the confirmation and returns the last dialog. */
    private fun reset(activity: Activity, title: String, yes: Boolean = true): androidx.appcompat.app.AlertDialog {
        resetRows(activity).first { it.text == title }.performClick()
        idle()
        val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Reset the selected records? This cannot be undone.",
            confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        return ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
    }

    /**
     * Finds a level by id across every curriculum.
     */
    private fun level(id: String) = app.sessionManager.getDataStore().curricula.flatMap { it.levels }.first { it.id == id }
    /**
     * A quiz's state is read back from preferences under a key built from its id.
     */
    private fun quizState(quizId: String) = AppkitPreferenceService.getString("DrillPackageModel_Quiz_${quizId}_state")

    @Test
    fun recordResetFromIndexMenuResetsAll() {
        val index = openIndex()
        tap(index, "Reset records")
        val reset = Robolectric.buildActivity(DrillRecordResetActivity::class.java, next(index)).setup().get()
        assertEquals(
            listOf("All", "Everydayシーン", "Everydayシーン・Level 1: Greetingsコース", "Everydayシーン・Level 2: Shoppingコース"),
            resetRows(reset).take(4).map { it.text.toString() })
        app.sessionManager.refreshProgress()

        val done = reset(reset, "All")
        assertEquals("The records have been reset.", done.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(app.sessionManager.getDataStore().curricula.flatMap { it.levels }.none { it.isCompleted })
        // After "All", every one of quizzes 1 to 18 is stored as "lock".
        assertEquals(List(18) { "lock" }, (1..18).map { quizState("$it") })
    }

    @Test
    fun recordResetScopes() {
        val store = app.sessionManager.getDataStore()
        // Switches the store to day mode and adds two days, so that the reset screen lists
        // lessons.
        store.type = DrillType.Day
        // Triple quotes keep the backslash-n as written, so JSON turns it into a real newline in
        // each title.
        for (day in 1..2) store.days.add(DrillDayModel(JSONObject("""{"day": $day, "title": "Be\nverbs $day", "lesson_id": "$day"}""")))
        app.sessionManager.refreshProgress()
        // Sets trainingExcellent to 3 on both days after the refresh, so a reset of one day can be
        // told apart from the other.
        store.days.forEach { it.trainingExcellent = 3 }
        val reset = Robolectric.buildActivity(DrillRecordResetActivity::class.java).setup().get()

        // No keeps everything.
        reset(reset, "Lesson 1 - Beverbs 1", yes = false)
        assertEquals(DrillStateType.Done, store.days[0].state)

        // Resetting lesson 1 clears only day 1, both in memory and in preferences. Day 2 and level
        // 1-1 are left as they were.
        reset(reset, "Lesson 1 - Beverbs 1")
        assertEquals(DrillStateType.Yet, store.days[0].state)
        assertEquals(0, AppkitPreferenceService.getInt("DrillDayModel_1_trainingExcellent", -1))
        assertEquals("yet", AppkitPreferenceService.getString("DrillDayModel_1_state"))
        assertEquals(DrillStateType.Done, store.days[1].state)
        assertEquals(3, store.days[1].trainingExcellent)
        assertTrue(level("1-1").isCompleted)

        // A level scope resets quizzes 10 to 12; quiz 13, which belongs to another level, stays
        // done.
        reset(reset, "Travelシーン・Level 1: Airportコース")
        assertTrue(!level("2-1").isCompleted && level("2-2").isCompleted)
        assertEquals(listOf("lock", "lock", "lock", "done"), listOf("10", "11", "12", "13").map(::quizState))

        // A scene scope resets its three levels and quizzes 1 to 9. Other scenes, quiz 13 and day
        // 2 are left alone.
        reset(reset, "Everydayシーン")
        assertTrue(listOf("1-1", "1-2", "1-3").none { level(it).isCompleted })
        assertTrue(level("2-2").isCompleted && level("3-1").isCompleted)
        assertEquals(List(9) { "lock" } + "done", (1..10).map { quizState("$it") }.take(9) + quizState("13"))
        assertEquals(DrillStateType.Done, store.days[1].state)
    }

    @Test
    fun reviewPromptOnceAfterExcellent() {
        setReviewRate(-1)
        Curriculum.challengingId = "1"
        app.sessionManager.selectPackage("1")
        // Setting the current quiz lets the quiz screen be built without the board.
        app.sessionManager.challengePackage.currentQuiz = app.sessionManager.challengePackage.quizzes[0]
        val quiz = Robolectric.buildActivity(DrillCurriculumQuizActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        fun prompt() = quiz.supportFragmentManager.findFragmentByTag("SettingsPromptDialogFragment") as SettingsPromptDialogFragment?

        DrillCurriculumResultDialogFragment(quiz, DrillEvaluationType.NiceTry).showIn(quiz.supportFragmentManager)
        // Four seconds cover any delayed prompt; after NiceTry none appears.
        looper.idleFor(Duration.ofSeconds(4))
        assertNull(prompt())
        DrillCurriculumResultDialogFragment(quiz, DrillEvaluationType.Excellent).showIn(quiz.supportFragmentManager)
        looper.idleFor(Duration.ofSeconds(4))
        // After Excellent, the prompt appears and its window is full-screen.
        assertEquals(FLAG_FULLSCREEN, prompt()!!.dialog!!.window!!.attributes.flags and FLAG_FULLSCREEN)
        prompt()!!.dialog!!.findViewById<TextView>(R.id.later_TextView).performClick()
        idle()
        assertNull(prompt())
        // Later closes the prompt and stores 1 as the review rate.
        assertEquals(1, AppkitPreferenceService.getInt("review_service_rate", -1))
        DrillCurriculumResultDialogFragment(quiz, DrillEvaluationType.Excellent).showIn(quiz.supportFragmentManager)
        looper.idleFor(Duration.ofSeconds(4))
        // A second Excellent does not prompt again.
        assertNull(prompt())

        // Settings: the enable-Google-Play alert without a store, the store page with one.
        AppkitConnectionService.requestReview(quiz)
        idle()
        prompt()!!.dialog!!.findViewById<TextView>(R.id.rate_TextView).performClick()
        idle()
        assertNull(prompt())
        // With no store app installed, rating shows an alert instead.
        assertEquals("Please enable Google Play to open the store page.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.valmera.drill"))
        // Registers a store app that can handle the store intent, so the same tap now starts it.
        shadowOf(quiz.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        shadowOf(quiz).clearNextStartedActivities()
        AppkitConnectionService.requestReview(quiz)
        idle()
        prompt()!!.dialog!!.findViewById<TextView>(R.id.rate_TextView).performClick()
        assertEquals(store.data, next(quiz).data)
    }
}
