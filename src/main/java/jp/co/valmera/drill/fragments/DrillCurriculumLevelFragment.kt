/*
 * Fills the curriculum index screen with one item view per lesson from the shared view model,
 * under a level-selection guide text.
 */
package jp.co.valmera.drill.fragments

import app.resources.getStringResource
import jp.co.valmera.drill.R

class DrillCurriculumLevelFragment : DrillCurriculumIndexFragment() {
    override fun initViews() {
        binding.guideTextView.text = R.string.appkit_select_english_level.getStringResource()
        
        val levels = viewModel.lessons
        for (lesson in levels) {
            val v = createItemView()
            v.set(lesson)
        }
    }
}
