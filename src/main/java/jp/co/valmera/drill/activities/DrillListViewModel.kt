/*
 * Holds the day and curriculum lists taken from the session manager's data store and turns user
 * selections into calls on one optional Listener. Every notification goes through a null-safe
 * call, so nothing is delivered until a listener is assigned. Selecting a curriculum stores its id
 * in Curriculum.challengingId and swaps lessons to that curriculum's levels, while selecting a
 * lesson stores the level id in Curriculum.Level.challengingId. dispatchByType and
 * notifyCurrentLesson query the session manager at call time instead of using the cached lists.
 */
package jp.co.valmera.drill.activities

import androidx.lifecycle.ViewModel
import app.drill.curriculum.Curriculum
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.enum_.DrillType
import jp.co.valmera.drill.models.DrillDayModel

class DrillListViewModel : ViewModel() {
    private val app = AppkitApplication.instance as DrillApplication

    /**
     * This is read once when the ViewModel is created. It keeps the old list if the data store is
     * replaced later.
     */
    val days = app.sessionManager.getDataStore().days

    val curriculums = app.sessionManager.getDataStore().curricula

    /**
     * Empty until selectCurriculum runs, and only that method changes it.
     */
    var lessons = emptyList<Curriculum.Level>()
        private set

    interface Listener {

        fun onDaySelected(day: DrillDayModel)

        fun onCurriculumSelected(curriculum: Curriculum)

        fun onLessonSelected(level: Curriculum.Level)

        fun onDayMode()

        fun onCurriculumMode()
    }

    var listener: Listener? = null

    fun selectDay(day: DrillDayModel) {
        listener?.onDaySelected(day)
    }

    fun selectLesson(level: Curriculum.Level) {
        // The id is set through the type, not the instance, so it stays shared after this
        // ViewModel is cleared.
        Curriculum.Level.challengingId = level.id
        listener?.onLessonSelected(level)
    }

    fun selectCurriculum(curriculum: Curriculum) {
        Curriculum.challengingId = curriculum.id
        // The levels are assigned before the listener is called, so onCurriculumSelected already
        // sees the new lessons.
        lessons = curriculum.levels
        listener?.onCurriculumSelected(curriculum)
    }

    fun dispatchByType() {
        // The type is read on each call, and any type other than Day or Curriculum triggers no
        // callback.
        when (app.sessionManager.getDataStore().type) {
            DrillType.Day -> listener?.onDayMode()
            DrillType.Curriculum -> listener?.onCurriculumMode()
            else -> {}
        }
    }

    fun notifyCurrentLesson() {
        val level = app.sessionManager.getCurrentLevel()
        // With no current level nothing is sent.
        if (level != null) {
            listener?.onLessonSelected(level)
        }
    }

}
