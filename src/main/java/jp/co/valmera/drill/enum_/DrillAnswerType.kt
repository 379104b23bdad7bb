/*
 * Maps each drill answer result to its sound resource, with -1 for None meaning no sound.
 */
package jp.co.valmera.drill.enum_

import jp.co.valmera.drill.R

enum class DrillAnswerType {
    None,
    Correct,
    Incorrect;

    fun getSoundId(): Int {
        return when (this) {
            None -> -1
            Correct -> R.raw.drill_correct
            Incorrect -> R.raw.drill_incorrect
        }
    }
}
