/*
 * Builds a scrolling list of cards for curriculums or their levels and lets the user pick one by
 * sliding it. Subclasses implement initViews, which onCreateView calls once the binding is
 * inflated, and call createItemView to add each card to the scroll layout and the tracked list. A
 * tap slides the tapped card, returns any other slid card to rest, and once the slide's duration
 * has passed hands the card's curriculum or level to the activity-scoped DrillListViewModel.
 * refresh re-evaluates only each card's completion check.
 */
package jp.co.valmera.drill.fragments

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.activityViewModels
import app.ui.binding.FragmentCurriculumBinding
import app.drill.curriculum.Curriculum
import jp.co.valmera.drill.R
import jp.co.valmera.drill.activities.DrillListViewModel
import app.resources.px

abstract class DrillCurriculumIndexFragment : DrillBaseFragment() {
    /**
     * Assigned in onCreateView before initViews runs, so subclasses can use it inside initViews.
     */
    protected lateinit var binding: FragmentCurriculumBinding
    /**
     * Scoped to the host activity, so selections are made on the activity's instance of the view
     * model.
     */
    protected val viewModel: DrillListViewModel by activityViewModels()
    /**
     * Every card made through createItemView, in creation order; used to block taps during
     * animation and to refresh checks.
     */
    private val itemViews = mutableListOf<CurriculumItemView>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentCurriculumBinding.inflate(inflater, container, false)
        // Runs before the root is returned, so binding is ready here but the view is not yet
        // attached to the fragment.
        initViews()
        return binding.root
    }

    abstract fun initViews()

    override fun refresh() {
        // Titles, summaries and slide positions stay as built; only the check icon reflects new
        // completion state.
        itemViews.forEach { it.updateCheckVisibility() }
    }

    protected fun createItemView(): CurriculumItemView {
        val itemView = CurriculumItemView(requireContext())
        // The listener captures the card itself, so onItemClick knows which tracked card was
        // tapped.
        itemView.setOnClickListener { view ->
            onItemClick(itemView, view)
        }
        binding.scrollLinearLayout.addView(itemView)
        itemViews.add(itemView)
        return itemView
    }

    private fun onItemClick(
        itemView: CurriculumItemView,
        view: View,
    ) {
        // Ignores the tap while any card is still moving, so a new slide never overlaps a running
        // one.
        if (itemViews.any { it.isAnimating }) return // 実行中のアニメーションが 1 つもなければ

        // A card already at slideX is selected again with no wait; otherwise the slide takes 400
        // ms and selection waits the same 400 ms.
        val duration = if (itemView.isAtSlide()) 0L else 400L
        itemViews.forEach { sub ->
            if (sub == itemView) {
                // 押された要素なので選択状態としてスライド
                sub.animateToSlide(duration)
                // Posted on the main looper, so dispatch runs on the UI thread; with a 0 delay it
                // is still queued rather than run inline.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        run {
                            // スライド完了を待って選択を反映
                            dispatchSelection(sub, this)
                        }
                    },
                    duration,
                )
            } else {
                // 選択されなかったので元の位置
                sub.animateToRest(duration)
            }
        }
    }

    private fun dispatchSelection(
        itemView: CurriculumItemView,
        fragment: DrillCurriculumIndexFragment,
    ) {
        // Each model is checked on its own, so whichever of the two the card holds is passed to
        // the view model.
        itemView.curriculumModel?.let { fragment.viewModel.selectCurriculum(it) }
        itemView.levelModel?.let { fragment.viewModel.selectLesson(it) }
    }

    /**
     * A card showing a single curriculum or level that shifts horizontally between a resting and a
     * selected offset.
     */
    class CurriculumItemView(
        context: Context,
    ) : CardView(context, null) {
        /**
         * Filled by one of the set overloads; the icon, title, summary, challenge slide and
         * completion check are all read from these two fields.
         */
        var curriculumModel: Curriculum? = null
        var levelModel: Curriculum.Level? = null

        private val checkIcon = ImageView(context)
        /**
         * Set just before an animator starts and cleared by the shared listener when it ends;
         * onItemClick checks it on every card.
         */
        var isAnimating = false
            private set
        /**
         * Both offsets go through px; a card starts at restX and slides left to the smaller slideX
         * when selected.
         */
        private val restX: Float = 48f.px.toFloat()
        private val slideX: Float = 12f.px.toFloat()
        /**
         * One listener reused by every animator of this card; only the end callback acts, clearing
         * isAnimating.
         */
        private val animatorListener =
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    this@CurriculumItemView.isAnimating = false
                }

                override fun onAnimationCancel(animator: Animator) {}

                override fun onAnimationRepeat(animator: Animator) {}
            }

        init {
            // Full width with a fixed 120 height and a 12 bottom margin, as LinearLayout params
            // for the scroll layout the fragment adds cards to.
            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    120f.px,
                )
            params.setMargins(0, 0, 0, 12f.px)
            layoutParams = params
            // Cards begin shifted right by restX, so isAtSlide is false until a slide finishes.
            x = restX
            radius = 8f.px.toFloat()
            setCardBackgroundColor(Color.WHITE)
        }

        @SuppressLint("ResourceType")
        private fun buildLayout() {
            val padding = 10f.px
            val iconSize = 36f.px

            // Root RelativeLayout
            val root = RelativeLayout(context)
            val rootParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            rootParams.setMargins(padding, padding, 0, padding)
            addView(root, rootParams)

            // icon
            val icon = ImageView(context)
            // Ids 1 to 5 let the RelativeLayout rules below refer to the icon, title, check,
            // summary and challenge area.
            icon.id = 1
            icon.scaleType = ImageView.ScaleType.CENTER
            curriculumModel?.iconResId?.let { icon.setImageResource(it) }
            // If both models were set, the level's icon wins because it is applied second; titles
            // and summaries follow the same order.
            levelModel?.iconResId?.let { icon.setImageResource(it) }
            val iconParams = RelativeLayout.LayoutParams(iconSize, iconSize)
            root.addView(icon, iconParams)

            // title
            val title = TextView(context)
            title.id = 2
            title.textSize = 22f
            title.setTextColor(Color.BLACK)
            title.setTypeface(null, Typeface.BOLD)
            title.gravity = Gravity.CENTER_VERTICAL
            curriculumModel?.let { title.text = it.title }
            levelModel?.let { title.text = it.title }
            val titleParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconSize)
            titleParams.addRule(RelativeLayout.END_OF, 1)
            // The check icon with id 3 is added later, but the rule resolves by id, so the title
            // ends where the check begins.
            titleParams.addRule(RelativeLayout.START_OF, 3)
            root.addView(title, titleParams)

            // check
            checkIcon.id = 3
            checkIcon.setImageResource(R.drawable.icon_complete)
            val checkParams = RelativeLayout.LayoutParams(iconSize, iconSize)
            checkParams.marginEnd = padding
            // Keeps the check icon just before the challenge strip with id 5.
            checkParams.addRule(RelativeLayout.START_OF, 5)
            root.addView(checkIcon, checkParams)

            // summary
            val summary = TextView(context)
            summary.id = 4
            summary.textSize = 16f
            summary.setTextColor(Color.BLACK)
            summary.gravity = Gravity.CENTER_VERTICAL
            curriculumModel?.let { summary.text = it.summary }
            levelModel?.let { summary.text = it.summary }
            val summaryParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            summaryParams.addRule(RelativeLayout.BELOW, 1)
            summaryParams.addRule(RelativeLayout.START_OF, 5)
            root.addView(summary, summaryParams)

            // challenge area
            val challenge = RelativeLayout(context)
            challenge.id = 5
            challenge.setBackgroundResource(R.drawable.curriculum_background_challenge)
            // The strip's 48 width equals restX, the amount a resting card is shifted right.
            val challengeParams = RelativeLayout.LayoutParams(48f.px, LayoutParams.MATCH_PARENT)
            challengeParams.marginStart = 2f.px
            challengeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            root.addView(challenge, challengeParams)

            // challenge checkmark
            val challengeIcon = ImageView(context)
            challengeIcon.scaleType = ImageView.ScaleType.CENTER
            challengeIcon.setImageResource(R.drawable.ic_round_check_36)
            val challengeIconParams = RelativeLayout.LayoutParams(iconSize, iconSize)
            challengeIconParams.marginStart = 2f.px
            challengeIconParams.addRule(RelativeLayout.CENTER_VERTICAL)
            challenge.addView(challengeIcon, challengeIconParams)

            // スライド実行
            if (curriculumModel?.isChallenging == true || levelModel?.isChallenging == true) animateToSlide(0)

            // Runs last, after the model fields it reads are set.
            updateCheckVisibility()
        }

        fun animateToSlide(duration: Long) {
            // Does nothing when already at slideX, so isAnimating is only raised when an animator
            // will clear it.
            if (!isAtSlide()) {
                isAnimating = true
                val animator = ObjectAnimator.ofFloat(this, "translationX", slideX)
                // A 0 duration still runs through the animator, so the listener still resets
                // isAnimating.
                animator.setDuration(duration)
                animator.addListener(animatorListener)
                animator.start()
            }
        }

        fun animateToRest(duration: Long) {
            // A card partway through a move is at neither offset and is left untouched.
            if (isAtSlide()) {
                isAnimating = true
                val animator = ObjectAnimator.ofFloat(this, "translationX", restX)
                animator.setDuration(duration)
                animator.addListener(animatorListener)
                animator.start()
            }
        }

        fun updateCheckVisibility() {
            // A curriculum counts as done when all its levels are, a level when it is completed;
            // INVISIBLE keeps the icon's space so the title width stays the same.
            val isCompleted =
                curriculumModel?.isAllLevelsCompleted == true ||
                    levelModel?.isCompleted == true
            checkIcon.visibility = if (isCompleted) VISIBLE else INVISIBLE
        }

        /**
         * Exact float comparison, true only when x sits exactly on slideX.
         */
        fun isAtSlide(): Boolean = x == slideX

        /**
         * Stores the curriculum and builds the content; levelModel is left as it was.
         */
        fun set(model: Curriculum) {
            curriculumModel = model
            buildLayout()
        }

        fun set(model: Curriculum.Level) {
            levelModel = model
            buildLayout()
        }
    }
}
