/*
 * Inflates the curriculum package screen layout and resolves its child views by ID into public
 * final fields, with the CoordinatorLayout root held privately and returned by getRoot. Both
 * inflate overloads end in bind, which looks the views up one at a time in a fixed order. It
 * either returns a fully populated instance or throws on the first ID it cannot find. Construction
 * happens only after every lookup succeeds, so no field of a returned binding is null. The app bar
 * layout, the package linear layout and the scroll linear layout must exist for bind to succeed,
 * but none of them is kept as a field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillIconButton;

public final class CurriculumPackageBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout bannerFrame;

  @NonNull
  public final FrameLayout centerFrame;

  @NonNull
  public final LinearLayout centerLinear;

  @NonNull
  public final DrillIconButton courseButton;

  @NonNull
  public final FrameLayout effectFrame;

  @NonNull
  public final LinearLayout leftLinear;

  @NonNull
  public final View lockView;

  @NonNull
  public final AppCompatImageView navigationImage;

  @NonNull
  public final DrillIconButton phraseButton;

  @NonNull
  public final LinearLayout rightLinear;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * appBarLayout, packageLinear and scrollLinear are accepted here but not assigned, so no
   * reference to them is kept after construction.
   */
  private CurriculumPackageBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout bannerFrame,
      @NonNull FrameLayout centerFrame, @NonNull LinearLayout centerLinear,
      @NonNull DrillIconButton courseButton, @NonNull FrameLayout effectFrame,
      @NonNull LinearLayout leftLinear, @NonNull View lockView,
      @NonNull AppCompatImageView navigationImage, @NonNull LinearLayout packageLinear,
      @NonNull DrillIconButton phraseButton, @NonNull LinearLayout rightLinear,
      @NonNull LinearLayout scrollLinear, @NonNull ScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bannerFrame = bannerFrame;
    this.centerFrame = centerFrame;
    this.centerLinear = centerLinear;
    this.courseButton = courseButton;
    this.effectFrame = effectFrame;
    this.leftLinear = leftLinear;
    this.lockView = lockView;
    this.navigationImage = navigationImage;
    this.phraseButton = phraseButton;
    this.rightLinear = rightLinear;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CurriculumPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurriculumPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, and bind needs that root. Attaching is done by hand on the next lines, and
    // parent must then be non-null or addView fails with a NullPointerException.
    View root = inflater.inflate(R.layout.drill_activity_curriculum_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurriculumPackageBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so a missing view can be named in the error.
    int id;
    // The labeled block lets every failed lookup jump to the shared error path after it. Only a
    // pass in which all lookups succeed reaches the return inside.
    missingId: {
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

      id = R.id.center_FrameLayout;
      FrameLayout centerFrame = ViewBindings.findChildViewById(rootView, id);
      if (centerFrame == null) {
        break missingId;
      }

      id = R.id.center_LinearLayout;
      LinearLayout centerLinear = ViewBindings.findChildViewById(rootView, id);
      if (centerLinear == null) {
        break missingId;
      }

      id = R.id.courseButton;
      DrillIconButton courseButton = ViewBindings.findChildViewById(rootView, id);
      if (courseButton == null) {
        break missingId;
      }

      id = R.id.effect_FrameLayout;
      FrameLayout effectFrame = ViewBindings.findChildViewById(rootView, id);
      if (effectFrame == null) {
        break missingId;
      }

      id = R.id.left_LinearLayout;
      LinearLayout leftLinear = ViewBindings.findChildViewById(rootView, id);
      if (leftLinear == null) {
        break missingId;
      }

      id = R.id.lock_View;
      View lockView = ViewBindings.findChildViewById(rootView, id);
      if (lockView == null) {
        break missingId;
      }

      id = R.id.navigation_ImageView;
      AppCompatImageView navigationImage = ViewBindings.findChildViewById(rootView, id);
      if (navigationImage == null) {
        break missingId;
      }

      id = R.id.package_LinearLayout;
      LinearLayout packageLinear = ViewBindings.findChildViewById(rootView, id);
      if (packageLinear == null) {
        break missingId;
      }

      id = R.id.phraseButton;
      DrillIconButton phraseButton = ViewBindings.findChildViewById(rootView, id);
      if (phraseButton == null) {
        break missingId;
      }

      id = R.id.right_LinearLayout;
      LinearLayout rightLinear = ViewBindings.findChildViewById(rootView, id);
      if (rightLinear == null) {
        break missingId;
      }

      id = R.id.scroll_LinearLayout;
      LinearLayout scrollLinear = ViewBindings.findChildViewById(rootView, id);
      if (scrollLinear == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a CoordinatorLayout. Any other root type
      // throws ClassCastException here, even though every child was found.
      return new CurriculumPackageBinding((CoordinatorLayout) rootView, appBarLayout, bannerFrame,
          centerFrame, centerLinear, courseButton, effectFrame, leftLinear, lockView, navigationImage,
          packageLinear, phraseButton, rightLinear, scrollLinear, scrollView, toolbar);
    }
    // This code is reached only through a break, so id holds the first missing ID in lookup order.
    // For example, if the app bar is present but the banner frame is absent, id is
    // R.id.bannerFrameLayout, and its full resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
