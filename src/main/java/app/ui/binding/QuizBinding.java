/*
 * Inflates the curriculum quiz screen layout and resolves its child views by ID into public final
 * fields, with the CoordinatorLayout root available from getRoot. inflate hands the tree to bind,
 * which walks sixteen IDs in a fixed order. The first null lookup stops it with a
 * NullPointerException naming that ID, so a returned instance never has a null field. The app bar
 * layout, the center guideline and the quiz linear layout must exist for bind to succeed, but the
 * constructor does not keep them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillIconButton;
import jp.co.valmera.drill.view.DrillMicrophoneView;

public final class QuizBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final DrillIconButton againButton;

  @NonNull
  public final AppCompatImageView answerImage;

  @NonNull
  public final FrameLayout bannerFrame;

  @NonNull
  public final DrillMicrophoneView microphoneView;

  @NonNull
  public final AppCompatImageView navigatorImage;

  @NonNull
  public final DrillIconButton nextButton;

  @NonNull
  public final ConstraintLayout operationLayout;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final TextView questionText;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final FrameLayout speakFrame;

  @NonNull
  public final TextView speakText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so the only instances are those bind builds after its checks. appBarLayout,
   * centerGuideline and quizLinear are accepted but left unassigned.
   */
  private QuizBinding(@NonNull CoordinatorLayout rootView, @NonNull DrillIconButton againButton,
      @NonNull AppCompatImageView answerImage, @NonNull AppBarLayout appBarLayout,
      @NonNull FrameLayout bannerFrame, @NonNull Guideline centerGuideline,
      @NonNull DrillMicrophoneView microphoneView, @NonNull AppCompatImageView navigatorImage,
      @NonNull DrillIconButton nextButton, @NonNull ConstraintLayout operationLayout,
      @NonNull LinearLayout progressLayout, @NonNull TextView questionText,
      @NonNull LinearLayout quizLinear, @NonNull RelativeLayout relativeLayout,
      @NonNull FrameLayout speakFrame, @NonNull TextView speakText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.againButton = againButton;
    this.answerImage = answerImage;
    this.bannerFrame = bannerFrame;
    this.microphoneView = microphoneView;
    this.navigatorImage = navigatorImage;
    this.nextButton = nextButton;
    this.operationLayout = operationLayout;
    this.progressLayout = progressLayout;
    this.questionText = questionText;
    this.relativeLayout = relativeLayout;
    this.speakFrame = speakFrame;
    this.speakText = speakText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuizBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params, so the caller must add getRoot()
    // to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuizBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches, so bind always receives the layout root rather than the parent.
    // When attachToParent is true, the root is added to parent below, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.drill_activity_curriculum_quiz, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuizBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the error.
    int id;
    // The labeled block gives all sixteen lookups one shared failure exit. A break skips the
    // return and lands on the error code after the block.
    missingId: {
      id = R.id.againButton;
      DrillIconButton againButton = ViewBindings.findChildViewById(rootView, id);
      if (againButton == null) {
        break missingId;
      }

      id = R.id.answer_ImageView;
      AppCompatImageView answerImage = ViewBindings.findChildViewById(rootView, id);
      if (answerImage == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bannerFrameLayout;
      FrameLayout bannerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bannerFrame == null) {
        break missingId;
      }

      // The guideline is looked up like any other view, so a layout without it fails binding even
      // though no field holds it.
      id = R.id.centerGuideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.microphoneView;
      DrillMicrophoneView microphoneView = ViewBindings.findChildViewById(rootView, id);
      if (microphoneView == null) {
        break missingId;
      }

      id = R.id.navigator_ImageView;
      AppCompatImageView navigatorImage = ViewBindings.findChildViewById(rootView, id);
      if (navigatorImage == null) {
        break missingId;
      }

      id = R.id.nextButton;
      DrillIconButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.operationConstraintLayout;
      ConstraintLayout operationLayout = ViewBindings.findChildViewById(rootView, id);
      if (operationLayout == null) {
        break missingId;
      }

      id = R.id.progress_LinearLayout;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.question_TextView;
      TextView questionText = ViewBindings.findChildViewById(rootView, id);
      if (questionText == null) {
        break missingId;
      }

      id = R.id.quiz_LinearLayout;
      LinearLayout quizLinear = ViewBindings.findChildViewById(rootView, id);
      if (quizLinear == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.speak_FrameLayout;
      FrameLayout speakFrame = ViewBindings.findChildViewById(rootView, id);
      if (speakFrame == null) {
        break missingId;
      }

      id = R.id.speak_TextView;
      TextView speakText = ViewBindings.findChildViewById(rootView, id);
      if (speakText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout. Otherwise this throws
      // ClassCastException after every child lookup has passed.
      return new QuizBinding((CoordinatorLayout) rootView, againButton, answerImage, appBarLayout,
          bannerFrame, centerGuideline, microphoneView, navigatorImage, nextButton, operationLayout,
          progressLayout, questionText, quizLinear, relativeLayout, speakFrame, speakText, toolbar);
    }
    // id keeps the last value assigned before the break, so the message names the first missing
    // view in lookup order. For example, with only the speak text absent, it names
    // R.id.speak_TextView and no later ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
