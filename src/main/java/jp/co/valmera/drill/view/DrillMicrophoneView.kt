/*
 * Shows the microphone state as a mic icon in a circle with a label underneath, stacked in a
 * vertical LinearLayout. The icon sits in a 44dp container over a larger pulse circle. The pulse
 * is hidden until showListening makes it visible and scales it. showMicOff turns everything gray,
 * hides the pulse and stops its animation. Callers switch between the two states by calling these
 * methods.
 */
package jp.co.valmera.drill.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import jp.co.valmera.drill.R
import app.resources.px
import app.resources.getColorResource
import app.resources.getColorStateListResource

/**
 *  マイクの状態を表す（外側の拡大/縮小アニメーションはここで管理）
 */
class DrillMicrophoneView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {
    /** 外側の円 */
    private val pulse = AppCompatImageView(context)

    /** マイクの円 */
    private val micCircle = AppCompatImageView(context)

    /** 状態を表示するラベル */
    private val label = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val size = 44f.px

        // 全体のViewのサイズを変えないで外側の円を広げたり狭めたりするためのコンテナ
        val container = RelativeLayout(context)
        // The container has a fixed size, so the scaled pulse stays inside it. At 1.1× the 38dp
        // pulse reaches 41.8dp, which is still under 44dp, so the overall layout never resizes.
        this.addView(
            container,
            LayoutParams(size, size)
        )

        // 円を重ねて背景が外側に広がるアニメーションをするための内部Viewの設定
        // 外側の円
        val pulseSize = 38f.px
        pulse.apply {
            this.visibility = View.INVISIBLE
            this.setBackgroundResource(R.drawable.appkit_background_oval)
            // The pulse uses the same light accent color as the listening state.
            this.backgroundTintList = getColorStateListResource(R.color.appkit_accent_light)
        }
        container.addView(
            pulse,
            RelativeLayout.LayoutParams(pulseSize, pulseSize).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        )
        val micSize = 34f.px
        micCircle.setBackgroundResource(R.drawable.appkit_background_oval)
        // Added after the pulse, so the mic circle draws on top and covers the pulse's center.
        // Only a 2dp ring shows at rest, growing to about 3.9dp at full scale.
        container.addView(
            micCircle,
            RelativeLayout.LayoutParams(micSize, micSize).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        )

        // ラベルを追加する
        label.textSize = 12f
        this.addView(
            label,
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        )
    }

    /**
     * マイクのOFFの説明を表示
     *
     * @param text String 説明テキスト
     */
    fun showMicOff(text: String) {
        val color = getColorResource(R.color.appkit_gray)
        // The tint applies to the icon image, not to the oval background.
        micCircle.imageTintList = ColorStateList.valueOf(color)
        micCircle.setImageResource(R.drawable.ic_round_mic_off_24)
        label.text = text
        label.setTextColor(color)
        pulse.visibility = View.INVISIBLE
        // Hiding the pulse does not stop its animation, so clearAnimation is called as well.
        pulse.clearAnimation()
    }

    /**
     * マイクをオンにし、外側の円をアニメーションさせる
     */
    fun showListening() {
        val color = getColorResource(R.color.appkit_accent_light)
        micCircle.imageTintList = ColorStateList.valueOf(color)
        micCircle.setImageResource(R.drawable.ic_round_mic_24)
        label.setText(R.string.appkit_please_speak)
        label.setTextColor(color)

        // Scales from 1× to 1.1× on both axes, with the pivot at 0.5 of the pulse's own size so it
        // grows outward from its center.
        val scale = ScaleAnimation(
            1f,
            1.1f,
            1f,
            1.1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
        ).apply {
            // With REVERSE repeats, each cycle grows for 1000 ms and shrinks for 1000 ms, without
            // end.
            duration = 1000
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        }
        pulse.visibility = View.VISIBLE
        // Each call starts a new animation object, which takes the place of any animation already
        // running on the pulse.
        pulse.startAnimation(scale)
    }
}
