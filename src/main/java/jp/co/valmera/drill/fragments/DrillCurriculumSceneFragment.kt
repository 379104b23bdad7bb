/*
 * Fills the curriculum index screen with one item view per curriculum from the shared view model,
 * under a scene-selection guide text.
 */
package jp.co.valmera.drill.fragments

import app.resources.getStringResource
import jp.co.valmera.drill.R

class DrillCurriculumSceneFragment : DrillCurriculumIndexFragment() {
    override fun initViews() {
        binding.guideTextView.text = R.string.appkit_select_english_scene.getStringResource()

        val curriculums = viewModel.curriculums
        for (curriculum in curriculums) {
            val v = createItemView()
            v.set(curriculum)
        }
    }
}
