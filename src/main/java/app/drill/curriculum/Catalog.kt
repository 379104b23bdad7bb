/*
 * Holds a drill type plus two mutable lists, day models and curricula, that callers fill.
 */
package app.drill.curriculum

import jp.co.valmera.drill.enum_.DrillType
import jp.co.valmera.drill.models.DrillDayModel

class Catalog {
    var type: DrillType = DrillType.Day
    val days:      MutableList<DrillDayModel> = mutableListOf()
    val curricula: MutableList<Curriculum>    = mutableListOf()
}
