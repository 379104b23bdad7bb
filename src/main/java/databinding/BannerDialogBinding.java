package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;

import jp.co.valmera.drill.R;

/**
 * Binds banner_dialog, whose root must be a FrameLayout. container holds the adView banner, and
 * callers add further views to container after it.
 */
public final class BannerDialogBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final AdView adBanner;

    @NonNull
    public final LinearLayout container;

    private BannerDialogBinding(
            @NonNull FrameLayout rootLayout,
            @NonNull AdView adBanner,
            @NonNull LinearLayout container) {
        this.rootLayout = rootLayout;
        this.adBanner = adBanner;
        this.container = container;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static BannerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so parent only provides layout params. Attaching is done by
        // addView, and only when asked.
        View root = inflater.inflate(R.layout.banner_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerDialogBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // The first missing id breaks out, and the ids after it are not checked.
        missingId: {
            id = R.id.adView;
            AdView adBanner = ViewBindings.findChildViewById(rootView, id);
            if (adBanner == null) {
                break missingId;
            }
            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a FrameLayout.
            return new BannerDialogBinding((FrameLayout) rootView, adBanner, container);
        }
        // A missing view is reported by its full name, ending in ":id/<name>".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
