/*
 * Tags each drill state with its string value and maps it to a color resource and an oval
 * background drawable. The color property resolves colorResourceId through getColorResource each
 * time it is read, so it follows the same state-to-color mapping.
 */
package jp.co.valmera.drill.enum_

import jp.co.valmera.drill.R
import app.resources.getColorResource

enum class DrillStateType(val value: String) {
    Yet("yet"),
    Done("done"),
    Lock("lock");

    val colorResourceId: Int
        get() =
            when (this) {
                Yet -> R.color.appkit_accent_light
                Done -> R.color.appkit_primary_light
                Lock -> R.color.appkit_gray
            }

    val backgroundResourceId: Int
        get() =
            when (this) {
                Yet -> R.drawable.curriculum_background_oval_accent
                Done -> R.drawable.curriculum_background_oval_primary
                Lock -> R.drawable.curriculum_background_oval_gray
            }
    val color: Int
        get() = getColorResource(colorResourceId)
}
