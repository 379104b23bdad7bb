/*
 * Backs a list of quiz section headers and question rows in which one row can be highlighted as
 * selected. getView stores each row view it builds in viewCache, keyed by position, so
 * setSelectedPosition can recolour rows already shown without a rebind. Assigning items clears the
 * selection to -1 and drops the cache. Question rows show the answer and accept clicks only when
 * Done, and a click does nothing while onItemClickListener is null.
 */
package jp.co.valmera.drill.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.drill.curriculum.DrillPackage
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillStateType
import app.resources.px
import app.resources.getColorResource

/**
 * 選択可能リストアダプター
 */
class DrillSelectableListAdapter :
    BaseAdapter() {
    private var _items: List<DrillListEntry> = listOf()
    var items: List<DrillListEntry>
        get() = _items
        set(value) {
            _items = value
            // Clearing the selection runs over the old cache before it is replaced, so previously
            // built rows are turned white first.
            setSelectedPosition(-1)
            viewCache = mutableMapOf()
        }
    private var _selectedPosition = -1
    val selectedPosition get() = _selectedPosition
    var viewCache: MutableMap<Int, View> = mutableMapOf()
        private set
    var onItemClickListener: ((item: DrillListEntry) -> Unit)? = null

    /**
     * A position of -1, or any position with no cached view, leaves every cached row white.
     */
    fun setSelectedPosition(position: Int) {
        _selectedPosition = position
        viewCache.forEach {
            it.value.setBackgroundColor(
                if (it.key == position)
                    getColorResource(R.color.appkit_gray_transparent)
                else
                    Color.WHITE
            )
        }
    }

    sealed class DrillListEntry {
        data class SectionEntry(val data: DrillPackage.Quiz) : DrillListEntry() {
            override fun toString(): String = "Section(data=$data)"
        }

        data class RowEntry(val id: String, val data: DrillPackage.Quiz.Question, val state: DrillStateType) : DrillListEntry() {
            override fun toString(): String = "Row(id=$id, data=$data, state=$state)"
        }
    }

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
        val textView = TextView(parent?.context)
        val item: DrillListEntry = items[position]
        // Section headers are never put in viewCache, so setSelectedPosition never recolours them.
        if (item is DrillListEntry.SectionEntry) {
            val padding = 6f.px
            textView.text = item.data.title
            textView.textSize = 16f
            textView.setTextColor(Color.WHITE)
            textView.setPadding(padding, padding, 0, padding)
            textView.setBackgroundResource(item.data.state.colorResourceId)
        } else if (item is DrillListEntry.RowEntry) {
            val padding = 10f.px
            textView.textSize = 18f
            textView.setBackgroundColor(Color.WHITE)
            textView.setPadding(padding, padding, (padding / 2), padding)
            // For any other state, the row keeps empty text and the default text colour.
            when(item.state) {
                DrillStateType.Yet -> {
                    textView.text = item.data.question
                    textView.setTextColor(Color.BLACK)
                }
                DrillStateType.Done -> {
                    textView.text = item.data.question + "\n" + item.data.answer
                    textView.setTextColor(Color.BLACK)
                    textView.setOnClickListener {
                        onItemClickListener?.invoke(item)
                    }
                }
                DrillStateType.Lock -> {
                    textView.text = item.data.question
                    textView.setTextColor(getColorResource(R.color.appkit_gray))
                }
                else -> { }
            }
            // This replaces the white set above, so a freshly built row matches the current
            // selection.
            textView.setBackgroundColor(
                if (position == selectedPosition) getColorResource(R.color.appkit_gray_transparent) else Color.WHITE
            )
            viewCache[position] = textView
        }
        return textView
    }
}
