/*
 * Inflates the day challenge screen layout and resolves its eight named child views into public
 * final fields, with the ConstraintLayout root returned by getRoot. inflate hands the inflated
 * tree to bind, which checks each ID in a fixed order and throws on the first one that is absent.
 * A returned instance therefore has every field set. Every view that bind looks up is also stored.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillControlButton;
import jp.co.valmera.drill.view.DrillMemoView;

public final class DayChallengeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerFrame;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final DrillMemoView exampleMemo;

  @NonNull
  public final DrillControlButton listenButton;

  @NonNull
  public final DrillMemoView pointMemo;

  @NonNull
  public final DrillControlButton practiceButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final DrillControlButton trainingButton;

  /**
   * Private: bind is the only caller, and it passes only values it has already checked for null.
   */
  private DayChallengeBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout bannerFrame,
      @NonNull LinearLayout buttonsLayout, @NonNull DrillMemoView exampleMemo,
      @NonNull DrillControlButton listenButton, @NonNull DrillMemoView pointMemo,
      @NonNull DrillControlButton practiceButton, @NonNull Toolbar toolbar,
      @NonNull DrillControlButton trainingButton) {
    this.rootView = rootView;
    this.bannerFrame = bannerFrame;
    this.buttonsLayout = buttonsLayout;
    this.exampleMemo = exampleMemo;
    this.listenButton = listenButton;
    this.pointMemo = pointMemo;
    this.practiceButton = practiceButton;
    this.toolbar = toolbar;
    this.trainingButton = trainingButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DayChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attach; the caller places getRoot() in a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DayChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attach set it would return the parent
    // instead of the layout root that bind needs. When attachToParent is true, the root is added
    // here, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.drill_activity_day_challenge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayChallengeBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the error.
    int id;
    // Each failed lookup breaks out of this block to the error path. Falling through to the return
    // means all eight views were found.
    missingId: {
      id = R.id.bannerFrameLayout;
      FrameLayout bannerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bannerFrame == null) {
        break missingId;
      }

      id = R.id.buttonsLinearLayout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.exampleMemoView;
      DrillMemoView exampleMemo = ViewBindings.findChildViewById(rootView, id);
      if (exampleMemo == null) {
        break missingId;
      }

      id = R.id.listenControlButton;
      DrillControlButton listenButton = ViewBindings.findChildViewById(rootView, id);
      if (listenButton == null) {
        break missingId;
      }

      id = R.id.pointMemoView;
      DrillMemoView pointMemo = ViewBindings.findChildViewById(rootView, id);
      if (pointMemo == null) {
        break missingId;
      }

      id = R.id.practiceControlButton;
      DrillControlButton practiceButton = ViewBindings.findChildViewById(rootView, id);
      if (practiceButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.trainingControlButton;
      DrillControlButton trainingButton = ViewBindings.findChildViewById(rootView, id);
      if (trainingButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new DayChallengeBinding((ConstraintLayout) rootView, bannerFrame, buttonsLayout,
          exampleMemo, listenButton, pointMemo, practiceButton, toolbar, trainingButton);
    }
    // id still holds the ID whose lookup failed. For example, it is R.id.pointMemoView if the four
    // earlier views were found and that one was not. getResourceName turns it into the full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
