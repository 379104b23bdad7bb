/*
 * Lists three learning modes, None, Practicing and Training, with no attached data.
 */
package jp.co.valmera.drill.enum_

enum class DrillLearnType {
    None,
    Practicing,
    Training
}
