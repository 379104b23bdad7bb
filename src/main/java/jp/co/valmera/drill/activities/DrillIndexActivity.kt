/*
 * Shows the drill's index screens as a stack of fragments in mainLayout, above a banner ad, and
 * keeps a local list in step with what it adds to and removes from the fragment manager. The view
 * model reports the chosen mode and the user's selections through a listener. A mode pushes the
 * root fragment. A selection either pushes another fragment or opens another activity through one
 * shared result launcher. Any result coming back through that launcher collapses the stack to its
 * root fragment and refreshes it. The toolbar shows settings while the stack holds one fragment
 * and a back button once it holds more, so pushes and pops are followed by updateToolbar.
 */
package jp.co.valmera.drill.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import app.drill.curriculum.Curriculum
import app.listitem.AppkitListItem
import app.resources.getStringResource
import app.ui.binding.ActivityIndexBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.activities.AppkitDebugActivity
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.appkit.ad.services.AppkitAdAdService
import jp.co.valmera.appkit.fragments.AppkitMenuDialogFragment
import jp.co.valmera.appkit.services.AppkitInfoService
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.fragments.DrillBaseFragment
import jp.co.valmera.drill.fragments.DrillCurriculumLevelFragment
import jp.co.valmera.drill.fragments.DrillCurriculumSceneFragment
import jp.co.valmera.drill.fragments.DrillDayIndexFragment
import jp.co.valmera.drill.models.DrillDayModel

class DrillIndexActivity : AppkitAdBannerActivity() {
    /**
     * Assigned in onCreate, so toolbar updates that run earlier would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityIndexBinding
    private val viewModel: DrillListViewModel by viewModels()
    /**
     * Index 0 is the root screen and the last entry is the visible top one. Its size decides the
     * toolbar and the back behaviour.
     */
    private val fragments: MutableList<DrillBaseFragment> = ArrayList()

    // Returning from any launched activity goes back to the top fragment.
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            handleResult(result)
        }

    /**
     * The result is ignored, so a cancelled activity also resets the stack to its root.
     */
    private fun handleResult(@Suppress("UNUSED_PARAMETER") result: ActivityResult) {
        popToTopFragment()
    }

    /**
     * The fragment enters the list before the transaction is committed, so updateToolbar called
     * right after a push already counts it.
     */
    private fun pushFragment(fragment: DrillBaseFragment, animate: Boolean) {
        fragments.add(fragment)
        supportFragmentManager.beginTransaction().apply {
            if (animate) {
                setCustomAnimations(R.anim.appkit_in_right, R.anim.appkit_out_right)
            }
            add(R.id.mainLayout, fragment)
        }.commit()
    }

    /**
     * Each action changes the session state and then pops to the root, so the root fragment
     * refreshes against the new state.
     */
    private fun openDebugMenu() {
        val application = AppkitApplication.instance as DrillApplication
        application.debugService.setItems(
            arrayListOf(
                AppkitListItem(AppkitAdAdService.getDebugInfo()),
                AppkitListItem("done half") {
                    application.sessionManager.unlockHalfDays()
                    popToTopFragment()
                },
                AppkitListItem("yet at the last") {
                    application.sessionManager.loadCurriculumPackages()
                    popToTopFragment()
                },
                AppkitListItem("lock all") {
                    application.sessionManager.resetProgress()
                    popToTopFragment()
                },
                AppkitListItem("done all") {
                    application.sessionManager.refreshProgress()
                    popToTopFragment()
                },
            )
        )
        startActivity(Intent(this, AppkitDebugActivity::class.java))
    }

    private fun setupListeners() {
        viewModel.listener = object : DrillListViewModel.Listener {
            override fun onDayMode() {
                pushFragment(DrillDayIndexFragment(), false)
            }

            override fun onCurriculumSelected(curriculum: Curriculum) {
                // This is the only callback that updates the toolbar. The mode callbacks rely on
                // the settings toolbar set in onCreate, which stays correct while one fragment is
                // stacked.
                pushFragment(DrillCurriculumLevelFragment(), true)
                updateToolbar()
            }

            override fun onDaySelected(model: DrillDayModel) {
                DrillDayChallengeActivity.startForResult(this@DrillIndexActivity, model.lessonId, resultLauncher)
            }

            override fun onCurriculumMode() {
                pushFragment(DrillCurriculumSceneFragment(), false)
                viewModel.notifyCurrentLesson()
            }

            override fun onLessonSelected(level: Curriculum.Level) {
                DrillCurriculumPackageActivity.launch(this@DrillIndexActivity, level.packageId, resultLauncher)
            }
        }
    }

    // Removes every fragment stacked above the first one and refreshes the first.
    private fun popToTopFragment() {
        // A fragment is compared with the first entry by equality, so only the root survives. For
        // example, [scene, level] commits one removal for level.
        fragments.forEach {
            if (fragments.first() != it) {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }
        // The list is pruned after the loop, because removing entries inside forEach would fail
        // with a ConcurrentModificationException. On an empty list, first() throws
        // NoSuchElementException.
        fragments.removeAll { it != fragments.first() }
        fragments.first().refresh()
        updateToolbar()
    }

    private fun updateToolbar() {
        // A size of 0 or 1 both get the settings toolbar.
        if (fragments.size <= 1) {
            setupSettingsToolbar(binding.toolbar)
        } else {
            setupBackToolbar(binding.toolbar)
        }
    }

    override fun onSettingsClicked() {
        AppkitMenuDialogFragment().apply {
            // Reset is started with the shared launcher, so returning from it rebuilds the screen
            // from the root.
            items.add(resetItem { DrillRecordResetActivity.start(this@DrillIndexActivity, resultLauncher) })
            items.add(shareItem())
            items.add(rateItem(this@DrillIndexActivity))
            items.add(contactItem())
            items.add(licenseItem())
            items.add(privacyItem())
            items.add(termsItem())
            // The debug entry is offered only when isDebug is set.
            if (AppkitInfoService.isDebug) {
                items.add(debugItem { openDebugMenu() })
            }
        }.showIn(supportFragmentManager)
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // With only the root left, back falls through to the default handling.
        if (fragments.size == 1) {
            super.onBackPressed()
        } else {
            supportFragmentManager.beginTransaction().apply {
                setCustomAnimations(R.anim.appkit_in_right, R.anim.appkit_out_right)
                // The same animation pair as pushFragment is used for the removal. The list entry
                // is dropped after the commit. For example, a stack of 2 becomes 1 and the toolbar
                // switches back to settings.
                remove(fragments.last())
            }.commit()
            fragments.removeLast()
            updateToolbar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndexBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupSettingsToolbar(binding.toolbar)
        title = R.string.appkit_app_title.getStringResource()

        addBannerAd(binding.bannerLayout)

        setupListeners()
        if (savedInstanceState == null) {
            // Only a fresh start asks the view model for a mode. Otherwise the fragments already
            // on screen would be stacked twice.
            viewModel.dispatchByType()
        } else {
            // A recreated activity keeps the fragments that the fragment manager restored.
            fragments.addAll(supportFragmentManager.fragments.filterIsInstance<DrillBaseFragment>())
            updateToolbar()
        }
    }
}
