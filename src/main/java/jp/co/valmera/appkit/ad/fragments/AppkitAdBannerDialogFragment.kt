/*
 * Shows a non-cancelable dialog holding a banner ad and an optional caller-supplied view, then
 * zooms it in over a black background. createDialog inflates the layout, sizes it, starts the
 * banner load and keeps the root in frame. onStart runs after the dialog exists and reads frame
 * for the animation. adView must be assigned before the dialog is created, because it is attached
 * only there.
 */
package jp.co.valmera.appkit.ad.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import databinding.BannerDialogBinding
import jp.co.valmera.appkit.ad.services.AppkitAdAdService
import jp.co.valmera.appkit.fragments.BaseDialogFragment

open class AppkitAdBannerDialogFragment : BaseDialogFragment() {
    var adView: View? = null
    protected var frame: FrameLayout? = null

    override fun createDialog(activity: FragmentActivity): Dialog {
        val dialog = Dialog(activity)

        setupWindow(dialog)
        val inflater = activity.layoutInflater
        val binding = BannerDialogBinding.inflate(inflater)
        dialog.setContentView(binding.root)
        // The root gets layout params when setContentView attaches it, so its width can only be
        // set after that call.
        binding.root.layoutParams.width = getDialogWidth()
        frame = binding.root
        this.isCancelable = false // タッチによるキャンセル無効

        // バナーを読み込み開始直して表示
        val adRequest = AppkitAdAdService.buildAdRequest()
        binding.adBanner.loadAd(adRequest)
        val view = adView
        if (view != null) binding.container.addView(view)

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // ダイアログのカスタマイズ
        dialog?.window?.let {
            it.attributes = it.attributes.apply {
                dimAmount = 1.0f // 背景の黒さを設定
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            // ダイアログの背景色
            it.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        }

        // ズームアニメーション
        frame?.let {
            // Both axes scale from 10% to full size over 600 ms and play together, so the frame
            // grows evenly from its center.
            val animators: List<Animator> = listOf(
                ObjectAnimator.ofFloat(it, "scaleX", 0.1f, 1f).apply {
                    duration = 600
                },
                ObjectAnimator.ofFloat(it, "scaleY", 0.1f, 1f).apply {
                    duration = 600
                },
            )
            AnimatorSet().apply { playTogether(animators) }
                .start()
        }
    }
}
