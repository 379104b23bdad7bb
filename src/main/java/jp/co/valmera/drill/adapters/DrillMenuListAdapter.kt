/*
 * Supplies a menu of choices for a BaseAdapter-backed list. Each row is a TextView showing
 * DrillMenuItem.title, and a tap passes the whole item to onItemClickListener.
 */
package jp.co.valmera.drill.adapters

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.drill.curriculum.Curriculum
import jp.co.valmera.drill.R
import jp.co.valmera.drill.models.DrillDayModel
import app.resources.px

/**
 * 教材選択リストアダプター
 */
class DrillMenuListAdapter(
    private val items: List<DrillMenuItem>,
    private val onItemClickListener: (item: DrillMenuItem) -> Unit,
) : BaseAdapter() {
    /**
     * Every field except title defaults to null, so one item type can carry a day, a curriculum or
     * a level choice.
     */
    data class DrillMenuItem(
        val title: String,
        val day: DrillDayModel? = null,
        val curriculum: Curriculum? = null,
        val level: Curriculum.Level? = null
    ) {
        override fun toString(): String =
            "Item(title=$title, day=$day, curriculum=$curriculum, level=$level)"
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The id is simply the position, so it follows the row's place rather than its content.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val padding = 10f.px
        val item = items[position]
        val textView = TextView(parent?.context)
        textView.textSize = 18f
        textView.setTextColor(Color.BLACK)
        // The same padding value is used on three sides, and half of it on the right.
        textView.setPadding(padding, padding, (padding / 2), padding)
        textView.text = item.title
        textView.setBackgroundResource(R.drawable.appkit_selectable_rectangle_black)
        textView.setOnClickListener {
            onItemClickListener(item)
        }
        return textView
    }
}
