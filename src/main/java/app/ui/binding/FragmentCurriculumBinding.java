/*
 * Wraps a fragment layout with a FrameLayout root, exposing a guide text view and a LinearLayout
 * used for scrolling content. Only the three-argument inflate exists, so callers always state the
 * parent and whether to attach. bind looks up the two children and throws, naming the first one
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;

public final class FragmentCurriculumBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final AppCompatTextView guideTextView;

    @NonNull
    public final LinearLayout scrollLinearLayout;

    private FragmentCurriculumBinding(
            @NonNull FrameLayout rootLayout,
            @NonNull AppCompatTextView guideTextView,
            @NonNull LinearLayout scrollLinearLayout) {
        this.rootLayout = rootLayout;
        this.guideTextView = guideTextView;
        this.scrollLinearLayout = scrollLinearLayout;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentCurriculumBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so the returned view is the layout root and not the parent passed
        // in.
        View root = inflater.inflate(R.layout.drill_fragment_curriculum, parent, false);
        if (attachToParent) {
            // Only valid when parent is non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCurriculumBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Each lookup that finds nothing breaks out to the throw after the block.
        missingId: {
            // The resource ids use underscores (guide_TextView, scroll_LinearLayout), while the
            // fields drop them. A renamed id in the layout must be changed here, not in the field
            // name.
            id = R.id.guide_TextView;
            AppCompatTextView guideTextView = ViewBindings.findChildViewById(rootView, id);
            if (guideTextView == null) {
                break missingId;
            }
            id = R.id.scroll_LinearLayout;
            LinearLayout scrollLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (scrollLinearLayout == null) {
                break missingId;
            }

            // The root must be a FrameLayout, or this cast throws even though both children were
            // found.
            return new FragmentCurriculumBinding((FrameLayout) rootView, guideTextView,
                    scrollLinearLayout);
        }
        // id holds the lookup that failed, so the message names that resource, not the field.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
