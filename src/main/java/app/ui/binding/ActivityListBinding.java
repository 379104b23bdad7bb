/*
 * Wraps a list screen layout with a RelativeLayout root, giving typed access to its banner
 * container, ListView and toolbar. inflate builds the layout, optionally adds it to a parent, and
 * passes the root to bind. bind checks the three ids in order and either returns the complete
 * binding or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;

public final class ActivityListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final FrameLayout bannerFrameLayout;

    @NonNull
    public final ListView listView;

    @NonNull
    public final Toolbar toolbar;

    private ActivityListBinding(
            @NonNull RelativeLayout rootLayout,
            @NonNull FrameLayout bannerFrameLayout,
            @NonNull ListView listView,
            @NonNull Toolbar toolbar) {
        this.rootLayout = rootLayout;
        this.bannerFrameLayout = bannerFrameLayout;
        this.listView = listView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ActivityListBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, which leaves the root without layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the call returns the layout root that bind expects;
        // with true it would return the parent instead.
        View root = inflater.inflate(R.layout.drill_activity_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityListBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Any failed lookup leaves this block and reaches the throw; a complete set of lookups
        // returns from within it.
        missingId: {
            id = R.id.bannerFrameLayout;
            FrameLayout bannerFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (bannerFrameLayout == null) {
                break missingId;
            }
            id = R.id.listView;
            // Assigned to ListView through the generic lookup, so a differently typed view under
            // this id throws ClassCastException instead of reporting a missing view.
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root must itself be a RelativeLayout, or this cast fails even though every child
            // was found.
            return new ActivityListBinding((RelativeLayout) rootView, bannerFrameLayout, listView,
                    toolbar);
        }
        // id names whichever lookup failed first. If listView and toolbar were both absent, only
        // listView would be reported.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
