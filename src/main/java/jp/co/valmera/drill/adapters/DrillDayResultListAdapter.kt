/*
 * Binds review rows for a list of Section.Sentence items. Each row shows the item's evaluation
 * image and background, loads a bundled HTML question page into a web view, and offers a listen
 * button that passes the sentence to onListen.
 */
package jp.co.valmera.drill.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemWebViewBinding
import app.drill.curriculum.Section
import jp.co.valmera.appkit.adapters.AppkitViewHolder
import jp.co.valmera.drill.R

/**
 * 復習ビューアダプター
 */
class DrillDayResultListAdapter(
    private val items: List<Section.Sentence>,
    val onListen: (question: Section.Sentence) -> Unit
) : RecyclerView.Adapter<AppkitViewHolder>() {

    override fun onBindViewHolder(holder: AppkitViewHolder, position: Int) {
        val item = items[position]
        val binding = ItemWebViewBinding.bind(holder.itemView)

        binding.evaluationImageView.setImageResource(item.evaluation.getImageId1())
        binding.itemConstraintLayout.setBackgroundResource(item.evaluation.getBg())

        // setQuestion is called only from the callback handed to loadPage, with the English text
        // first and the Japanese text second.
        binding.webView.loadPage("file:///android_asset/data_html/question.html") {
            val params = arrayOf(item.en, item.jp)
            binding.webView.callJavascript("setQuestion", params) {}
        }
        // The listen button is fully reconfigured on every bind, so a recycled row never keeps the
        // previous item's click target.
        binding.listenControlButton.setImage(R.drawable.ic_round_hearing_24)
        binding.listenControlButton.setTitle(R.string.appkit_listen_example)
        binding.listenControlButton.setColor(R.color.appkit_primary_light)
        binding.listenControlButton.setOnClickListener {
            onListen(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppkitViewHolder {
        val inflater = android.view.LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.drill_item_day_result_list, parent, false)
        return AppkitViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
