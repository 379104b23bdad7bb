package jp.co.valmera.appkit.activities

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import app.resources.getColorResource
import app.resources.px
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

        val toolbar = Toolbar(this).apply {
            minimumHeight = 56f.px
            setBackgroundColor(getColorResource(R.color.appkit_primary))
            setTitleTextColor(Color.WHITE)
        }
        listView = ListView(this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(listView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        }
        setContentView(root)
        setupBackToolbar(toolbar)
        title = getString(R.string.appkit_menu_debug)

        // A copy, so items set later do not change the open list under the adapter.
        listView.adapter = AppkitListAdapter(AppkitApplication.instance.debugService.items.toList())
    }
}
