/*
 * Shows the selected drill package as a zigzag board of quiz nodes under a goal node, with a
 * marker image placed on the current node, and animates unlocking as quizzes are finished. On the
 * first draw it either unlocks the first quiz or scrolls to the open one, and each animation chain
 * hides input behind the lock overlay until it ends. Quizzes start through a result launcher. When
 * a result comes back, the done and unlock ids held in the companion object pick which nodes the
 * marker travels between, and the ids are then cleared. The layout code places nodes in rows three
 * cells tall, and the marker math depends on that spacing.
 */
package jp.co.valmera.drill.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import app.ui.binding.CurriculumPackageBinding
import effect.FrameEffect
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.ad.activities.AppkitAdBannerActivity
import jp.co.valmera.appkit.fragments.AppkitMenuDialogFragment
import jp.co.valmera.appkit.fragments.BaseDialogFragment
import jp.co.valmera.drill.DrillApplication
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillStateType
import jp.co.valmera.drill.fragments.dialog.MessageDialog
import jp.co.valmera.drill.view.CurriculumNodeView
import app.drill.curriculum.DrillPackage
import app.resources.px

class DrillCurriculumPackageActivity: AppkitAdBannerActivity() {

  companion object {
    /**
     * Selects the package in the session manager before starting the activity, because the new
     * instance reads challengePackage from the session manager while it is being constructed.
     */
    fun launch(activity: Activity, id: String, launcher: ActivityResultLauncher<Intent>) {
      val app = AppkitApplication.instance as DrillApplication
      app.sessionManager.selectPackage(id)
      launcher.launch(Intent(activity, DrillCurriculumPackageActivity::class.java))
    }

    /**
     * Kept in the companion, so these ids outlive any single instance; a blank value means nothing
     * is pending, and onUnlockResult resets both after each result.
     */
    private var unlockId = ""
    private var doneId = ""

    fun setUnlockId(id: String) {
      unlockId = id
    }

    fun setDoneId(id: String) {
      doneId = id
    }
  }

  private lateinit var binding: CurriculumPackageBinding
  private val app = AppkitApplication.instance as DrillApplication
  /**
   * This is read at construction and throws if no curriculum is challenging yet.
   */
  private val challengeCurriculum = app.sessionManager.getActiveCurriculum()!!
  private val challengePackage = app.sessionManager.challengePackage
  /**
   * Never added to quizViews, so indexOf returns -1 for it, which computeViewPosition and
   * animateMoveTo treat as the goal position.
   */
  private val goalView by lazy { CurriculumNodeView(this) }
  /**
   * Filled in build order, which is the package's quizzes reversed, so index 0 is the last quiz,
   * drawn at the top just under the goal.
   */
  private val quizViews = mutableListOf<CurriculumNodeView>()
  private val cellSize = 28f.px
  /**
   * Registered as a field initializer so registration happens before the activity is started, as
   * the Activity Result API requires.
   */
  private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onUnlockResult(it) }

  @SuppressLint("ClickableViewAccessibility")
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = CurriculumPackageBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setupSettingsToolbar(binding.toolbar)
    title = challengePackage.title
    setupButtons()
    buildCurriculum()
    addBannerAd(binding.bannerFrame)
    // Waits for the first draw so scrollView.height is measured before scrollToView uses it; the
    // listener removes itself so the unlock runs only once, and returning true lets the frame
    // draw.
    binding.scrollView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
      override fun onPreDraw(): Boolean {
        binding.scrollView.viewTreeObserver.removeOnPreDrawListener(this)
        if (isAllLocked()) {
          initUnlock()
        } else {
          unlockFromIndex()
        }
        return true
      }
    })
  }

  override fun onSettingsClicked() {
    super.onSettingsClicked()
    // The lock overlay being visible means an animation is running, so the menu is not opened.
    if (binding.lockView.isVisible) return
    val dialog = AppkitMenuDialogFragment()
    dialog.items.add(BaseDialogFragment.Item(R.string.appkit_course_select) { showCourseDialog() })
    dialog.items.add(dialog.soundItem())
    dialog.items.add(dialog.rateItem(this))
    dialog.items.add(dialog.shareItem())
    dialog.items.add(dialog.contactItem())
    dialog.items.add(dialog.privacyItem())
    dialog.items.add(dialog.otherAppsItem())
    dialog.showIn(supportFragmentManager)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_list, menu)
    menu.findItem(R.id.list_Item).setOnMenuItemClickListener {
      openPhraseList()
      true
    }
    return true
  }

  /**
   * Back is routed to the course dialog, which asks for confirmation unless every quiz is done.
   */
  override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
    return if (keyCode == KeyEvent.KEYCODE_BACK) {
      showCourseDialog()
      true
    } else {
      super.onKeyUp(keyCode, event)
    }
  }

  private fun buildCurriculum() {
    // The goal is added first so it sits at the top of every column.
    addGoalView(if (isAllDone()) DrillStateType.Done else DrillStateType.Lock)
    // Even indexes in the reversed list go in the left column and odd ones in the right, so rows
    // zigzag upward; isFirst marks the package's first quiz, which ends up as the bottom row.
    challengePackage.quizzes.reversed().forEachIndexed { index, quiz ->
      val isFirst = quiz == challengePackage.quizzes.first()
      if (index % 2 == 0) {
        addLeftQuizRow(quiz, isFirst)
      } else {
        addRightQuizRow(quiz, isFirst)
      }
    }
    // Because the list is reversed, findLast returns the earliest Yet quiz in package order; with
    // none, the marker rests on the goal.
    val current = quizViews.findLast { it.model?.state == DrillStateType.Yet } ?: goalView
    moveMarkerTo(current)
  }

  private fun initUnlock() {
    setOverlayVisible(true)
    // Changes the model itself, so the Yet search below finds this first quiz's node.
    challengePackage.quizzes.first().state = DrillStateType.Yet
    goalView.playEntranceAnimation {
      val current = quizViews.findLast { it.model?.state == DrillStateType.Yet }
      if (current != null) {
        scrollToView(current) {
          current.setSelected()
          app.audioService.playSe(R.raw.drill_unlock)
          moveMarkerTo(current)
          current.playEntranceAnimation {
            current.model?.let { quiz -> showQuizDialog(quiz) }
            setOverlayVisible(false)
          }
        }
      }
    }
  }

  private fun unlockFromIndex() {
    setOverlayVisible(true)
    val current = quizViews.findLast { it.model?.state == DrillStateType.Yet }
    // With no Yet node, no animation runs and only the course button is recolored.
    if (current == null) {
      binding.courseButton.setColor(R.color.appkit_accent_light)
      setOverlayVisible(false)
    } else {
      scrollToView(current) {
        app.audioService.playSe(R.raw.drill_unlock)
        current.playEntranceAnimation {
          current.model?.let { quiz -> showQuizDialog(quiz) }
          setOverlayVisible(false)
        }
      }
    }
  }

  /**
   * Only the companion ids are used, not the result. When all quizzes are done, the marker moves
   * from the done node to the goal. Otherwise both ids must name existing nodes. Clearing the ids
   * afterwards keeps a later result from replaying this move.
   */
  private fun onUnlockResult(result: ActivityResult) {
    if (isAllDone()) {
      quizViews.find { it.model?.id == doneId }?.let { doneView ->
        animateUnlock(doneView, goalView)
      }
    } else if (hasPendingIds()) {
      val doneView = quizViews.find { it.model?.id == doneId }
      val unlockView = quizViews.find { it.model?.id == unlockId }
      if (doneView != null && unlockView != null) {
        animateUnlock(doneView, unlockView)
      }
    }
    doneId = ""
    unlockId = ""
  }

  /**
   * Steps run in sequence: scroll to the finished node, move the marker to the target, select it,
   * play the sound, play the entrance animation, then show the goal effect or the next quiz's
   * dialog before releasing the overlay.
   */
  private fun animateUnlock(doneView: CurriculumNodeView, unlockView: CurriculumNodeView) {
    setOverlayVisible(true)
    scrollToView(doneView) {
      animateMoveTo(unlockView) {
        unlockView.setSelected(doneView)
        app.audioService.playSe(R.raw.drill_unlock)
        unlockView.playEntranceAnimation {
          if (unlockView == goalView) {
            showAllDoneEffect()
            binding.courseButton.setColor(R.color.appkit_accent_light)
          } else {
            unlockView.model?.let { quiz -> showQuizDialog(quiz) }
          }
          setOverlayVisible(false)
        }
      }
    }
  }

  /**
   * The goal row takes a three-cell spacer on the left and a one-cell spacer plus two path dots at
   * offsets 3 and 2 in the center, and the goal node goes in the right column.
   */
  private fun addGoalView(state: DrillStateType) {
    addSpacer(binding.leftLinear, cellSize * 3)
    addSpacer(binding.centerLinear, cellSize)
    addPoint(3)
    addPoint(2)
    goalView.setState(state)
    goalView.onAction = {
      if (isAllDone()) {
        showAllDoneEffect()
      } else {
        val dialog = MessageDialog()
        // Counts every quiz not yet Done. With 5 quizzes and 2 done, the title says 3.
        val remains = challengePackage.quizzes.filter { it.state != DrillStateType.Done }.size
        dialog.title = "あと${remains}マス進めばゴールだよ！"
        dialog.secondButton = BaseDialogFragment.Item(R.string.appkit_close) { }
        dialog.showIn(supportFragmentManager)
      }
    }
    binding.rightLinear.addView(goalView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
  }

  /**
   * Each row is three cells tall in every column. Left gets the node and center gets dots at
   * offsets 1, 0, 1. The bottom row swaps its third dot for a two-cell spacer under the node, so
   * the path ends there.
   */
  private fun addLeftQuizRow(quiz: DrillPackage.Quiz, isFirst: Boolean) {
    addQuizView(binding.leftLinear, quiz)
    if (isFirst) {
      addSpacer(binding.leftLinear, cellSize * 2)
    }
    addPoint(1)
    addPoint(0)
    if (!isFirst) {
      addPoint(1)
    }
    addSpacer(binding.rightLinear, cellSize * 2)
  }

  /**
   * Mirror of the left row: the center dots run at offsets 2, 3, 2, and the node goes in the right
   * column.
   */
  private fun addRightQuizRow(quiz: DrillPackage.Quiz, isFirst: Boolean) {
    addSpacer(binding.leftLinear, cellSize * 2)
    addPoint(2)
    addPoint(3)
    if (!isFirst) {
      addPoint(2)
    }
    addQuizView(binding.rightLinear, quiz)
    if (isFirst) {
      addSpacer(binding.rightLinear, cellSize * 2)
    }
  }

  private fun addSpacer(layout: LinearLayout, height: Int) {
    layout.addView(View(this@DrillCurriculumPackageActivity), LinearLayout.LayoutParams(MATCH_PARENT, height))
  }

  private fun addQuizView(layout: LinearLayout, quiz: DrillPackage.Quiz) {
    val view = CurriculumNodeView(this@DrillCurriculumPackageActivity)
    view.bindModel(quiz)
    view.onAction = {
      val state = it.model?.state
      if (state == DrillStateType.Lock) {
        val dialog = MessageDialog()
        dialog.title = "まえのマスをクリアしよう！"
        dialog.secondButton = BaseDialogFragment.Item(R.string.appkit_close) { }
        dialog.showIn(supportFragmentManager)
      } else {
        showQuizDialog(quiz)
      }
    }
    quizViews.add(view)
    layout.addView(view, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
  }

  /**
   * position is a left margin counted in cells. Each dot is a cell-sized square with a 12-unit
   * image centered in it, so position 3 puts it three cells in.
   */
  private fun addPoint(position: Int) {
    val container = RelativeLayout(this)
    val view = ImageView(this)
    view.setBackgroundResource(R.drawable.curriculum_background_point_passive)
    val size = 12f.px
    val params = RelativeLayout.LayoutParams(size, size)
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    container.addView(view, params)
    val layoutParams = LinearLayout.LayoutParams(cellSize, cellSize)
    layoutParams.setMargins(cellSize * position, 0, 0, 0)
    binding.centerLinear.addView(container, layoutParams)
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupButtons() {
    // Consumes every touch, so while it is visible it blocks input to the board under it.
    binding.lockView.setOnTouchListener { _, _ -> true }
    binding.scrollView.setBackgroundResource(challengeCurriculum.backgroundResId)
    binding.courseButton.setIconAndText(R.drawable.ic_round_undo_24, R.string.appkit_course_select)
    binding.courseButton.setColor(R.color.appkit_primary_light)
    binding.courseButton.setOnClickListener { showCourseDialog() }
    binding.phraseButton.setIconAndText(R.drawable.ic_round_format_list_bulleted_24, R.string.appkit_phrase_list)
    binding.phraseButton.setColor(R.color.appkit_primary_light)
    binding.phraseButton.setOnClickListener { openPhraseList() }
  }

  private fun showCourseDialog() {
    if (binding.lockView.isVisible) return
    // Once every quiz is done, leaving needs no confirmation.
    if (isAllDone()) {
      onBackPressed()
    } else {
      val dialog = MessageDialog()
      dialog.title = "コースを変更しますか？"
      dialog.firstButton = BaseDialogFragment.Item(R.string.appkit_no) { }
      dialog.secondButton = BaseDialogFragment.Item(R.string.appkit_yes) { onBackPressed() }
      dialog.showIn(supportFragmentManager)
    }
  }

  private fun openPhraseList() {
    if (binding.lockView.isVisible) return
    startActivity(Intent(this@DrillCurriculumPackageActivity, DrillCurriculumPhraseListActivity::class.java))
  }

  private fun showQuizDialog(quiz: DrillPackage.Quiz) {
    val dialog = MessageDialog()
    dialog.setTitleId(R.string.appkit_learn_phrase)
    dialog.messages = quiz.questions.map { it.question }
    dialog.firstButton = BaseDialogFragment.Item(R.string.appkit_cancel) { }
    dialog.secondButton = BaseDialogFragment.Item(R.string.appkit_start) { startQuiz(quiz) }
    dialog.showIn(supportFragmentManager)
  }

  private fun startQuiz(quiz: DrillPackage.Quiz) {
    // The quiz to play is handed over through the package's currentQuiz before the quiz activity
    // starts.
    challengePackage.currentQuiz = quiz
    DrillCurriculumQuizActivity.start(this, resultLauncher)
  }

  private fun moveMarkerTo(view: CurriculumNodeView) {
    val position = computeViewPosition(view)
    binding.navigationImage.apply {
      translationX = position.x
      translationY = position.y
    }
  }

  private fun scrollToView(view: CurriculumNodeView, onFinished: () -> Unit) {
    // The target scroll is 224 plus 84 per index, minus the view height less 140, all passed
    // through px. With index 2, the offset is 224.px plus 168.px. The duration is 600 ms plus a
    // tenth of the target, so a target of 1000 takes 700 ms. The goal's index of -1 gives an
    // offset of 140.px.
    val index = quizViews.indexOf(view)
    val offset = 224f.px + (index * 84f).px
    val scrollTo = offset - (binding.scrollView.height - 140f.px)
    val accelMs = 600L
    val animator = ObjectAnimator.ofInt(binding.scrollView, "scrollY", scrollTo)
    animator.duration = accelMs + scrollTo / 10
    animator.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {}
      override fun onAnimationEnd(animation: Animator) {
        onFinished()
      }
      override fun onAnimationCancel(animation: Animator) {}
      override fun onAnimationRepeat(animation: Animator) {}
    })
    animator.start()
  }

  /**
   * Moves the marker for 1600 ms with a ±30 degree wobble. Left-column nodes (even index) start
   * swinging positive, while right-column nodes and the goal start negative. onFinished hangs on
   * the X move, which runs together with the others and has the same length.
   */
  private fun animateMoveTo(quizView: CurriculumNodeView, onFinished: () -> Unit) {
    val index = quizViews.indexOf(quizView)
    val pos = computeViewPosition(quizView)

    val animator = AnimatorSet()
    val animeList = mutableListOf<Animator>()
    val duration = 1600L

    val moveX = ObjectAnimator.ofFloat(binding.navigationImage, "translationX", pos.x)
    moveX.duration = duration
    moveX.addListener(object : Animator.AnimatorListener {
      override fun onAnimationStart(animation: Animator) {}
      override fun onAnimationEnd(animation: Animator) {
        onFinished()
      }
      override fun onAnimationCancel(animation: Animator) {}
      override fun onAnimationRepeat(animation: Animator) {}
    })
    animeList.add(moveX)

    val moveY = ObjectAnimator.ofFloat(binding.navigationImage, "translationY", pos.y)
    moveY.duration = duration
    animeList.add(moveY)

    val values: FloatArray = when {
      index < 0 -> floatArrayOf(0f, -30f, 0f, 30f, 0f, -30f, 0f, 30f, 0f)
      index % 2 == 0 -> floatArrayOf(0f, 30f, 0f, -30f, 0f, 30f, 0f, -30f, 0f)
      else -> floatArrayOf(0f, -30f, 0f, 30f, 0f, -30f, 0f, 30f, 0f)
    }
    val rotate = ObjectAnimator.ofFloat(binding.navigationImage, "rotation", *values)
    rotate.duration = duration
    animeList.add(rotate)

    animator.playTogether(animeList)
    animator.start()
  }

  /**
   * The goal sits three cells across and one cell down. For quizzes, an even index gives x 0, an
   * odd index gives x three cells, and y is four cells plus three per index, so index 2 lands ten
   * cells down.
   */
  private fun computeViewPosition(quizView: CurriculumNodeView): PointF {
    val index = quizViews.indexOf(quizView)
    return PointF().apply {
      if (index < 0) {
        x = cellSize * 3f
        y = cellSize.toFloat()
      } else {
        x = if (index % 2 == 0) 0f else cellSize * 3f
        y = cellSize * 4f + cellSize * 3 * index
      }
    }
  }

  /**
   * Compares counts against the full list, so an empty package counts as both all-locked and
   * all-done.
   */
  private fun isAllLocked(): Boolean {
    return challengePackage.quizzes.filter { it.state == DrillStateType.Lock }.size == challengePackage.quizzes.size
  }

  private fun isAllDone(): Boolean {
    return challengePackage.quizzes.filter { it.state == DrillStateType.Done }.size == challengePackage.quizzes.size
  }

  private fun showAllDoneEffect() {
    app.audioService.playSe(R.raw.drill_all_done)
    FrameEffect.play(binding.effectFrame)
  }

  /**
   * Both ids must be non-blank for a move between two quiz nodes.
   */
  private fun hasPendingIds(): Boolean {
    return unlockId.isNotBlank() && doneId.isNotBlank()
  }

  /**
   * Visibility doubles as the busy flag that the settings menu, the course dialog and the phrase
   * list all check.
   */
  private fun setOverlayVisible(value: Boolean) {
    binding.lockView.isVisible = value
  }

}
