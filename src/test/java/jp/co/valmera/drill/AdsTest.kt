package jp.co.valmera.drill

import android.app.Activity
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.adbanner.AdBannerView
import app.adunit.AdUnit
import app.drill.curriculum.Curriculum
import app.drill.curriculum.DrillPackage
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.time.Duration
import jp.co.valmera.appkit.activities.AppkitDebugActivity
import jp.co.valmera.appkit.ad.activities.AppkitAdSplashActivity
import jp.co.valmera.appkit.ad.fragments.AppkitAdExplainDialogFragment
import jp.co.valmera.appkit.ad.services.AppkitAdAdService
import jp.co.valmera.appkit.ad.services.AppkitAdAdService.SplashInterstitialStatus
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.appkit.services.AssetJsonLoader
import jp.co.valmera.drill.activities.*
import jp.co.valmera.drill.enum_.DrillLearnType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.fragments.dialog.DrillCurriculumResultDialogFragment
import jp.co.valmera.drill.fragments.dialog.DrillDayResultDialogFragment
import jp.co.valmera.drill.models.DrillDayModel
import org.json.JSONObject
import jp.co.valmera.appkit.music.services.AppkitMusicBrowserService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import jp.co.valmera.appkit.ad.services.AppkitAdConfig
import jp.co.valmera.appkit.ad.services.InterstitialAdManager
import app.resources.getBooleanResource

/** Test setup for the ads and debug tests: resource values, the debug flag, views. */
object AdSetup {
    val app get() = RuntimeEnvironment.getApplication() as DrillApplication

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Makes the app's resources answer [strings] and [bools] for these ids (this test only). */
    fun overrideResources(strings: Map<Int, String> = emptyMap(), bools: Map<Int, Boolean> = emptyMap()) {
        val base = app.baseContext
        val real = base.resources
        // Real class loader: with the system one the splash's ProgressBar fails to inflate.
        val fake = object : Resources(real.classLoader) {
            override fun getString(id: Int) = strings[id] ?: super.getString(id)
            override fun getBoolean(id: Int) = bools[id] ?: super.getBoolean(id)
        }.apply { impl = real.impl }
        base.javaClass.getDeclaredField("mResources").apply { isAccessible = true }.set(base, fake)
    }

    /** Sets AppkitInfoService.isDebug, as a debug build has it. */
    fun setDebug(value: Boolean) = setFlag(AppkitInfoService::class.java, "isDebug", value)

    /** Sets a flag that its object reads once per process (a test cannot restart the process). */
    fun setFlag(type: Class<*>, name: String, value: Boolean) {
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        val field = type.getDeclaredField(name)
        @Suppress("DEPRECATION")
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value)
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        if (type.isInstance(root)) listOf(type.cast(root)!!)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList()

    inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** Selects the first scene's first level and its first quiz, as the board does. */
    fun selectQuiz() {
        val curriculum = app.sessionManager.getDataStore().curricula[0]
        Curriculum.challengingId = curriculum.id
        app.sessionManager.selectPackage(curriculum.levels[0].packageId)
        app.sessionManager.challengePackage.currentQuiz = app.sessionManager.challengePackage.quizzes[0]
    }

    /** Adds day 1 (lesson 1) to the store and selects its lesson for practice. */
    fun selectDay(): DrillDayModel {
        val day = DrillDayModel(JSONObject("""{"day": 1, "title": "Lesson 1", "lesson_id": "1"}"""))
        app.sessionManager.getDataStore().days.add(day)
        app.sessionManager.selectLesson("1")
        app.sessionManager.challengeLesson.learnType = DrillLearnType.Practicing
        return day
    }

    /** Runs the toolbar's debug menu item, present in debug builds. */
    fun clickDebugItem(activity: Activity) {
        activity.invalidateOptionsMenu()
        idle(10)
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.debug_Item, 0)
        idle(100)
    }
}

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app get() = AdSetup.app
    private fun idle(ms: Long) = AdSetup.idle(ms)

    @After
    fun tearDown() {
        MobileAds.setTestFill(false)
        AdSetup.setDebug(false)
        AdSetup.setFlag(AppkitAdConfig::class.java, "isOpenAdEnabled", false)
        Curriculum.challengingId = ""
        Curriculum.Level.challengingId = ""
    }

    private fun splash() = Robolectric.buildActivity(AppkitAdSplashActivity::class.java).setup()

    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    private fun assertBanner(activity: Activity) {
        val banner = AdSetup.views(activity.window.decorView, AdBannerView::class.java).single()
        val strip = banner.parent as LinearLayout
        assertEquals(R.drawable.appkit_ad_background_banner_repeat, shadowOf(strip.background).createdFromResId)
        assertTrue(strip.layoutParams.height > 0)
    }

    /** J13: the footer banner and its strip on every screen that adds one; the unit's load state. */
    @Test
    fun everyBannerScreenShowsTheFooterBannerAndKeepsItsLoadState() {
        MobileAds.setTestFill(true)
        val index = Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get()
        assertBanner(index)
        assertEquals(99, AdUnit.footerBanner.loadState)
        AdBannerView(index).loadBanner()
        val interstitial = InterstitialAdManager(AdUnit.inAppInterstitial).apply { loadAd() }
        assertEquals(listOf(98, 98), listOf(AdUnit.footerBanner.loadState, AdUnit.inAppInterstitial.loadState))
        idle(10)
        assertEquals(listOf(99, 99), listOf(AdUnit.footerBanner.loadState, AdUnit.inAppInterstitial.loadState))
        assertTrue(interstitial.isLoaded)

        MobileAds.setTestFill(false)
        AdSetup.selectQuiz()
        AdSetup.selectDay()
        // The phrase list binds the music browser service.
        val browser = Robolectric.buildService(AppkitMusicBrowserService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, AppkitMusicBrowserService::class.java),
            browser.onBind(android.content.Intent(androidx.media.MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        val screens = listOf(
            DrillRecordResetActivity::class.java, DrillCurriculumPackageActivity::class.java,
            DrillCurriculumPhraseListActivity::class.java, DrillCurriculumQuizActivity::class.java,
            DrillDayChallengeActivity::class.java, DrillDayTrainingActivity::class.java, DrillDayResultActivity::class.java,
        )
        for (screen in screens) {
            assertBanner(Robolectric.buildActivity(screen).setup().get())
        }
        idle(10)
        assertEquals(3, AdUnit.footerBanner.loadState)
    }

    /** J13/J4/J14: the quiz's debug item gives random results; the result dialog has its banner; Next shows the interstitial, then leaves. */
    @Test
    fun quizDebugItemShowsResultWithBannerAndNextLeavesThroughTheInterstitial() {
        MobileAds.setTestFill(true)
        AdSetup.setDebug(true)
        AdSetup.selectQuiz()
        val quiz = Robolectric.buildActivity(DrillCurriculumQuizActivity::class.java).setup().get()
        assertEquals(99, AdUnit.interstitial.loadState)

        AdSetup.clickDebugItem(quiz)
        assertTrue(app.sessionManager.challengePackage.quizzes[0].questions.all { it.answerType != jp.co.valmera.drill.enum_.DrillAnswerType.None })
        val dialog = AdSetup.dialog<DrillCurriculumResultDialogFragment>(quiz)
        val container = dialog.dialog!!.findViewById<LinearLayout>(R.id.container)
        (container.getChildAt(0) as AdView).let { assertEquals(listOf(quiz.getString(R.string.AdMob_result_banner_ad_unit_id), 50), listOf(it.adUnitId, it.adSize.height)) }
        assertSame(dialog.adView, container.getChildAt(1))

        AdSetup.views(container.findViewById(R.id.nextButton), jp.co.valmera.appkit.view.AppkitButton::class.java).single().performClick()
        assertFalse(quiz.isFinishing)
        idle(10)
        assertTrue(quiz.isFinishing)
    }

    /** J13/J9/J14: training's debug item gives random evaluations and opens the result; its dialog has a banner; back shows the interstitial, then leaves. */
    @Test
    fun trainingDebugItemOpensResultWhoseBackLeavesThroughTheInterstitial() {
        MobileAds.setTestFill(true)
        AdSetup.setDebug(true)
        AdSetup.selectDay()
        val training = Robolectric.buildActivity(DrillDayTrainingActivity::class.java).setup().get()
        AdSetup.clickDebugItem(training)
        assertEquals(DrillDayResultActivity::class.java.name, next(training))
        assertTrue(training.isFinishing)
        assertTrue(app.sessionManager.challengeLesson.activeItems.all { it.evaluation != jp.co.valmera.drill.enum_.DrillEvaluationType.None })

        val result = Robolectric.buildActivity(DrillDayResultActivity::class.java).setup().get()
        idle(10)
        val container = AdSetup.dialog<DrillDayResultDialogFragment>(result).dialog!!.findViewById<LinearLayout>(R.id.container)
        assertTrue(container.getChildAt(0) is AdView)
        assertEquals(99, AdUnit.interstitial.loadState)
        result.onBackPressed()
        assertFalse(result.isFinishing)
        idle(10)
        assertTrue(result.isFinishing)
    }

    /** J1: AfterEx before first use: the index after 1 s, and the use recorded. */
    @Test
    fun afterExFirstStartOpensIndexAfterOneSecondAndRecordsUse() {
        AppkitAdAdService.setUsed(false)
        AppkitAdAdService.setExplained(false)
        MobileAds.setTestFill(true)
        val splash = splash().get()
        idle(1000)
        assertEquals(DrillIndexActivity::class.java.name, next(splash))
        assertEquals(SplashInterstitialStatus.Explain, AppkitAdAdService.splashInterstitialStatus)
    }

    /** J1: after first use, with a fill: Explain, Continue shows the ad, the index opens on resume. */
    @Test
    fun afterUseExplainsThenShowsTheAdAndOpensIndexOnResume() {
        AppkitAdAdService.setUsed(true)
        AppkitAdAdService.setExplained(false)
        MobileAds.setTestFill(true)
        val controller = splash()
        idle(100)
        val explain = AdSetup.dialog<AppkitAdExplainDialogFragment>(controller.get())
        explain.dialog!!.findViewById<View>(R.id.go_Button).performClick()
        idle(100)
        assertNull(controller.get().findViewById(R.id.versionTextView))
        assertNull(next(controller.get()))
        controller.pause().resume()
        assertEquals(DrillIndexActivity::class.java.name, next(controller.get()))
        assertEquals(SplashInterstitialStatus.DoShow, AppkitAdAdService.splashInterstitialStatus)
    }

    /** J1: EveryTime shows the ad at each start; with no fill the index opens after 1 s. */
    @Test
    fun everyTimeShowsTheAdEachStartAndNoFillOpensIndexAfterOneSecond() {
        AdSetup.overrideResources(strings = mapOf(R.string.appkit_splash_interstitial_mode to "EveryTime"))
        AppkitAdAdService.setUsed(false)
        MobileAds.setTestFill(true)
        repeat(2) {
            val controller = splash()
            assertNull(controller.get().findViewById(R.id.versionTextView))
            controller.pause().resume()
            assertEquals(DrillIndexActivity::class.java.name, next(controller.get()))
        }
        MobileAds.setTestFill(false)
        val splash = splash().get()
        idle(1000)
        assertEquals(3, AdUnit.interstitial.loadState)
        assertEquals(DrillIndexActivity::class.java.name, next(splash))
    }

    /** J1: with R.bool.appkit_app_open_ad the app-open ad shows instead. */
    @Test
    fun appOpenAdTakesTheInterstitialsPlace() {
        AdSetup.overrideResources(
            strings = mapOf(R.string.appkit_splash_interstitial_mode to "EveryTime"),
            bools = mapOf(R.bool.appkit_app_open_ad to true),
        )
        AdSetup.setFlag(AppkitAdConfig::class.java, "isOpenAdEnabled", getBooleanResource(R.bool.appkit_app_open_ad))
        MobileAds.setTestFill(true)
        AdUnit.interstitial.loadState = -1
        val splash = splash().get()
        idle(10)
        assertNull(splash.findViewById(R.id.imageView))
        assertEquals(DrillIndexActivity::class.java.name, next(splash))
        assertEquals(-1, AdUnit.interstitial.loadState)
        // The next start in the same process shows the ad that the dismissal preloaded.
        val again = splash().get()
        idle(10)
        assertEquals(DrillIndexActivity::class.java.name, next(again))
    }

    /** J14: the debug screen lists the index's debug items; each changes the progress. */
    @Test
    fun debugScreenItemsChangeTheProgress() {
        val days = (1..4).map { DrillDayModel(JSONObject("""{"day": $it, "title": "Lesson $it", "lesson_id": "$it"}""")) }
        app.sessionManager.getDataStore().days.addAll(days)
        val index = Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get()
        DrillIndexActivity::class.java.getDeclaredMethod("openDebugMenu").apply { isAccessible = true }.invoke(index)
        val intent = shadowOf(index).nextStartedActivity
        assertEquals(AppkitDebugActivity::class.java.name, intent.component?.className)
        val list = Robolectric.buildActivity(AppkitDebugActivity::class.java, intent).setup().get().listView
        shadowOf(list).populateItems()
        val rows = (0 until list.childCount).map { list.getChildAt(it) as android.widget.TextView }
        assertEquals(listOf("done half", "yet at the last", "lock all", "done all"), rows.drop(1).map { it.text.toString() })
        assertTrue(rows[0].text.startsWith("ads application id"))

        fun click(row: Int) = rows[row].performClick().also { idle(500) }
        fun quizStates(level: Curriculum.Level) =
            DrillPackage(AssetJsonLoader.loadJson("data/drill_package_${level.packageId}")).quizzes.map { it.state }
        val curricula = app.sessionManager.getDataStore().curricula
        val level = curricula[0].levels[0]

        click(1)
        assertEquals(listOf(true, true, true, false), days.map { it.state == DrillStateType.Done })
        click(2)
        val states = quizStates(level)
        assertEquals(List(states.size - 1) { DrillStateType.Done } + DrillStateType.Yet, states)
        assertEquals(states, app.sessionManager.run { selectPackage(level.packageId); challengePackage.quizzes.map { it.state } })
        click(3)
        assertTrue(days.none { it.state == DrillStateType.Done } && quizStates(level).all { it == DrillStateType.Lock })
        click(4)
        assertTrue(days.all { it.state == DrillStateType.Done } && quizStates(level).all { it == DrillStateType.Done })
        assertTrue(curricula.all { c -> c.levels.all { it.isCompleted } })
    }

    /** J13: getDebugInfo marks an empty unit id and ids without the ca-app-pub prefix. */
    @Test
    fun debugInfoMarksEmptyIdsAndIdsWithoutThePrefix() {
        AdSetup.overrideResources(strings = mapOf(
            R.string.AdMob_app_id to "pub-1~2",
            R.string.AdMob_footer_banner_ad_unit_id to "",
            R.string.AdMob_app_open_ad_unit_id to "pub-1/3",
        ))
        val info = AppkitAdAdService.getDebugInfo()
        assertTrue(info, info.startsWith("ads application id\n ng ca app pub pub-1~2\n"))
        assertTrue(info, info.contains("FooterAdaptiveBanner\n empty\n errorCode is "))
        assertTrue(info, info.contains("AppOpen\n ng ca app pub pub-1/3\n errorCode is "))
        assertTrue(info, info.contains("Interstitial\n ca-app-pub-3940256099942544/1033173712\n errorCode is "))
    }
}
