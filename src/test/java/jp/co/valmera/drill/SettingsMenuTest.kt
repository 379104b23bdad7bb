package jp.co.valmera.drill

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import app.drill.curriculum.Curriculum
import jp.co.valmera.appkit.activities.AppkitLocalHtmlActivity
import jp.co.valmera.appkit.fragments.AppkitMenuDialogFragment
import jp.co.valmera.appkit.fragments.SettingsPromptDialogFragment
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.activities.DrillCurriculumPackageActivity
import jp.co.valmera.drill.activities.DrillIndexActivity
import jp.co.valmera.drill.activities.DrillRecordResetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** J11: the settings menu of the index toolbar and of the package board. */
@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {
    private val app = RuntimeEnvironment.getApplication() as DrillApplication

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openIndex(): DrillIndexActivity =
        Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get().also {
            idle()
            shadowOf(it).clearNextStartedActivities()
        }

    /** Taps the toolbar's settings icon and returns the menu's rows. */
    private fun openMenu(activity: AppCompatActivity): List<TextView> {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        idle()
        val menu = activity.supportFragmentManager.findFragmentByTag("AppkitMenuDialogFragment") as AppkitMenuDialogFragment
        val list = menu.dialog!!.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
    }

    /** Opens the menu, taps the row titled [title] and checks that the menu closed. */
    private fun tap(activity: AppCompatActivity, title: String) {
        openMenu(activity).first { it.text == title }.performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("AppkitMenuDialogFragment"))
    }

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
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(AppkitInfoService.shareText, share.getStringExtra(Intent.EXTRA_TEXT))

        tap(index, "Rate this app")
        assertNotNull(index.supportFragmentManager.findFragmentByTag("SettingsPromptDialogFragment"))

        tap(index, "Contact us")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val mailChooser = next(index)
        val mail = mailChooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@valmera.co.jp", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.startsWith("Drill(android jp.co.valmera.drill,Ver"))
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App:jp.co.valmera.drill\nVersion:"))

        tap(index, "Licences")
        val licence = next(index)
        assertEquals(AppkitLocalHtmlActivity::class.java.name, licence.component?.className)
        val html = Robolectric.buildActivity(AppkitLocalHtmlActivity::class.java, licence).setup().get()
        assertEquals("Licences", html.title)
        assertEquals("file:///android_asset/data_html/copyright.html", shadowOf(html.webView).lastLoadedUrl)

        tap(index, "Privacy policy")
        val privacy = next(index)
        assertEquals(Intent.ACTION_VIEW, privacy.action)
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
        TestAudio.runUntil { !board.findViewById<android.view.View>(R.id.lock_View).isVisible }
        val audio = app.audioService
        audio.isMuted = false
        assertEquals(
            listOf("Change course", "Sound: on (tap to turn off)", "Rate this app", "Share this app", "Contact us", "Privacy policy", "Other apps"),
            openMenu(board).map { it.text.toString() })
        (ShadowDialog.getLatestDialog()).dismiss()
        idle()

        tap(board, "Sound: on (tap to turn off)")
        assertTrue(audio.isMuted)
        tap(board, "Sound: off (tap to turn on)")
        assertTrue(!audio.isMuted)

        tap(board, "Other apps")
        assertEquals("https://apps.valmera.co.jp/android_apps.html?app_id=jp.co.valmera.drill", next(board).dataString)

        tap(board, "Change course")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.positive_button).performClick()
        idle()
        assertTrue(board.isFinishing)
    }
}
