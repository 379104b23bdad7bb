/*
 * Loads a drill index from bundled JSON assets into one Catalog of either days or curricula, and
 * moves progress on them between reset, partly done and fully done. Lessons and packages are read
 * on first request and cached in lists by id, and selectLesson and selectPackage point
 * challengeLesson and challengePackage at the chosen one. The progress methods for levels go
 * through selectPackage, so they leave challengePackage on the last package they touched.
 */
package app.drill.audio

import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.appkit.services.AssetJsonLoader
import jp.co.valmera.drill.enum_.DrillLearnType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.enum_.DrillType
import jp.co.valmera.drill.models.DrillDayModel
import app.drill.curriculum.Catalog
import app.drill.curriculum.Curriculum
import app.drill.curriculum.Curriculum.Level
import app.drill.curriculum.DrillPackage
import app.drill.curriculum.Section
import org.json.JSONException

class DrillController {
    lateinit var challengeLesson: Section
        private set
    lateinit var challengePackage: DrillPackage
        private set
    private var dataStore = Catalog()
    private val lessons = mutableListOf<Section>()
    private val packages = mutableListOf<DrillPackage>()

    private fun loadLesson(id: String): Section {
        // The path joins the app's last package segment with the id, and the section is cached
        // before it is returned.
        val path = "data/${AppkitInfoService.lastPackageSegment}_lesson_${id}"
        val json = AssetJsonLoader.loadJson(path)
        val model = Section(json)
        lessons.add(model)
        return model
    }

    private fun loadPackage(id: String): DrillPackage {
        val path = "data/${AppkitInfoService.lastPackageSegment}_package_${id}"
        val json = AssetJsonLoader.loadJson(path)
        val model = DrillPackage(json)
        packages.add(model)
        return model
    }

    fun clearState() {
    }

    // region day

    fun resetProgress() {
        for (day in dataStore.days) {
            resetDay(day)
        }
        for (curriculum in dataStore.curricula) {
            resetCurriculum(curriculum)
        }
    }

    fun resetDay(day: DrillDayModel) {
        day.reset()
    }

    fun refreshProgress() {
        // Everything is reset first, and then every day, curriculum and package quiz is marked
        // done.
        resetProgress()
        for (day in dataStore.days) {
            day.complete()
        }
        for (curriculum in dataStore.curricula) {
            curriculum.markAllCompleted()
            for (level in curriculum.levels) {
                selectPackage(level.packageId)
                challengePackage.markAllDone()
            }
        }
    }

    fun unlockHalfDays() {
        resetProgress()
        // Integer division with the inclusive test below completes one more than half: with 10
        // days dayCount is 5, and indexes 0 to 5, six days, are completed.
        val dayCount = dataStore.days.size / 2
        dataStore.days.forEachIndexed { index, day ->
            if (index <= dayCount) {
                day.complete()
            }
        }
    }

    // endregion -

    // region curriculum

    fun resetLevel(level: Level) {
        level.markIncomplete()
        // This leaves challengePackage pointing at this level's package.
        selectPackage(level.packageId)
        challengePackage.lockAllQuizzes()
    }

    fun resetCurriculum(curriculum: Curriculum) {
        for (level in curriculum.levels) {
            resetLevel(level)
        }
    }

    fun selectLesson(id: String) {
        val cache = lessons.find { it.id == id } ?: loadLesson(id)
        challengeLesson = cache
        // learnType is set back to None on every selection, whether the lesson came from the cache
        // or was just loaded.
        challengeLesson.learnType = DrillLearnType.None
    }

    fun selectPackage(id: String) {
        val cache = packages.find { it.id == id } ?: loadPackage(id)
        challengePackage = cache
    }

    fun loadCurriculumPackages() {
        when (dataStore.type) {
            DrillType.Curriculum -> {
                for (curriculum in dataStore.curricula) {
                    for (level in curriculum.levels) {
                        selectPackage(level.packageId)
                        val pkg = challengePackage
                        for (quiz in pkg.quizzes) {
                            // Every quiz but the last ends Done and the last ends Yet, so three
                            // quizzes become Done, Done, Yet.
                            quiz.state = if (quiz == pkg.quizzes.last()) DrillStateType.Yet else DrillStateType.Done
                        }
                    }
                }
            }
            else -> { }
        }
    }

    /**
     * This is null when no curriculum is challenging or when the first challenging one has no
     * challenging level.
     */
    fun getCurrentLevel(): Level? = getActiveCurriculum()?.levels?.find { it.isChallenging }
    fun getActiveCurriculum(): Curriculum? = dataStore.curricula.firstOrNull { it.isChallenging }

    // endregion -

    fun findDayById(lessonId: String): DrillDayModel? {
        return dataStore.days.find { it.lessonId == lessonId }
    }

    fun findNextDay(dayModel: DrillDayModel): DrillDayModel? {
        // This is null after the last day or wherever the day numbers skip one.
        var dayNumber = dayModel.day + 1
        return dataStore.days.find { it.day == dayNumber }
    }

    fun getDataStore(): Catalog = dataStore

    @Throws(JSONException::class)
    fun loadIndex() {
        val path: String = "data/${AppkitInfoService.lastPackageSegment}_index"
        val json = AssetJsonLoader.loadJson(path)
        val type = json.getString("type")

        // The type string picks the list to fill and is also the key of the item array, and any
        // other type loads nothing. Items are appended to whatever the lists already hold.
        if (type == DrillType.Day.value) {
            dataStore.type = DrillType.Day
            for (item in AssetJsonLoader.getObjectList(json, type)) {
                val model = DrillDayModel(item)
                dataStore.days.add(model)
            }
        } else if (type == DrillType.Curriculum.value) {
            dataStore.type = DrillType.Curriculum
            for (item in AssetJsonLoader.getObjectList(json, type)) {
                val model = Curriculum(item)
                dataStore.curricula.add(model)
            }
        }
    }
}
