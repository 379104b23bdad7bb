/*
 * Builds a package of quizzes, each with its questions, from JSON and tracks quiz progress. A
 * quiz's lock/done state is persisted under a key built from its id on every assignment and
 * restored in the constructor, while per-question answer types live only in memory. The package
 * walks its quizzes in list order: currentQuiz marks the position, getNextQuiz steps forward from
 * it, and markAllDone and lockAllQuizzes rewrite every quiz's stored state.
 */
package app.drill.curriculum

import jp.co.valmera.appkit.services.AppkitPreferenceService
import jp.co.valmera.appkit.services.AssetJsonLoader
import jp.co.valmera.drill.enum_.DrillAnswerType
import jp.co.valmera.drill.enum_.DrillStateType
import org.json.JSONObject

class DrillPackage(jsonObject: JSONObject) {

    // region --------------------------------------------------------
    // region Quiz
    // --------------------------------------------------------
    class Quiz(jsonObject: JSONObject) {

        // region --------------------------------------------------------
        // region Question
        // --------------------------------------------------------
        class Question(jsonObject: JSONObject) {
            val id:       String = jsonObject.getString("id")
            val question: String = jsonObject.getString("question")
            val answer:   String = jsonObject.getString("answer")
            /**
             * Held in memory only and starts as None; nothing in this class persists it.
             */
            var answerType: DrillAnswerType = DrillAnswerType.None

            fun resetAnswerType() { answerType = DrillAnswerType.None }
        }
        // endregion --------------------------------------------------------

        val id:        String = jsonObject.getString("id")
        val iconName:  String = jsonObject.getString("iconName")
        val title:     String = jsonObject.getString("title")
        val questions: MutableList<Question> = mutableListOf()
        /**
         * The setter writes every assignment to preferences, including the one made during init.
         */
        var state:     DrillStateType = DrillStateType.Lock
            set(value) {
                field = value
                AppkitPreferenceService.putString("DrillPackageModel_Quiz_" + id + "_state", value.value)
            }

        private fun loadState() : DrillStateType {
            val savedValue = AppkitPreferenceService.getString("DrillPackageModel_Quiz_" + id + "_state")
            // Falls back to Lock whenever no DrillStateType value equals the stored string.
            return DrillStateType.values().find { s -> s.value == savedValue } ?: return DrillStateType.Lock
        }

        fun markDone() { state = DrillStateType.Done }
        fun markLocked() { state = DrillStateType.Lock }

        // region --------------------------------------------------------
        // region Init
        // --------------------------------------------------------
        init {
            for (question in AssetJsonLoader.getObjectList(jsonObject, "questions")) {
                questions.add(Question(question))
            }
            // [状態]ローディング
            state = loadState()
        }
        // endregion --------------------------------------------------------
    }
    // endregion --------------------------------------------------------

    val id:     String
    val title:  String
    var quizzes: MutableList<Quiz>

    // region --------------------------------------------------------
    // region QuizStatus
    // --------------------------------------------------------
    var currentQuiz: Quiz? = null

    fun markAllDone() {
        for (quiz in quizzes) {
            quiz.markDone()
        }
    }

    fun getNextQuiz() : Quiz? {
        if (currentQuiz == null) { return null }
        // last() throws on an empty quizzes list; otherwise the last quiz has no successor and
        // yields null.
        if (currentQuiz == quizzes.last()) { return null }

        // Example: with three quizzes and the second one current, indexOf gives 1 and the result
        // is quizzes[2].
        return quizzes[quizzes.indexOf(currentQuiz) + 1]
    }


    /**
     * Each markLocked goes through the state setter, so every quiz's stored state becomes Lock.
     */
    fun lockAllQuizzes() {
        for (quiz in quizzes) {
            quiz.markLocked()
        }
    }
    // endregion --------------------------------------------------------

    // region --------------------------------------------------------
    // region Init
    // --------------------------------------------------------
    init {
        id     = jsonObject.getString("id")
        title  = jsonObject.getString("title")
        quizzes = mutableListOf()

        for (quiz in AssetJsonLoader.getObjectList(jsonObject, "quizzes")) {
            quizzes.add(Quiz(quiz))
        }
    }
    // endregion --------------------------------------------------------
}

// endregion --------------------------------------------------------
