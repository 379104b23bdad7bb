/*
 * Lists permission codes; RecordAudio is the only one declared.
 */
package jp.co.valmera.drill.enum_

enum class DrillPermissionCode {
    RecordAudio
}
