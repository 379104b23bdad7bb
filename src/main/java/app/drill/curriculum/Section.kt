/*
 * Parses a lesson section containing example strings and two sentence lists, practice and
 * training, and serves one of those lists according to learnType. Each sentence keeps the best
 * evaluation seen since its last reset, in memory only. resetEvaluations clears both lists
 * regardless of the current mode.
 */
package app.drill.curriculum

import jp.co.valmera.appkit.services.AssetJsonLoader
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillLearnType
import org.json.JSONObject

class Section(jsonObject: JSONObject) {

    // region --------------------------------------------------------
    // region Sentence
    // --------------------------------------------------------
    class Sentence(jsonObject: JSONObject) {
        val id : String = jsonObject.getString("id")
        val jp : String = jsonObject.getString("jp")
        val en : String = jsonObject.getString("en")

        /**
         * With a private setter, outside code can only reset this value or raise it through
         * updateEvaluation.
         */
        var evaluation         : DrillEvaluationType = DrillEvaluationType.None
            private set

        fun resetEvaluation() {
            evaluation = DrillEvaluationType.None
        }

        fun updateEvaluation(evaluation : DrillEvaluationType) {
            // Keeps the best result: a new evaluation replaces the current one only if its score
            // is strictly higher, so an equal or lower score leaves it unchanged.
            if (this.evaluation.getScore() < evaluation.getScore()) {
                this.evaluation = evaluation
            }
        }
    }
    // endregion --------------------------------------------------------

    val id        : String = jsonObject.getString("id")
    val title     : String = jsonObject.getString("title")
    val point     : String = jsonObject.getString("point")
    val examples  : List<String> = AssetJsonLoader.getStringList(jsonObject, "examples")
    private val practiceItems : List<Sentence> = AssetJsonLoader.getObjectList(jsonObject, "practice_questions").map { s -> Sentence(s) }
    private val trainingItems : List<Sentence> = AssetJsonLoader.getObjectList(jsonObject, "training_questions").map { s -> Sentence(s) }

    /**
     * Chosen from learnType on each read; with None it returns a new empty list, so callers see no
     * items until a mode is set.
     */
    val activeItems: List<Sentence>
        get() {
            return if (learnType == DrillLearnType.Practicing) {
                practiceItems
            }
            else if (learnType == DrillLearnType.Training) {
                trainingItems
            }
            else {
                listOf()
            }
        }

    /**
     * 初級か上級かの設定
     */
    var learnType: DrillLearnType = DrillLearnType.None

    fun resetEvaluations() {
        for (item in practiceItems) {
            item.resetEvaluation()
        }
        for (item in trainingItems) {
            item.resetEvaluation()
        }
    }

    /**
     * Appends a level label matching learnType to the title; with None the plain title is
     * returned.
     */
    val displayTitle: String
        get() {
            return if (this.learnType == DrillLearnType.Practicing) {
                "$title 初級"
            }
            else if (this.learnType == DrillLearnType.Training) {
                "$title 上級"
            }
            else {
                title
            }
        }

}
