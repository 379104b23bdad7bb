package jp.co.valmera.appkit.services

import app.listitem.AppkitListItem

/**
 * Holds the items that AppkitDebugActivity lists; they are set before the activity opens.
 */
class AppkitDebugService {
    val items = mutableListOf<AppkitListItem>()

    fun setItems(newItems: List<AppkitListItem>) {
        items.clear()
        items.addAll(newItems)
    }
}
