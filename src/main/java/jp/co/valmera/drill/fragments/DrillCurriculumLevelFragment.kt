package jp.co.valmera.drill.fragments

import resources.getStringResource
import jp.co.valmera.drill.R

class DrillCurriculumLevelFragment : DrillCurriculumIndexFragment() {
    override fun initViews() {
        binding.titleText.text = getStringResource(R.string.appkit_select_english_level)
        
        val levels = viewModel.lessons
        // Creates one item view per lesson, in list order; an empty list leaves only the title.
        for (lesson in levels) {
            val v = createItemView()
            v.set(lesson)
        }
    }
}
