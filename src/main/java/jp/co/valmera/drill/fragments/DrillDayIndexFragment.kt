/*
 * Shows the days from the activity-scoped list view model as a vertical grid and passes a tapped
 * day to the view model's selectDay. The grid is built once in onCreateView, and refresh rebinds
 * every cell without creating a new adapter.
 */
package jp.co.valmera.drill.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.activities.DrillListViewModel
import jp.co.valmera.drill.adapters.DrillDayGridAdapter
import jp.co.valmera.drill.enum_.DrillStateType
import app.ui.binding.FragmentDayBinding

class DrillDayIndexFragment : DrillBaseFragment() {
    /**
     * Scoped to the host activity, so this fragment shares day data and selection with that
     * activity.
     */
    private val viewModel: DrillListViewModel by activityViewModels()
    private lateinit var binding: FragmentDayBinding

    private fun setupRecyclerView() {
        val adapter = DrillDayGridAdapter(viewModel.days) { day ->
            viewModel.selectDay(day)
        }

        val isTablet = !AppkitInfoService.isPhone
        // columnCount: タブレットは3列、スマホは6列
        val columnCount = if (isTablet) 3 else 6
        val layout = GridLayoutManager(requireContext(), columnCount, RecyclerView.VERTICAL, false)

        binding.root.apply {
            this.adapter = adapter
            this.layoutManager = layout
        }

        // レイアウト完了後にターゲットにスクロール
        binding.root.visibility = View.INVISIBLE
        // The grid stays invisible until this block runs after layout, so the jump to the first
        // day in state Yet is not seen. If no day is Yet, the list stays at the top and is still
        // shown.
        binding.root.post {
            val index = adapter.items.indexOfFirst { it.state == DrillStateType.Yet }
            if (index >= 0) {
                layout.scrollToPositionWithOffset(index, 0)
            }
            binding.root.visibility = View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun refresh() {
        super.refresh()
        binding.root.adapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before setupRecyclerView, which uses binding.root as the
        // RecyclerView.
        binding = FragmentDayBinding.inflate(inflater, container, false)
        setupRecyclerView()
        return binding.root
    }
}
