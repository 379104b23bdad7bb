/*
 * Wraps an inflated settings_dialog tree and holds its two tappable text views. Inflate creates
 * the tree and passes it to bind, which finds later_TextView and then rate_TextView, building the
 * binding only when both exist; a missing one is reported by name in a NullPointerException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;

/**
 * Binds settings_dialog, whose root must be a LinearLayout. later_TextView closes the prompt and
 * rate_TextView opens the store page.
 */
public final class SettingsDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Filled from the later_TextView id.
     */
    @NonNull
    public final TextView cancelButton;

    /**
     * Filled from the rate_TextView id.
     */
    @NonNull
    public final TextView settingsButton;

    private SettingsDialogBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull TextView cancelButton,
            @NonNull TextView settingsButton) {
        this.rootLayout = rootLayout;
        this.cancelButton = cancelButton;
        this.settingsButton = settingsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static SettingsDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout attributes have nothing to build layout params
        // from until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is this layout's root rather than the
        // parent; the addView below attaches it when asked.
        View root = inflater.inflate(R.layout.settings_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsDialogBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Lookups run in order, so when both views are missing the error names later_TextView.
        missingId: {
            id = R.id.later_TextView;
            TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.rate_TextView;
            TextView settingsButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a LinearLayout.
            return new SettingsDialogBinding((LinearLayout) rootView, cancelButton, settingsButton);
        }
        // A missing view is reported by its full name, ending in ":id/<name>".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
