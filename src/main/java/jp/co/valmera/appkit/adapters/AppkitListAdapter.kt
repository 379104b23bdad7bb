/*
 * Builds one plain text row per item for a list view, with count, item lookup and row id all
 * indexing the same items list by position. getView creates a new TextView styled with the item's
 * title for each call.
 */
package jp.co.valmera.appkit.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import jp.co.valmera.appkit.R
import jp.co.valmera.appkit.view.DebouncedClickListener
import app.listitem.AppkitListItem
import app.resources.px

/**
 * リストアダプター
 */
class AppkitListAdapter(
    private val items: List<AppkitListItem>
) : BaseAdapter() {
    override fun getCount(): Int {
        return items.size
    }
    
    override fun getItem(position: Int): Any {
        return items[position]
    }
    
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = items[position]
        
        val textView = TextView(parent?.context).apply {
            val padding = 12f.px
            setPadding(padding, padding, padding, padding)
            text = item.title
            textSize = 20f
            setTextColor(Color.BLACK)
            // Only items with an action get the selectable background and a click listener; other
            // items show as plain text and ignore taps.
            if (item.onAction != null) {
                setBackgroundResource(R.drawable.appkit_selectable_rectangle_black)
                setOnClickListener(DebouncedClickListener {
                    item.onAction?.invoke()
                })
            }
        }
        return textView
    }
}
