/*
 * Gives typed access to the views of an item layout whose root is a FrameLayout holding a nested
 * ConstraintLayout, an evaluation image, a listen control button and a web view. There is no
 * inflate, so the caller inflates the item and passes its root to bind. bind finds the four
 * children in order and either returns the binding or throws, naming the first id that is missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillControlButton;
import jp.co.valmera.drill.view.DrillWebView;

public final class ItemWebViewBinding implements ViewBinding {
    /**
     * The outer FrameLayout returned by getRoot. itemConstraintLayout is a separate view found
     * beneath it.
     */
    @NonNull
    private final FrameLayout rootFrameLayout;

    @NonNull
    public final AppCompatImageView evaluationImageView;

    @NonNull
    public final ConstraintLayout itemConstraintLayout;

    @NonNull
    public final DrillControlButton listenControlButton;

    @NonNull
    public final DrillWebView webView;

    /**
     * Private, so a binding can only be built by bind after all four lookups have succeeded.
     */
    private ItemWebViewBinding(
            @NonNull FrameLayout rootFrameLayout,
            @NonNull AppCompatImageView evaluationImageView,
            @NonNull ConstraintLayout itemConstraintLayout,
            @NonNull DrillControlButton listenControlButton,
            @NonNull DrillWebView webView) {
        this.rootFrameLayout = rootFrameLayout;
        this.evaluationImageView = evaluationImageView;
        this.itemConstraintLayout = itemConstraintLayout;
        this.listenControlButton = listenControlButton;
        this.webView = webView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootFrameLayout;
    }

    /**
     * rootView must be the root of an inflated item, because it is cast to FrameLayout after the
     * child lookups.
     */
    @NonNull
    public static ItemWebViewBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // A missing child breaks to the throw after this block; the success path returns inside
        // it.
        missingId: {
            id = R.id.evaluationImageView;
            AppCompatImageView evaluationImageView = ViewBindings.findChildViewById(rootView, id);
            if (evaluationImageView == null) {
                break missingId;
            }
            // The id is item_ConstraintLayout, with an underscore, while the field is
            // itemConstraintLayout.
            id = R.id.item_ConstraintLayout;
            ConstraintLayout itemConstraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemConstraintLayout == null) {
                break missingId;
            }
            id = R.id.listenControlButton;
            DrillControlButton listenControlButton = ViewBindings.findChildViewById(rootView, id);
            if (listenControlButton == null) {
                break missingId;
            }
            // The lookup is assigned to the project's web view class, so a plain view under this
            // id would throw ClassCastException rather than be reported as missing.
            id = R.id.webView;
            DrillWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // A root other than a FrameLayout makes this cast throw, even when all four children
            // exist.
            return new ItemWebViewBinding((FrameLayout) rootView, evaluationImageView,
                    itemConstraintLayout, listenControlButton, webView);
        }
        // id is the first lookup that came back null. For example, if only webView is missing, the
        // three earlier checks pass and the message names R.id.webView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
