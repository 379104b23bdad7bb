/*
 * Shows a flat reset menu: an "all" entry, one entry per day, then each curriculum followed by its
 * own levels. Each entry carries at most one target, and tapping it wraps the matching
 * session-manager reset in a lambda. That lambda runs only after the user confirms in a dialog.
 * The screen is launched through an ActivityResultLauncher supplied by the caller, and a banner ad
 * is added under the list.
 */
package jp.co.valmera.drill.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.resources.getStringResource
import app.ui.binding.ActivityListBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.R as AppkitR
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.adapters.DrillMenuListAdapter

/**
 * 学習記録をリセットする画面。
 * 全体・レッスン・シーン・コースごとの選択リストを表示する。
 */
class DrillRecordResetActivity : AppkitAdBannerActivity() {

    companion object {
        /**
         * The intent is explicit and carries no extras, so the screen rebuilds its list from the
         * data store on every launch.
         */
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>) {
            val intent = Intent(activity, DrillRecordResetActivity::class.java)
            launcher.launch(intent)
        }
    }

    private val app = AppkitApplication.instance as DrillApplication

    private fun setupList(binding: ActivityListBinding) {
        val items = arrayListOf<DrillMenuListAdapter.DrillMenuItem>()
        items.add(DrillMenuListAdapter.DrillMenuItem(R.string.appkit_all.getStringResource()))
        for (day in app.sessionManager.getDataStore().days) {
            // Line breaks are removed with no space put in their place, so day 3 titled
            // "Good\nmorning" becomes "Lesson 3 - Goodmorning".
            val title = "Lesson ${day.day} - ${day.title.replace("\n", "")}"
            items.add(DrillMenuListAdapter.DrillMenuItem(title, day))
        }
        for (curriculum in app.sessionManager.getDataStore().curricula) {
            var title = "${curriculum.title}シーン"
            items.add(DrillMenuListAdapter.DrillMenuItem(title, curriculum = curriculum))
            for (level in curriculum.levels) {
                // Level titles reuse the curriculum title, so curriculum "Travel" with level
                // "Basic" yields "Travelシーン" and then "Travelシーン・Basicコース".
                val levelTitle = "$title・${level.title}コース"
                items.add(DrillMenuListAdapter.DrillMenuItem(levelTitle, level = level))
            }
        }
        // Only the first "all" item has no day, curriculum or level, so it falls through to
        // resetProgress. The checks run in order, and an item carrying more than one target uses the
        // first match.
        val adapter = DrillMenuListAdapter(items) { item ->
            when {
                // Each branch passes a lambda rather than calling the reset, so no record changes
                // until the Yes button is pressed.
                item.day != null -> showResetConfirm { app.sessionManager.resetDay(item.day) }
                item.curriculum != null -> showResetConfirm { app.sessionManager.resetCurriculum(item.curriculum) }
                item.level != null -> showResetConfirm { app.sessionManager.resetLevel(item.level) }
                else -> showResetConfirm { app.sessionManager.resetProgress() }
            }
        }
        binding.listView.adapter = adapter
    }

    /**
     * The No button has no listener, so it only dismisses the dialog and the action is dropped.
     */
    private fun showResetConfirm(action: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(R.string.appkit_record_reset_ask)
            .setPositiveButton(R.string.appkit_yes) { _, _ -> onResetConfirmed(action) }
            .setNegativeButton(AppkitR.string.appkit_no, null)
            .show()
    }

    /**
     * The completion dialog is shown first, and the reset then runs at once in the same call
     * instead of waiting for Close, so any failure in the action surfaces with the dialog already
     * up.
     */
    private fun onResetConfirmed(action: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(R.string.appkit_reset_done)
            .setPositiveButton(AppkitR.string.appkit_close, null)
            .show()
        action()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The binding is inflated and set as content before the toolbar, list and banner are
        // wired, because all of them use its views.
        val binding = ActivityListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBackToolbar(binding.toolbar)
        title = R.string.appkit_record_reset.getStringResource()
        setupList(binding)
        addBannerAd(binding.bannerFrameLayout)
    }

}
