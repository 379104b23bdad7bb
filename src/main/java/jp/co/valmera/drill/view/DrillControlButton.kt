/*
 * Shows a round tinted icon button with a small caption centered underneath it in a vertical
 * LinearLayout. The init block builds and styles both views. Callers then set the color, image,
 * caption and click handler through the setters.
 */
package jp.co.valmera.drill.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.valmera.appkit.view.AppkitImageButton
import jp.co.valmera.drill.R
import app.resources.px
import app.resources.getColorResource

/**
 * コントロールボタン
 * @param context Context
 * @param attributeSet AttributeSet
 */
class DrillControlButton(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    /**
     * ボタン
     */
    private val iconButton = AppkitImageButton(context)

    /**
     * タイトル
     */
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        // The icon is a 44dp square, with a 2dp gap below it before the caption.
        var size = 44f.px
        iconButton.apply {
            imageTint = Color.WHITE
            // The oval background has no tint until setColor is called.
            backgroundId = R.drawable.appkit_background_oval
            selectable = R.drawable.appkit_selectable_oval_white
        }
        addView(iconButton, LinearLayout.LayoutParams(size, size).apply {
            setMargins(0, 0, 0, 2f.px)
        })
        titleView.apply {
            this.textSize = 12f
        }
        addView(titleView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * 色の設定
     * @param id Int 色のID
     */
    fun setColor(id: Int) {
        // The same color is used for the icon's background tint and for the caption text.
        val color = getColorResource(id)
        iconButton.backgroundTint = color
        titleView.setTextColor(color)
    }

    /**
     * 画像の設定
     * @param id Int 画像のID
     */
    fun setImage(id: Int) {
        iconButton.imageId = id
    }

    /**
     * クリックイベントの設定
     * @param listener () -> Unit クリックイベント
     */
    fun setOnClickListener(listener: () -> Unit) {
        // The click handler goes on the icon button only, so tapping the caption does nothing.
        iconButton.setOnClickListener(listener)
    }

    /**
     * タイトルの設定
     * @param id Int タイトルのID
     */
    fun setTitle(id: Int) {
        // Takes a string resource ID, not text.
        titleView.setText(id)
    }
}
