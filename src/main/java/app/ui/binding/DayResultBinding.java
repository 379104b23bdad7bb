/*
 * Inflates the day result screen layout and resolves its toolbar, banner, result list and control
 * buttons by ID into public final fields around a ConstraintLayout root. Both inflate overloads
 * route through bind, which does the lookups in a fixed order. It either builds a complete
 * instance or throws, naming the first missing view. The button row layout must be present for
 * bind to succeed, but it is not kept.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillControlButton;

public final class DayResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DrillControlButton againButton;

  @NonNull
  public final FrameLayout bannerFrame;

  @NonNull
  public final DrillControlButton homeButton;

  @NonNull
  public final DrillControlButton nextButton;

  @NonNull
  public final RecyclerView resultList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * buttonsLayout and rootLayout are accepted but not stored. rootLayout is the same object as
   * rootView, because bind passes the root, cast, in both positions.
   */
  private DayResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull DrillControlButton againButton, @NonNull FrameLayout bannerFrame,
      @NonNull LinearLayout buttonsLayout, @NonNull DrillControlButton homeButton,
      @NonNull DrillControlButton nextButton, @NonNull RecyclerView resultList,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.againButton = againButton;
    this.bannerFrame = bannerFrame;
    this.homeButton = homeButton;
    this.nextButton = nextButton;
    this.resultList = resultList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DayResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DayResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below rather than passed to the inflater, so root is
    // always the layout root. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.drill_activity_day_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DayResultBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the error.
    int id;
    // Any null lookup breaks to the error code after this block, which skips construction.
    missingId: {
      id = R.id.againControlButton;
      DrillControlButton againButton = ViewBindings.findChildViewById(rootView, id);
      if (againButton == null) {
        break missingId;
      }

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

      id = R.id.homeControlButton;
      DrillControlButton homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.nextControlButton;
      DrillControlButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.result_RecyclerView;
      RecyclerView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // This is a second cast of the same root. Both this cast and the one in the next statement
      // throw ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new DayResultBinding((ConstraintLayout) rootView, againButton, bannerFrame,
          buttonsLayout, homeButton, nextButton, resultList, toolbar, rootLayout);
    }
    // Reached only through a break, with id naming the first missing view. If the list were the
    // only absent view, id would be R.id.result_RecyclerView, and the message would carry its full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
