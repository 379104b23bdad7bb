/*
 * Grades a drill evaluation on five levels and maps each grade to a border drawable, a color, up
 * to two sounds, up to three images and a numeric score. Lookups return -1 where a grade has no
 * resource, so callers must check for -1 before loading one. Perfect has no sounds or images of
 * its own and reuses Excellent's border and color.
 */
package jp.co.valmera.drill.enum_

import jp.co.valmera.drill.R

enum class DrillEvaluationType {
    None,
    NiceTry,
    Good,
    Excellent,
    Perfect;

    fun getBg(): Int {
        return when (this) {
            None -> R.drawable.drill_day_rectangle_border_pass
            NiceTry -> R.drawable.drill_day_rectangle_border_nice_try
            Good -> R.drawable.drill_day_rectangle_border_good
            Excellent -> R.drawable.drill_day_rectangle_border_excellent
            Perfect -> R.drawable.drill_day_rectangle_border_excellent
        }
    }

    fun getColor(): Int {
        return when (this) {
            None -> R.color.pass
            NiceTry -> R.color.nice_try
            Good -> R.color.good
            Excellent -> R.color.excellent
            Perfect -> R.color.excellent
        }
    }
    /**
     * None and Perfect return -1, so only NiceTry, Good and Excellent have a first sound.
     */
    fun getSoundId1(): Int {
        return when (this) {
            None -> -1
            NiceTry -> R.raw.drill_evaluation_nice_try_1
            Good -> R.raw.drill_evaluation_good_1
            Excellent -> R.raw.drill_evaluation_excellent_1
            Perfect -> -1
        }
    }

    /**
     * Unlike the sounds, None has a first image here; only Perfect returns -1.
     */
    fun getImageId1(): Int {
        return when (this) {
            None -> R.drawable.drill_evaluation_pass_1
            NiceTry -> R.drawable.drill_evaluation_nice_try_1
            Good -> R.drawable.drill_evaluation_good_1
            Excellent -> R.drawable.drill_evaluation_excellent_1
            Perfect -> -1
        }
    }

    fun getSoundId2(): Int {
        return when (this) {
            None -> -1
            NiceTry -> R.raw.drill_evaluation_nice_try_2
            Good -> R.raw.drill_evaluation_good_2
            Excellent -> R.raw.drill_evaluation_excellent_2
            Perfect -> -1
        }
    }

    /**
     * Only NiceTry and Excellent have second and third images; every other grade returns -1 from
     * both.
     */
    fun getImageId2(): Int {
        return when (this) {
            None -> -1
            NiceTry -> R.drawable.drill_evaluation_nice_try_2
            Good -> -1
            Excellent -> R.drawable.drill_evaluation_excellent_2
            Perfect -> -1
        }
    }

    fun getImageId3(): Int {
        return when (this) {
            None -> -1
            NiceTry -> R.drawable.drill_evaluation_nice_try_3
            Good -> -1
            Excellent -> R.drawable.drill_evaluation_excellent_3
            Perfect -> -1
        }
    }

    /**
     * Score rises in declaration order, from 0 for None to 4 for Perfect, so it equals each
     * constant's ordinal.
     */
    fun getScore(): Int {
        return when (this) {
            None -> 0
            NiceTry -> 1
            Good -> 2
            Excellent -> 3
            Perfect -> 4
        }
    }
}
