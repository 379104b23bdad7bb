/*
 * Wraps the index screen layout, whose root is a CoordinatorLayout, exposing its banner container,
 * main container and toolbar as typed fields. inflate builds the layout from its resource,
 * optionally adds it to a parent, and calls bind. bind finds the three required views in order and
 * throws on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;

public final class ActivityIndexBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootLayout;

    @NonNull
    public final FrameLayout bannerLayout;

    @NonNull
    public final FrameLayout mainLayout;

    @NonNull
    public final Toolbar toolbar;

    private ActivityIndexBinding(
            @NonNull CoordinatorLayout rootLayout,
            @NonNull FrameLayout bannerLayout,
            @NonNull FrameLayout mainLayout,
            @NonNull Toolbar toolbar) {
        this.rootLayout = rootLayout;
        this.bannerLayout = bannerLayout;
        this.mainLayout = mainLayout;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is never attached here, so the returned view is the layout's own root and not
        // the parent; attaching, if wanted, happens on the next line.
        View root = inflater.inflate(R.layout.drill_activity_index, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityIndexBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // A missing view breaks out of this block to the throw, and the success path returns from
        // inside it.
        missingId: {
            id = R.id.bannerLayout;
            FrameLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
            if (bannerLayout == null) {
                break missingId;
            }
            id = R.id.mainLayout;
            FrameLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // rootView is cast to CoordinatorLayout; a root of another type throws
            // ClassCastException here, after all three lookups have passed.
            return new ActivityIndexBinding((CoordinatorLayout) rootView, bannerLayout,
                    mainLayout, toolbar);
        }
        // For example, if mainLayout is absent, bannerLayout was found first, so id is
        // R.id.mainLayout and the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
