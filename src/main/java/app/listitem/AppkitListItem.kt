/*
 * A list entry pairing a title with an optional action, null by default.
 */
package app.listitem

data class AppkitListItem(
    val title: String,
    val onAction: (() -> Unit)? = null
)
