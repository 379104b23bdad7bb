/*
 * Holds one day of a drill schedule, read from a JSON object with the keys day, title and
 * lesson_id, plus a state and six rating counters. Every setter writes its value through to
 * AppkitPreferenceService under a key made from the day number, for example
 * DrillDayModel_3_practiceGood for day 3. Two models with the same day therefore share storage.
 * When it is built, the model reloads these values, and loadState first moves any state saved in
 * an older format into the current store.
 */
package jp.co.valmera.drill.models

import android.content.SharedPreferences
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.services.AppkitPreferenceService
import jp.co.valmera.drill.enum_.DrillStateType
import org.json.JSONObject

/**
 * 日程モデルクラス
 */
class DrillDayModel(jsonObject: JSONObject) {
    /** 日 */
    val day: Int = jsonObject.getInt("day")
    /** タイトル */
    val title: String = jsonObject.getString("title")
    /** 教材ID */
    val lessonId: String = jsonObject.getString("lesson_id")

    /** 状態 */
    var state: DrillStateType = DrillStateType.Yet
        set(value) {
            field = value
            // Stores the enum's value string. loadState matches on this string when it reads the
            // state back.
            AppkitPreferenceService.putString("DrillDayModel_${day}_state", value.value)
        }
    /** 練習ナイストライの回数 */
    var practiceNiceTry = 0
        set(value) {
            field = value
            AppkitPreferenceService.putInt("DrillDayModel_${day}_practiceNiceTry", value)
        }
    /** 練習グッドの回数 */
    var practiceGood = 0
        set(value) {
            field = value
            AppkitPreferenceService.putInt("DrillDayModel_${day}_practiceGood", value)
        }
    /** 練習エクセレントの回数 */
    var practiceExcellent = 0
        set(value) {
            field = value
            AppkitPreferenceService.putInt("DrillDayModel_${day}_practiceExcellent", value)
        }
    /** トレーニングナイストライの回数 */
    var trainingNiceTry = 0
        set(value) {
            field = value
            AppkitPreferenceService.putInt("DrillDayModel_${day}_trainingNiceTry", value)
        }
    /** トレーニンググッドの回数 */
    var trainingGood = 0
        set(value) {
            field = value
            AppkitPreferenceService.putInt("DrillDayModel_${day}_trainingGood", value)
        }
    /** トレーニングエクセレントの回数 */
    var trainingExcellent = 0
        set(value) {
            field = value
            AppkitPreferenceService.putInt("DrillDayModel_${day}_trainingExcellent", value)
        }

    /**
     * Runs after the property initializers, so day is already parsed when the keys are built. Each
     * assignment goes through its setter, so every loaded value is written straight back, and a
     * migrated state is saved into the new store here.
     */
    init {
        state = loadState()
        practiceNiceTry = AppkitPreferenceService.getInt("DrillDayModel_${day}_practiceNiceTry", 0)
        practiceGood = AppkitPreferenceService.getInt("DrillDayModel_${day}_practiceGood", 0)
        practiceExcellent = AppkitPreferenceService.getInt("DrillDayModel_${day}_practiceExcellent", 0)
        trainingNiceTry = AppkitPreferenceService.getInt("DrillDayModel_${day}_trainingNiceTry", 0)
        trainingGood = AppkitPreferenceService.getInt("DrillDayModel_${day}_trainingGood", 0)
        trainingExcellent = AppkitPreferenceService.getInt("DrillDayModel_${day}_trainingExcellent", 0)
    }

    /**
     * 完了（各評価はランダムに設定する）
     */
    fun complete() {
        state = DrillStateType.Done

        // Each counter becomes 0 or 1 at random, and each one is persisted by its setter.
        practiceNiceTry = (0..1).random()
        practiceGood = (0..1).random()
        practiceExcellent = (0..1).random()
        trainingNiceTry = (0..1).random()
        trainingGood = (0..1).random()
        trainingExcellent = (0..1).random()
    }

    /**
     * 未完了にする
     */
    fun reset() {
        // Sets the state and all six counters back to the same defaults a day with no saved data
        // gets.
        state = DrillStateType.Yet
        practiceNiceTry = 0
        practiceGood = 0
        practiceExcellent = 0
        trainingNiceTry = 0
        trainingGood = 0
        trainingExcellent = 0
    }

    private fun loadState(): DrillStateType {
        var state: DrillStateType? = null
        // 旧データをロードする
        val sharedPreferences: SharedPreferences by lazy {
            AppkitApplication.instance
                .getSharedPreferences("drill-default", 0)
        }
        // A missing old key falls back to "Yet". So on the first load with no old data the state
        // is Yet, the old key is set to "", and the new store is not read.
        val type = sharedPreferences.getString(
            "DrillDayModel_${day}_state",
            StateType.Yet.name
        )
        // Only the two exact enum names count as old data. Any other string, including the ""
        // written below, leaves state null.
        state = when (type) {
            StateType.Yet.name -> DrillStateType.Yet
            StateType.Done.name -> DrillStateType.Done
            else -> state
        }
        if (state != null) {
            // 移行する
            val editor = sharedPreferences.edit()
            // Writes "" instead of removing the key. Later loads then take the else branch and
            // read the new store.
            editor.putString("DrillDayModel_${day}_state", "")
            editor.apply()
            return state
        }

        val value = AppkitPreferenceService.getString("DrillDayModel_${day}_state", "")
        // A saved value that matches no DrillStateType value gives Yet.
        return DrillStateType.values()
            .find { it.value == value }
            ?: DrillStateType.Yet
    }

    /**
     * 旧データの状態
     */
    enum class StateType {
        /**
         * These are the names stored as plain strings in the older preferences file.
         */
        Yet,
        Done
    }
}
