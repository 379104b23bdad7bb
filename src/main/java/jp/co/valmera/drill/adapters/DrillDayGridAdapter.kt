/*
 * Binds a grid of lesson days in which each cell shows "Lesson N", the item's title and a state
 * marker coloured by progress. Done days get a gray header; when any practice or training count is
 * positive, two evaluation images replace the oval marker. The first day still in the Yet state is
 * highlighted with the accent colour, and every other day gets the primary colour. Tapping a cell
 * hands its DrillDayModel to the constructor's callback.
 */
package jp.co.valmera.drill.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.DayItemBinding
import jp.co.valmera.appkit.adapters.AppkitViewHolder
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillEvaluationType
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.models.DrillDayModel
import app.resources.getColorResource
import app.resources.getColorStateListResource

/**
 * Day別状態表示アダプター
 */
class DrillDayGridAdapter(
    val items: List<DrillDayModel>,
    private val onItemClickListener: (item: DrillDayModel) -> Unit,
) : RecyclerView.Adapter<AppkitViewHolder>() {
    /**
     * Returns the best tier that has a positive count, checking Excellent, then Good, then
     * NiceTry. For example, (0, 2, 5) gives Good, and (0, 0, 0) gives null.
     */
    private fun evaluate(excellent: Int, good: Int, niceTry: Int): DrillEvaluationType? {
        return (
            if (0 < excellent) DrillEvaluationType.Excellent
            else if (0 < good) DrillEvaluationType.Good
            else if (0 < niceTry) DrillEvaluationType.NiceTry
            else null
        )
    }

    override fun onBindViewHolder(holder: AppkitViewHolder, position: Int) {
        val binding = DayItemBinding.bind(holder.itemView)
        // The current day is the first item in the whole list whose state is Yet. If no item is
        // Yet, indexOfFirst returns -1 and no position counts as current.
        val isCurrent = position == items.indexOfFirst { DrillStateType.Yet == it.state }
        val item = items[position]
        // ヘッダー
        binding.dayTextView.text = "Lesson " + item.day
        // 教材タイトル
        binding.titleTextView.text = item.title
        // 状態画像を表示する
        binding.stateImageView.visibility = View.VISIBLE
        // Visibility and background are set on every bind because holders are recycled, and the
        // Done branch may have hidden this view for an earlier item.
        binding.stateImageView.setBackgroundResource(R.drawable.appkit_background_oval)
        // Practice画像は非表示にしておく
        binding.practiceImageView.visibility = View.INVISIBLE
        // Training画像は非表示にしておく
        binding.trainingImageView.visibility = View.INVISIBLE
        // Done is checked before isCurrent. An item that is neither Done nor the first Yet,
        // including later Yet items, falls through to the primary colour.
        if (DrillStateType.Done == item.state) {
            binding.dayTextView.setBackgroundColor(getColorResource(R.color.appkit_gray))
            val practiceEvaluation = evaluate(item.practiceExcellent, item.practiceGood, item.practiceNiceTry)
            val trainingEvaluation = evaluate(item.trainingExcellent, item.trainingGood, item.trainingNiceTry)
            if (null == practiceEvaluation && null == trainingEvaluation) {
                binding.stateImageView.backgroundTintList = getColorStateListResource(R.color.appkit_gray)
            } else {
                // Practice画像を表示する
                binding.practiceImageView.visibility = View.VISIBLE
                binding.practiceImageView.setImageResource(practiceEvaluation?.getImageId1() ?: 0)
                // Training画像を表示する
                binding.trainingImageView.visibility = View.VISIBLE
                binding.trainingImageView.setImageResource(trainingEvaluation?.getImageId1() ?: 0)
                // With at least one evaluation, the practice and training images take the oval
                // marker's place. A side whose evaluation is null is given resource id 0.
                binding.stateImageView.visibility = View.INVISIBLE
            }
        } else if (isCurrent) {
            binding.dayTextView.setBackgroundColor(getColorResource(R.color.appkit_accent_light))
            binding.stateImageView.backgroundTintList = getColorStateListResource(R.color.appkit_accent_light)
        } else {
            binding.dayTextView.setBackgroundColor(getColorResource(R.color.appkit_primary_light))
            binding.stateImageView.backgroundTintList = getColorStateListResource(R.color.appkit_primary_light)
        }
        binding.root.setOnClickListener {
            onItemClickListener(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppkitViewHolder {
        val inflater = android.view.LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.drill_item_day_grid, parent, false)
        return AppkitViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
