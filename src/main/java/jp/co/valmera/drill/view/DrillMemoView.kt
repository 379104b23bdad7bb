/*
 * Frames a DrillWebView with a bordered box and a bold title label centered on the box's top edge.
 * Children are added in order: border, then web view, then title. Later children draw on top, so
 * the title's white background covers the part of the border line behind it. Page loading,
 * JavaScript calls and the loaded check are passed straight to the web view.
 */
package jp.co.valmera.drill.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.valmera.drill.R
import app.resources.px
import app.resources.getColorResource

/**
 * メモを表示するビュー
 * @param context Context コンテキスト
 * @param attributeSet AttributeSet 属性
 */
class DrillMemoView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    /** Web */
    private val webView = DrillWebView(context)
    /** タイトル */
    private val titleView = TextView(context)

    /**
     * タイトルを設定・取得する
     */
    var title: CharSequence = ""
        set(value) {
            // Keeps the value and copies it into the label, so reading title gives back the last
            // value set.
            field = value
            titleView.text = value
        }

    init {
        // 境界線の追加
        val border = View(context).apply {
            setBackgroundResource(R.drawable.drill_day_rectangle_border_primary)
        }
        // The border is inset 8dp at the sides and 12dp at the top and bottom, so the title at the
        // very top overlaps its upper edge.
        this.addView(border, LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            val p = 8f.px
            val pv = 12f.px
            setMargins(p, pv, p, pv)
        })

        // The 24dp inset keeps the web content inside the border on every side.
        this.addView(webView,  LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
            val p = 24f.px
            setMargins(p, p, p, p)
        })

        titleView.textSize = 18f
        titleView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        titleView.setTextColor(getColorResource(R.color.appkit_primary))
        titleView.setTypeface(null, Typeface.BOLD_ITALIC)
        titleView.setBackgroundColor(Color.WHITE)
        // The title has a fixed width of 112dp, so long titles wrap or get cut off instead of
        // widening the label.
        this.addView(titleView, LayoutParams(
            112f.px,
            LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(ALIGN_PARENT_TOP)
            addRule(CENTER_HORIZONTAL)
        })
    }

    /**
     * ページをロードする
     * @param url String URL
     * @param onLoaded () -> Unit callback
     */
    fun loadPage(url: String, onLoaded: () -> Unit) {
        webView.loadPage(url, onLoaded)
    }


    /**
     * JavaScriptを呼び出す
     * @param function String 関数名
     * @param params Array<out String> パラメーター
     * @param callback () -> Unit callback
     */
    fun callJavascript(function: String, vararg params: String, callback: () -> Unit) {
        // Spreads the varargs into a new array for the web view's array parameter, and calls back
        // once the web view reports completion.
        webView.callJavascript(function, arrayOf(*params)) {
            callback()
        }
    }

    /**
     * ページが読み込まれているか
     * @return Boolean ページが読み込まれているか
     */
    fun isLoaded(): Boolean = webView.isLoaded()
}
