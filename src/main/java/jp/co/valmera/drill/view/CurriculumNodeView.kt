/*
 * Builds one vertical curriculum node: a square icon button inside a frame, with a title below it.
 * bindModel stores a quiz and builds these views, colored by the quiz state. setState builds the
 * same icon without a model or any title text. refreshColors and setSelected recolor a node that
 * is already built, and both need a bound model for the icon name. A tap on the icon passes the
 * node itself to onAction, so a caller can select it and pass the earlier node as prev.
 */
package jp.co.valmera.drill.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import animation.ViewAnimator
import app.drill.curriculum.DrillPackage
import app.resources.px
import app.resources.getColorResource
import app.resources.getDrawableResource
import app.resources.loadAssetBitmap
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillStateType

class CurriculumNodeView : LinearLayout {
	var onAction: ((CurriculumNodeView) -> Unit)? = null
	var model: DrillPackage.Quiz? = null
	private val iconSize = 28f.px
	/**
	 * With iconSize at 84 px, the icon box is 252 px square, and createIcon scales bitmaps to 226
	 * px because 226.8 is truncated.
	 */
	private val iconBoxSize = iconSize * 3
	private val iconContainer = FrameLayout(context)
	private val iconButton = ImageButton(context)
	private val titleView = TextView(context)

	private fun createIcon(name: String, color: Int?): Bitmap {
		val size = (iconBoxSize * 0.9).toInt()
		// Loads data_images/<name>.png from assets and scales it to a square, which stretches any
		// source that is not square.
		var bitmap = "data_images/${name}.png".loadAssetBitmap().run { Bitmap.createScaledBitmap(this, size, size, true) }
		if (color != null) {
			// Tint the icon in place with the given color
			bitmap = bitmap.run {
				val paint = Paint()
				// SRC_IN keeps the icon's alpha shape but fills every visible pixel with the given
				// color.
				paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
				val canvas = Canvas(this)
				canvas.drawBitmap(this, 0f, 0f, paint)
				this
			}
		}
		return bitmap
	}
	fun refreshColors() {
		val model = this.model ?: return
		val color = getColorResource(R.color.appkit_primary_light)
		iconButton.setImageBitmap(createIcon(model.iconName, color))
		iconButton.setBackgroundResource(R.drawable.curriculum_background_oval_primary)
		titleView.setTextColor(color)
	}
	fun playEntranceAnimation(onAnimationEnd: () -> Unit) {
		ViewAnimator.instance.animate(iconContainer, onAnimationEnd)
	}
	fun setState(state: DrillStateType) {
		addView(iconContainer, LayoutParams(iconBoxSize, iconBoxSize))
		// Only the Lock state shows the lock icon; every other state shows the done icon,
		// untinted.
		iconButton.setImageBitmap(createIcon((if (state == DrillStateType.Lock) "goal_lock" else "goal_done"), null))
		iconButton.setBackgroundResource(state.backgroundResourceId)
		iconButton.foreground = getDrawableResource(R.drawable.appkit_selectable_oval_black)
		// The lambda passes this node view, not the button, to the listener.
		iconButton.setOnClickListener { onAction?.invoke(this) }
		iconContainer.addView(iconButton)
		addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, iconSize))
	}

	/**
	 * No child views are added here; bindModel or setState adds them.
	 */
	constructor(context: Context) : super(context, null) {
		orientation = VERTICAL
		gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
	}
	fun bindModel(model: DrillPackage.Quiz) {
		this.model = model
		val color = model.state.color
		addView(iconContainer, LayoutParams(iconBoxSize, iconBoxSize))
		iconButton.setImageBitmap(createIcon(model.iconName, color))
		iconButton.setBackgroundResource(model.state.backgroundResourceId)
		iconButton.foreground = getDrawableResource(R.drawable.appkit_selectable_oval_black)
		iconButton.setOnClickListener { onAction?.invoke(this) }
		iconContainer.addView(iconButton)
		titleView.text = model.title
		titleView.textSize = 12F
		titleView.setTypeface(null, Typeface.BOLD)
		titleView.gravity = Gravity.CENTER
		titleView.setTextColor(color)
		titleView.setShadowLayer(1f, 0f, 1f, getColorResource(R.color.appkit_black_transparent))
		addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, iconSize))
	}
	// Highlights this node and restores the colors of the previously selected one
	fun setSelected(prev: CurriculumNodeView? = null) {
		(this.model?.let {
			val color = getColorResource(R.color.appkit_accent_light)
			iconButton.setImageBitmap(createIcon(it.iconName, color))
			iconButton.setBackgroundResource(R.drawable.curriculum_background_oval_accent)
			titleView.setTextColor(color)
		})?:run {
			iconButton.setImageBitmap(createIcon("goal_done", null))
			iconButton.setBackgroundResource(R.drawable.curriculum_background_oval_primary)
		}
		// The previous node gets the primary colors back, not the color of its own state.
		prev?.refreshColors()
	}
}
