/*
 * Makes a Toolbar the action bar and gives it one of two navigation icons. The back arrow runs the
 * normal back handling, and the settings icon calls onSettingsClicked. Subclasses override
 * onSettingsClicked to react.
 */
package jp.co.valmera.appkit.activities

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.co.valmera.appkit.R

open class BaseToolbarActivity: AppCompatActivity() {
    protected fun setupBackToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back_24)
        toolbar.setNavigationOnClickListener(::handleBackClick)
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    protected fun setupSettingsToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_round_settings_24)
        toolbar.setNavigationOnClickListener(::handleSettingsClick)
    }

    private fun handleSettingsClick(view: View) {
        onSettingsClicked()
    }

    /**
     * Does nothing by default, so only activities that use the settings toolbar need to override
     * it.
     */
    open fun onSettingsClicked() {}
}
