package jp.co.valmera.appkit.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.resources.getColorResource
import app.resources.px
import jp.co.valmera.appkit.R

/**
 * Shows one page (e.g. a packaged file:///android_asset/ page) in a WebView under a back toolbar
 * titled with the given string.
 */
class AppkitLocalHtmlActivity : BaseToolbarActivity() {
    companion object {
        private const val EXTRA_TITLE_RES = "AppkitLocalHtmlActivity_titleRes"
        private const val EXTRA_URL = "AppkitLocalHtmlActivity_url"

        fun start(activity: Activity, titleRes: Int, url: String) {
            val intent = Intent(activity, AppkitLocalHtmlActivity::class.java)
            intent.putExtra(EXTRA_TITLE_RES, titleRes)
            intent.putExtra(EXTRA_URL, url)
            activity.startActivity(intent)
        }
    }

    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = Toolbar(this).apply {
            minimumHeight = 56f.px
            setBackgroundColor(getColorResource(R.color.appkit_primary))
            setTitleTextColor(Color.WHITE)
        }
        webView = WebView(this)
        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            // The page takes all the height left under the toolbar.
            addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        }
        setContentView(root)
        setupBackToolbar(toolbar)

        // A missing title resource (0) leaves the activity label as the title.
        val titleRes = intent.getIntExtra(EXTRA_TITLE_RES, 0)
        if (titleRes != 0) {
            title = getString(titleRes)
        }
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }
}
