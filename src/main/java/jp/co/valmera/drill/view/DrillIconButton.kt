/*
 * Shows a button with an icon and a label inside a CardView with rounded corners. The button fills
 * the card except for a 2dp margin, so the card's background color shows around the white button
 * as a border. setColor applies one color to that border, the label text and the icon tint, so all
 * three always match. setIconAndText and setOnClickListener act on the inner button.
 */
package jp.co.valmera.drill.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import jp.co.valmera.appkit.view.AppkitButton
import jp.co.valmera.drill.R
import app.resources.px
import app.resources.getColorResource
import app.resources.toColorStateList

/**
 * アイコン付きのボタン
 * @param context Context
 * @param attributeSet AttributeSet
 */
@SuppressLint("UseCompatTextViewDrawableApis")
class DrillIconButton(context: Context, attributeSet: AttributeSet) : CardView(context, attributeSet) {
    /**
     * The padding in dp. It is converted to pixels in init and applied on all four sides of the
     * button.
     */
    companion object {
        /**
         * ボタンのパディング
         */
        const val DEFAULT_PADDING = 8f
    }

    // ------------------------------------------------------------------------
    //region ボタン
    /**
     * ボタン
     */
    private val button = AppkitButton(context)
    //endregion

    // ------------------------------------------------------------------------
    //region 初期化
    init {
        // ボタン
        radius = 10f.px.toFloat()

        // 8dp of inner space between the button's edge and its icon and label.
        val padding = DEFAULT_PADDING.px
        button.apply {
            this.textSize = 16f
            this.backgroundId = R.drawable.appkit_background_rectangle_8
            this.backgroundTint = Color.WHITE
            this.selectable = R.drawable.appkit_selectable_rectangle_black
            setPadding(padding, padding, padding, padding)
        }
        addView(button, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            // This 2dp inset is the strip of card background that shows as the colored border.
            val pMargin = 2f.px
            setMargins(pMargin, pMargin, pMargin, pMargin)
        })
    }
    //endregion

    // ------------------------------------------------------------------------
    //region パブリックメソッド
    /**
     * アイコン、タイトルを設定する
     *
     * @param drawableId Int アイコン
     * @param textResource Int タイトル
     */
    fun setIconAndText(@DrawableRes drawableId: Int, @StringRes textResource: Int) {
        button.textId = textResource
        // Puts the drawable in the first (left) position; 0 means no drawable in the other three
        // positions.
        button.setCompoundDrawablesWithIntrinsicBounds(
            drawableId, 0, 0, 0
        )
    }

    /**
     * 色の設定
     * @param id Int 色のID
     */
    fun setColor(@ColorRes id: Int) {
        val color = getColorResource(id)
        // The card background shows only in the 2dp margin, because the button covers the rest.
        setCardBackgroundColor(color)
        button.textTint = color
        // Tints the icon so it matches the border and label color.
        button.compoundDrawableTintList = color.toColorStateList()
    }

    /**
     * クリックイベントの設定
     * @param listener () -> Unit クリックイベント
     */
    fun setOnClickListener(listener: () -> Unit) {
        // Attaches the handler to the inner button, which covers nearly the whole card.
        this.button.setOnClickListener(listener)
    }
    //endregion
}
