/*
 * Pairs each drill type, Day or Curriculum, with its plural string value.
 */
package jp.co.valmera.drill.enum_

enum class DrillType(val value: String) {
    Day("days"),
    Curriculum("curriculums");
}
