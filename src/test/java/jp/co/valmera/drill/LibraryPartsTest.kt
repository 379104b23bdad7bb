/*
 * Tests shared library pieces one at a time on a bare AppCompatActivity, without the app's
 * screens. These cover a preference summary fragment, a segmented button view, a themed check box,
 * the audio service, the coroutine start helpers and the request-thanks alert. A small
 * AppkitAudioService subclass reaches the players' private fields by reflection. The coroutine
 * helpers are checked through a Continuation that only records the latest result it was resumed
 * with, so each assertion reads the call just before it.
 */
package jp.co.valmera.drill

import android.os.Looper
import android.widget.FrameLayout
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.CompoundButtonCompat
import androidx.preference.ListPreference
import app.drill.coroutine.CoroutineLauncher
import app.drill.coroutine.UndispatchedRunner
import app.ui.checkbox.MaterialThemeCheckBox
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.color.MaterialColors
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import jp.co.valmera.appkit.audio.AppkitAudioService
import jp.co.valmera.appkit.fragments.SummaryPreferenceFragment
import jp.co.valmera.appkit.services.OpenRequestCallback
import jp.co.valmera.appkit.services.AppkitPreferenceService
import jp.co.valmera.appkit.view.AppkitButton
import jp.co.valmera.appkit.view.AppkitSegmentedView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.media.SoundPool
import com.google.android.material.R as MR

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {
    /**
     * A plain activity taken to resumed, which gives a themed context and a fragment manager.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs the main-looper tasks that are already due, without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** J15: each ListPreference shows its chosen entry as summary and follows a change. */
    @Test
    fun summaryFragmentShowsTheChosenEntryAndFollowsAChange() {
        // A key with no matching preference is passed as well; the test only needs setup to go
        // through with it.
        val fragment = SummaryPreferenceFragment.create(arrayOf("sound_volume", "absent"))
        // commitNow attaches the fragment at once, so its preferences can be found right after.
        activity().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val volume = fragment.findPreference<ListPreference>("sound_volume")!!
        assertEquals("Medium", volume.summary.toString())
        // true means the change is accepted; the summary has already been updated to the entry for
        // value "30".
        assertTrue(volume.callChangeListener("30"))
        assertEquals("Low", volume.summary.toString())
    }

    /** J15: one button per item, the selected one coloured, the listener told old and new index. */
    @Test
    fun segmentedViewBuildsButtonsColoursTheSelectedOneAndTellsItsListener() {
        val changes = mutableListOf<Pair<Int, Int>>()
        val view = AppkitSegmentedView(activity()).apply {
            // The four colours differ only in their low byte, which the `and 0xff` checks below
            // compare.
            textSize = 16f; maxLength = 4
            textColor = 0xff000001.toInt(); buttonColor = 0xff000002.toInt()
            selectedTextColor = 0xff000003.toInt(); selectedButtonColor = 0xff000004.toInt()
            listener = object : AppkitSegmentedView.SelectionListener {
                override fun onSelectionChanged(oldIndex: Int, newIndex: Int) { changes += oldIndex to newIndex }
            }
        }
        view.setup(listOf("Day", "Week", "Month"))
        val buttons = (0 until view.childCount).map { view.getChildAt(it) as AppkitButton }
        assertEquals(listOf("Day", "Week", "Month"), buttons.map { it.text.toString() })
        buttons[2].performClick()
        // setup reports the first selection as 0 to 0 before any click; the click then reports 0
        // to 2.
        assertEquals(listOf(0 to 0, 0 to 2), changes)
        // Only the clicked third button takes the selected text and button colours.
        assertEquals(listOf(1, 1, 3), buttons.map { it.currentTextColor and 0xff })
        assertEquals(listOf(2, 2, 4), buttons.map { it.backgroundTintList!!.defaultColor and 0xff })
    }

    /** J15: theme tint under useMaterialThemeColors; a layout's buttonTint is kept. */
    @Test
    fun checkBoxTakesTheThemeTintAndKeepsAGivenButtonTint() {
        val activity = activity()
        val frame = FrameLayout(activity).also { activity.setContentView(it) }
        // Each box is built from an attribute set and added to the frame so it has a parent.
        fun box(vararg attrs: Pair<Int, String>) = MaterialThemeCheckBox(activity,
            Robolectric.buildAttributeSet().apply { attrs.forEach { addAttribute(it.first, it.second) } }.build()
        ).also { frame.addView(it) }
        // The state set of an enabled, checked box, for which the tint is read.
        val checked = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)

        val themed = box(MR.attr.useMaterialThemeColors to "true")
        // The theme's colorControlActivated is the expected checked tint.
        val accent = MaterialColors.getColor(themed, MR.attr.colorControlActivated)
        assertEquals(accent, CompoundButtonCompat.getButtonTintList(themed)!!.getColorForState(checked, 0))
        val given = box(MR.attr.useMaterialThemeColors to "true", MR.attr.buttonTint to "#ff00ff00")
        // An explicit buttonTint wins over the theme tint.
        assertEquals(0xff00ff00.toInt(), CompoundButtonCompat.getButtonTintList(given)!!.getColorForState(checked, 0))
    }

    private class Audio : AppkitAudioService() {
        /**
         * The sound effect player's SoundPool is private and is read by reflection.
         */
        val pool get() = soundEffectPlayer.javaClass.getDeclaredField("soundPool").apply { isAccessible = true }.get(soundEffectPlayer) as SoundPool
        val se get() = soundEffectPlayer
        /**
         * Reading the lazy delegate's value creates the background-music ExoPlayer if it was not
         * created yet.
         */
        val bgm get() = (bgmPlayer.javaClass.getDeclaredField("exoPlayer\$delegate").apply { isAccessible = true }.get(bgmPlayer) as Lazy<*>).value as SimpleExoPlayer
    }

    /** J15: mute and volumes kept; no effect while muted; toggleBgm follows the mute state. */
    @Test
    fun audioServiceKeepsSettingsSilencesEffectsWhenMutedAndTogglesBgm() {
        // Each setter writes its value through to the preference service, which the next lines
        // read back.
        val audio = Audio().apply { isMuted = true; bgmVolume = 0.3f; seVolume = 0.7f }
        // The preferences sit behind a static lazy delegate, so the field is read with a null
        // receiver.
        val stored = (AppkitPreferenceService::class.java.getDeclaredField("sharedPreferences\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>).value as android.content.SharedPreferences
        // The defaults passed differ from the values written, so a missing write fails the check.
        assertEquals(listOf(true, 0.3f, 0.7f), listOf(stored.getBoolean("AppkitAudioService_isMute", false),
            stored.getFloat("AppkitAudioService_bgmVolume", 0f), stored.getFloat("AppkitAudioService_seVolume", 0f)))
        assertEquals(0.3f, audio.bgm.volume)

        audio.se.load(R.raw.drill_correct)
        // While muted, a loaded effect is still not played.
        audio.playSe(R.raw.drill_correct)
        assertFalse(shadowOf(audio.pool).wasResourcePlayed(R.raw.drill_correct))
        // toggleBgm while muted leaves playback off; after unmuting it turns playback on.
        audio.toggleBgm()
        assertFalse(audio.bgm.playWhenReady)
        audio.isMuted = false
        audio.playSe(R.raw.drill_correct)
        assertTrue(shadowOf(audio.pool).wasResourcePlayed(R.raw.drill_correct))
        audio.toggleBgm()
        assertTrue(audio.bgm.playWhenReady)
    }

    /**
     * Keeps only the latest result; each call overwrites it, so a reused completion shows the most
     * recent run.
     */
    private class Completion<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        var result: Result<T>? = null
        override fun resumeWith(result: Result<T>) { this.result = result }
    }

    /** J15: CoroutineLauncher starts a suspend block and hands its result or failure to the completion. */
    @Test
    fun coroutineLauncherHandsTheResultOrFailureToTheCompletion() {
        val done = Completion<Int>()
        CoroutineLauncher.startCoroutineSafely({ 6 * 7 }, done)
        assertEquals(42, done.result!!.getOrThrow())
        CoroutineLauncher.startCoroutineSafely({ error("block") }, done)
        assertEquals("block", done.result!!.exceptionOrNull()!!.message)
        // The receiver "four" becomes this in the block, so length gives 4.
        CoroutineLauncher.startCoroutineWithHandler<String, Int>({ length }, "four", done)
        assertEquals(4, done.result!!.getOrThrow())

        // A dispatcher that fails: the failure reaches the completion and is rethrown.
        val broken = Completion<Int>(object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw IllegalStateException("dispatch")
        })
        val thrown = runCatching { CoroutineLauncher.startCoroutineSafely({ 1 }, broken) }.exceptionOrNull()
        assertEquals("dispatch", thrown!!.message)
        assertEquals("dispatch", broken.result!!.exceptionOrNull()!!.message)
    }

    /** J15: UndispatchedRunner runs a suspend block at once and completes it, unless it suspended. */
    @Test
    @Suppress("UNCHECKED_CAST")
    fun undispatchedRunnerCompletesWithTheResultOrFailure() {
        // A suspend lambda without parameters can be called as a function of one Continuation;
        // this cast exposes that form.
        fun <T> block(b: suspend () -> T) = b as (Continuation<T>) -> Any?
        val done = Completion<String>()
        UndispatchedRunner.runUndispatched(block { "now" }, done)
        assertEquals("now", done.result!!.getOrThrow())
        UndispatchedRunner.runUndispatched(block<String> { throw IllegalArgumentException("bad") }, done)
        assertEquals("bad", done.result!!.exceptionOrNull()!!.message)
        val waiting = Completion<String>()
        // This block suspends and is never resumed, so the runner returns without completing and
        // the result stays null.
        UndispatchedRunner.runUndispatched(block { kotlinx.coroutines.suspendCancellableCoroutine<String> { } }, waiting)
        assertNull(waiting.result)
        // The receiver 5 is handed to the block, which answers "r5".
        UndispatchedRunner.runUndispatchedWithReceiver({ r: Int, _: Continuation<String> -> "r$r" }, 5, done)
        assertEquals("r5", done.result!!.getOrThrow())
    }

    /** J15: OpenRequestCallback logs the request and shows the thanks alert. */
    @Test
    fun openRequestCallbackShowsTheThanksAlert() {
        val activity = activity()
        OpenRequestCallback("lesson-7", activity).invoke()
        // The alert shows only after the looper has run the work the callback posted.
        idle()
        val alert = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals(activity.getString(R.string.appkit_add_request_thanks), shadowOf(alert).message.toString())
    }
}
