package jp.co.valmera.appkit.activities

import android.os.Bundle
import android.widget.ListView
import app.ui.binding.ActivityListBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.R
import jp.co.valmera.appkit.adapters.AppkitListAdapter

/**
 * Lists the debug service's items; the caller sets them before opening this activity, and the
 * list is read once, when the activity is created.
 */
class AppkitDebugActivity : BaseToolbarActivity() {
    lateinit var listView: ListView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBackToolbar(binding.toolbar)
        title = getString(R.string.appkit_menu_debug)

        // A copy, so items set later do not change the open list under the adapter.
        listView = binding.listView
        listView.adapter = AppkitListAdapter(AppkitApplication.instance.debugService.items.toList())
    }
}
