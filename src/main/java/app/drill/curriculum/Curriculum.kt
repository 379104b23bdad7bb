/*
 * Parses a curriculum and its ordered levels from JSON, while progress lives in the preference
 * store rather than in the objects. The challenged curriculum and the challenged level are two
 * separate persisted ids shared by all instances, so isChallenging is true for at most one id per
 * class at a time. Level completion is stored per level id and read fresh on each access, and the
 * curriculum-wide check and write simply loop over the parsed levels.
 */
package app.drill.curriculum

import jp.co.valmera.appkit.services.AppkitPreferenceService
import jp.co.valmera.appkit.services.AssetJsonLoader
import jp.co.valmera.drill.R
import org.json.JSONObject

class Curriculum(jsonObject : JSONObject) {
    companion object {
        /**
         * Read from preferences once, when the companion is first touched; the setter keeps the
         * in-memory copy and the stored copy in step, so assign through this property rather than
         * writing the key directly.
         */
        var challengingId = AppkitPreferenceService.getString("DrillCurriculumModel_challengingId", "")
            set(value) {
                field = value
                AppkitPreferenceService.putString("DrillCurriculumModel_challengingId", value)
            }
    }

    class Level(jsonObject : JSONObject) {
        companion object {
            /**
             * Uses a different key from the curriculum id, so a curriculum and a level can each be
             * marked as challenged at the same time.
             */
            var challengingId = AppkitPreferenceService.getString("DrillCurriculumModel.Level_challengingId", "")
                set(value) {
                    field = value
                    AppkitPreferenceService.putString("DrillCurriculumModel.Level_challengingId", value)
                }
        }

        val id:            String = jsonObject.getString("id")
        private val level: Int    = jsonObject.getInt("level")
        val title:         String = jsonObject.getString("title")
        val summary:       String = jsonObject.getString("summary")
        val packageId:     String = jsonObject.getString("package_id")

        val isChallenging : Boolean
            get()      = challengingId == id

        /**
         * Only levels 1 to 3 have an icon; any other level number yields 0.
         */
        val iconResId : Int get() {
            return when (level) {
                1    -> { R.drawable.drill_icon_level_1 }
                2    -> { R.drawable.drill_icon_level_2 }
                3    -> { R.drawable.drill_icon_level_3 }
                else -> { 0 }
            }
        }

        /**
         * Not cached: each read queries preferences under a key built from id, so two Level
         * objects with the same id share one completion flag.
         */
        val isCompleted: Boolean get() { return AppkitPreferenceService.getBoolean("DrillCurriculumModel.Level_$id" + "_isCompleted", false) }

        fun markCompleted() { setCompleted(true) }
        fun markIncomplete() { setCompleted(false) }

        fun setCompleted(completed: Boolean) {
            AppkitPreferenceService.putBoolean("DrillCurriculumModel.Level_$id" + "_isCompleted", completed)
        }
    }

    val id:        String           = jsonObject.getString("id")
    val title:     String           = jsonObject.getString("title")
    val summary:   String           = jsonObject.getString("summary")
    val levels:    MutableList<Level> = mutableListOf()

    val isChallenging : Boolean
        get()      = challengingId == id

    val backgroundResId : Int get() {

        // Artwork is chosen by the curriculum's id string; any id other than "1", "2" or "3"
        // yields 0.
        return when (id) {
            "1" -> { R.drawable.drill_background_everyday }
            "2" -> { R.drawable.drill_background_travel }
            "3" -> { R.drawable.drill_background_business }
            else -> { 0 }
        }
    }

    val iconResId : Int get() {

        return when (id) {
            "1" -> { R.drawable.ic_round_pedal_bike_24_blue }
            "2" -> { R.drawable.ic_round_local_airport_24_blue }
            "3" -> { R.drawable.drill_icon_course_business }
            else -> { 0 }
        }
    }

    /**
     * Compares the number of completed levels with the total, so an empty levels list counts as
     * all completed (0 == 0).
     */
    val isAllLevelsCompleted : Boolean get() { return levels.size == levels.count { s -> s.isCompleted } }

    fun markAllCompleted() {
        for (level in levels) {
            level.markCompleted()
        }
    }

    // region --------------------------------------------------------
    // region Init
    // --------------------------------------------------------
    init {
        // Levels keep the order of the JSON array; an entry missing a required key makes getString
        // or getInt throw out of this constructor.
        for (jsonObjectLevel in AssetJsonLoader.getObjectList(jsonObject, "levels")) {
            levels.add(Level(jsonObjectLevel))
        }
    }
    // endregion --------------------------------------------------------
}
