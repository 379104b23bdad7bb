package jp.co.valmera.drill

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import app.drill.curriculum.Curriculum
import app.resources.px
import java.time.Duration
import jp.co.valmera.appkit.fragments.AppkitMenuDialogFragment
import jp.co.valmera.appkit.services.AppkitPreferenceService
import jp.co.valmera.drill.activities.DrillCurriculumPackageActivity
import jp.co.valmera.drill.activities.DrillCurriculumPhraseListActivity
import jp.co.valmera.drill.activities.DrillCurriculumQuizActivity
import jp.co.valmera.drill.activities.DrillIndexActivity
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.fragments.DrillCurriculumIndexFragment.CurriculumItemView
import jp.co.valmera.drill.fragments.dialog.MessageDialog
import jp.co.valmera.drill.view.CurriculumNodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the curriculum tests: the index, the board and their dialogs. */
object Curricula {
    val app get() = RuntimeEnvironment.getApplication() as DrillApplication

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Forgets all progress: AppkitPreferenceService keeps the first test's preferences object for
     * the whole run, and the companions keep the chosen scene and level.
     */
    fun forget() {
        val prefs = AppkitPreferenceService::class.java.getDeclaredField("sharedPreferences\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>
        (prefs.value as android.content.SharedPreferences).edit().clear().commit()
        Curriculum.challengingId = ""
        Curriculum.Level.challengingId = ""
    }

    fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())

    fun cards(activity: Activity) = views(activity.window.decorView, CurriculumItemView::class.java)

    fun message(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().lastOrNull()

    fun texts(dialog: MessageDialog?) = views(dialog!!.dialog!!.window!!.decorView, TextView::class.java).filter { it.isShown }

    fun said(activity: FragmentActivity) = texts(message(activity)).map { it.text.toString() }

    /** Clicks the open dialog's button showing [title] (the dialog closes). */
    fun press(activity: FragmentActivity, title: String) = texts(message(activity)).first { it.text == title }.performClick().also { idle(100) }

    /** Opens the app at its index; with a stored level this reopens that level's board. */
    fun startBoard(): DrillCurriculumPackageActivity {
        val index = Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get()
        idle(100)
        val intent = shadowOf(index).nextStartedActivityForResult.intent
        assertEquals(DrillCurriculumPackageActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(DrillCurriculumPackageActivity::class.java, intent).setup().visible().get()
    }

    /** The marker's place from the path column's top left corner, where the board counts its cells. */
    fun marker(board: Activity): List<Float> {
        val (marker, path) = listOf(R.id.navigation_ImageView, R.id.center_LinearLayout).map { board.findViewById<View>(it) }
        val row = path.parent as View
        return listOf(marker.left + marker.translationX - row.left - path.left, marker.top + marker.translationY - row.top - path.top)
    }

    /** Clicks the first clickable view in [root] (a node's icon, an icon button's inner button, the toolbar's icon). */
    fun tap(root: View) = views(root, View::class.java).first { it.hasOnClickListeners() }.performClick().also { idle(100) }
}

@RunWith(RobolectricTestRunner::class)
class CurriculumTest {
    private val app get() = Curricula.app

    @Before
    fun setUp() = Curricula.forget()

    private fun titles(cards: List<CurriculumItemView>) = cards.map { it.findViewById<TextView>(2).text.toString() }

    /** J2: scene cards, the level list pushed and popped, a level opens its board; all kept. */
    @Test
    fun sceneAndLevelListsOpenTheBoardAndAreRemembered() {
        app.sessionManager.getDataStore().curricula[2].markAllCompleted()
        val index = Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get()
        val scenes = Curricula.cards(index)
        assertEquals(listOf("Everyday", "Travel", "Business"), titles(scenes))
        assertEquals("Phrases for daily life at home and around town", scenes[0].findViewById<TextView>(4).text)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), scenes.map { it.findViewById<View>(3).visibility })
        assertEquals(R.drawable.ic_round_pedal_bike_24_blue, shadowOf(scenes[0].findViewById<ImageView>(1).drawable).createdFromResId)

        val toolbar = index.findViewById<Toolbar>(R.id.toolbar)
        scenes[1].performClick()
        Curricula.idle(500)
        assertTrue(scenes[1].isAtSlide())
        assertEquals(R.drawable.ic_round_arrow_back_24, shadowOf(toolbar.navigationIcon).createdFromResId)
        assertEquals(listOf("Level 1: Airport", "Level 2: Hotel"), titles(Curricula.cards(index).drop(3)))
        assertEquals(255, (index.supportFragmentManager.fragments.last().requireView().background as android.graphics.drawable.ColorDrawable).alpha)
        Curricula.tap(toolbar)
        Curricula.idle(400)
        assertEquals(3, Curricula.cards(index).size)
        assertTrue(scenes[1].isAtSlide())
        assertEquals(R.drawable.ic_round_settings_24, shadowOf(toolbar.navigationIcon).createdFromResId)

        scenes[1].performClick()
        Curricula.idle(100)
        Curricula.cards(index)[4].performClick()
        Curricula.idle(500)
        val board = Robolectric.buildActivity(DrillCurriculumPackageActivity::class.java, shadowOf(index).nextStartedActivityForResult.intent).setup().get()
        assertEquals("Travel Hotel", board.title)
        assertEquals(R.drawable.drill_background_travel, shadowOf(board.findViewById<View>(R.id.scrollView).background).createdFromResId)

        // The next start: the scene is slid and the level's board opens by itself.
        val again = Robolectric.buildActivity(DrillIndexActivity::class.java).setup().get()
        assertTrue(Curricula.cards(again)[1].isAtSlide())
        assertEquals(DrillCurriculumPackageActivity::class.java.name, shadowOf(again).nextStartedActivityForResult.intent.component?.className)
        assertEquals("5", app.sessionManager.challengePackage.id)
    }

    /** J2, recreated (e.g. on rotation): the restored scene and level lists stay, without a second root. */
    @Test
    fun recreatedIndexKeepsItsRestoredListsAndPopsThem() {
        val controller = Robolectric.buildActivity(DrillIndexActivity::class.java).setup()
        Curricula.cards(controller.get())[1].performClick()
        Curricula.idle(500)
        val index = controller.recreate().get()
        Curricula.idle(100)
        assertEquals(2, index.supportFragmentManager.fragments.size)
        assertEquals(R.drawable.ic_round_arrow_back_24, shadowOf(index.findViewById<Toolbar>(R.id.toolbar).navigationIcon).createdFromResId)
        index.onBackPressed()
        Curricula.idle(400)
        assertEquals(1, index.supportFragmentManager.fragments.size)
        assertFalse(index.isFinishing)
    }

    /** J3: first unlock, quiz / locked / goal / course dialogs, phrase list and settings menu. */
    @Test
    fun boardUnlocksTheFirstQuizAndAnswersEveryNode() {
        Curriculum.challengingId = "1"
        Curriculum.Level.challengingId = "1-1"
        val board = Curricula.startBoard()
        Curricula.idle(4000)
        val quizzes = app.sessionManager.challengePackage.quizzes
        assertEquals(listOf(DrillStateType.Yet, DrillStateType.Lock, DrillStateType.Lock), quizzes.map { it.state })
        assertEquals(listOf(0f, 28f.px * 10f), Curricula.marker(board))
        assertEquals(listOf("Phrases in this square", "Good morning.", "How are you?", "Nice to meet you.", "Cancel", "Start"), Curricula.said(board))
        Curricula.press(board, "Cancel")
        assertEquals(null, Curricula.message(board))

        val nodes = Curricula.views(board.window.decorView, CurriculumNodeView::class.java)
        Curricula.tap(nodes.first { it.model?.id == "2" })
        assertEquals(listOf("まえのマスをクリアしよう！", "Close"), Curricula.said(board))
        Curricula.press(board, "Close")
        Curricula.tap(nodes.first { it.model == null })
        assertEquals(listOf("あと3マス進めばゴールだよ！", "Close"), Curricula.said(board))
        Curricula.press(board, "Close")
        Curricula.tap(nodes.first { it.model?.id == "1" })
        Curricula.press(board, "Start")
        assertEquals(DrillCurriculumQuizActivity::class.java.name, shadowOf(board).nextStartedActivityForResult.intent.component?.className)
        assertEquals(quizzes[0], app.sessionManager.challengePackage.currentQuiz)

        Curricula.tap(board.findViewById(R.id.courseButton))
        assertEquals(listOf("コースを変更しますか？", "No", "Yes"), Curricula.said(board))
        Curricula.press(board, "No")
        assertFalse(board.isFinishing)
        board.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        board.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Curricula.idle(100)
        Curricula.press(board, "Yes")
        assertTrue(board.isFinishing)

        Curricula.tap(board.findViewById(R.id.phraseButton))
        assertEquals(DrillCurriculumPhraseListActivity::class.java.name, shadowOf(board).nextStartedActivity.component?.className)
        Curricula.tap(board.findViewById(R.id.toolbar))
        assertEquals(7, board.supportFragmentManager.fragments.filterIsInstance<AppkitMenuDialogFragment>().single().items.size)
    }
}
