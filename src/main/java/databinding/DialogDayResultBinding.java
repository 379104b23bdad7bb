/*
 * Wraps an inflated day-result dialog and holds its two required child views. An inflate overload
 * builds the tree and hands it to bind, which looks up nextControlButton and then
 * evaluationImageView, building the binding only when both are found and otherwise throwing with
 * the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillControlButton;

/**
 * Binds dialog_day_result, whose root must be a LinearLayout containing evaluationImageView (the
 * result image) and nextControlButton.
 */
public final class DialogDayResultBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Filled from the nextControlButton id; it is a DrillControlButton, unlike the DrillIconButton
     * used for the curriculum result's next button.
     */
    @NonNull
    public final DrillControlButton nextButton;

    @NonNull
    public final AppCompatImageView resultImage;

    private DialogDayResultBinding(
            @NonNull LinearLayout rootLayout,
            @NonNull DrillControlButton nextButton,
            @NonNull AppCompatImageView resultImage) {
        this.rootLayout = rootLayout;
        this.nextButton = nextButton;
        this.resultImage = resultImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static DialogDayResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDayResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view as the dialog root instead of
        // the parent; attaching is left to the addView below, and the parent is still used to
        // build layout params.
        View root = inflater.inflate(R.layout.dialog_day_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogDayResultBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // If nextControlButton is missing, the break skips the rest, so the error names
        // nextControlButton even when evaluationImageView is missing too.
        missingId: {
            id = R.id.nextControlButton;
            DrillControlButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }
            id = R.id.evaluationImageView;
            AppCompatImageView resultImage = ViewBindings.findChildViewById(rootView, id);
            if (resultImage == null) {
                break missingId;
            }

            // Throws ClassCastException when the inflated root is not a LinearLayout.
            return new DialogDayResultBinding((LinearLayout) rootView, nextButton, resultImage);
        }
        // A missing view is reported by its full name, ending in ":id/<name>".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
