/*
 * Wraps a dialog layout with a LinearLayout root, exposing a title, a message container, positive
 * and negative buttons, and two plain views used as spacer or divider elements. inflate builds the
 * layout, optionally attaches it to a parent, and passes the root to bind. bind looks up the six
 * required children in order and either returns the complete binding or throws, naming the first
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;

public final class FragmentNavigationDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Typed as plain View, so any view class under this id satisfies the lookup.
     */
    @NonNull
    public final View centerView;

    @NonNull
    public final View lineView;

    @NonNull
    public final LinearLayout messageLinearLayout;

    @NonNull
    public final Button negativeButton;

    @NonNull
    public final Button positiveButton;

    @NonNull
    public final TextView titleTextView;

    /**
     * Private, so an instance exists only after bind has found all six children.
     */
    private FragmentNavigationDialogBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull View centerView,
            @NonNull View lineView,
            @NonNull LinearLayout messageLinearLayout,
            @NonNull Button negativeButton,
            @NonNull Button positiveButton,
            @NonNull TextView titleTextView) {
        this.rootLayout = rootLayout;
        this.centerView = centerView;
        this.lineView = lineView;
        this.messageLinearLayout = messageLinearLayout;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.titleTextView = titleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static FragmentNavigationDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form: no parent and no attaching, so the root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentNavigationDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that bind receives the dialog's own root view rather than
        // the parent.
        View root = inflater.inflate(R.layout.drill_fragment_navigation_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNavigationDialogBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Control leaves this block by break only when a lookup returns null, and then falls
        // through to the throw.
        missingId: {
            // center_View and line_View are requested as View, so they cannot fail on type; only
            // their absence makes bind throw.
            id = R.id.center_View;
            View centerView = ViewBindings.findChildViewById(rootView, id);
            if (centerView == null) {
                break missingId;
            }
            id = R.id.line_View;
            View lineView = ViewBindings.findChildViewById(rootView, id);
            if (lineView == null) {
                break missingId;
            }
            id = R.id.message_LinearLayout;
            LinearLayout messageLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (messageLinearLayout == null) {
                break missingId;
            }
            // The button ids are lower-case with underscores, unlike the fields. This id and the
            // next must match the layout exactly.
            id = R.id.negative_button;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }
            id = R.id.positive_button;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }
            id = R.id.titleTextView;
            // titleTextView shares its id name with the field of the same name in the card item
            // binding; each binding searches only under its own root.
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }

            // The root must be a LinearLayout; a different root type fails this cast after all six
            // children have been found.
            return new FragmentNavigationDialogBinding((LinearLayout) rootView, centerView, lineView,
                    messageLinearLayout, negativeButton, positiveButton, titleTextView);
        }
        // If, for example, both buttons were absent, negative_button is checked first, so it is
        // the id named in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
