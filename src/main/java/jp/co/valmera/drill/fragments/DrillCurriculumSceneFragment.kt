package jp.co.valmera.drill.fragments

import resources.getStringResource
import jp.co.valmera.drill.R

class DrillCurriculumSceneFragment : DrillCurriculumIndexFragment() {
    override fun initViews() {
        binding.titleText.text = getStringResource(R.string.appkit_select_english_scene)

        val curriculums = viewModel.curriculums
        // Creates one item view per curriculum, in list order; an empty list leaves only the
        // title.
        for (curriculum in curriculums) {
            val v = createItemView()
            v.set(curriculum)
        }
    }
}
