/*
 * Wraps the day-training screen layout so callers reach each of its controls through a typed field
 * instead of looking views up by id. inflate builds the layout from its resource, attaches it to a
 * parent if asked, and passes the root to bind. bind looks up every required child by id in a
 * fixed order and builds the binding only when all are found; otherwise it throws, naming the
 * first id that is absent. Every field is final and set once, so the binding holds the views that
 * existed when bind ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;
import jp.co.valmera.drill.view.DrillControlButton;
import jp.co.valmera.drill.view.DrillMicrophoneView;
import jp.co.valmera.drill.view.DrillWebView;

public final class ActivityDayTrainingBinding implements ViewBinding {
    /**
     * Returned by getRoot. It holds the same object as constraintRoot, because bind passes the one
     * root view for both.
     */
    @NonNull
    private final ConstraintLayout rootLayout;

    @NonNull
    public final FrameLayout bannerFrameLayout;

    @NonNull
    public final LinearLayout buttonsLinearLayout;

    @NonNull
    public final AppCompatImageView evaluationImageView;

    @NonNull
    public final DrillControlButton listenControlButton;

    @NonNull
    public final DrillMicrophoneView microphoneView;

    @NonNull
    public final DrillControlButton nextControlButton;

    @NonNull
    public final TextView pointTextView;

    @NonNull
    public final TextView progressTextView;

    @NonNull
    public final DrillWebView questionWebView;

    @NonNull
    public final DrillControlButton speakControlButton;

    @NonNull
    public final TextView speechTextView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * This is the root view again, exposed as a public field. bind casts rootView once for this
     * field and once for rootLayout.
     */
    @NonNull
    public final ConstraintLayout constraintRoot;

    /**
     * Private, so an instance can only come from bind, and only after every required lookup has
     * succeeded.
     */
    private ActivityDayTrainingBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull FrameLayout bannerFrameLayout,
            @NonNull LinearLayout buttonsLinearLayout,
            @NonNull AppCompatImageView evaluationImageView,
            @NonNull DrillControlButton listenControlButton,
            @NonNull DrillMicrophoneView microphoneView,
            @NonNull DrillControlButton nextControlButton,
            @NonNull RelativeLayout operationRelativeLayout,
            @NonNull TextView pointTextView,
            @NonNull TextView progressTextView,
            @NonNull DrillWebView questionWebView,
            @NonNull DrillControlButton speakControlButton,
            @NonNull TextView speechTextView,
            @NonNull Toolbar toolbar,
            @NonNull ConstraintLayout constraintRoot) {
        this.rootLayout = rootLayout;
        this.bannerFrameLayout = bannerFrameLayout;
        this.buttonsLinearLayout = buttonsLinearLayout;
        this.evaluationImageView = evaluationImageView;
        this.listenControlButton = listenControlButton;
        this.microphoneView = microphoneView;
        this.nextControlButton = nextControlButton;
        this.pointTextView = pointTextView;
        this.progressTextView = progressTextView;
        this.questionWebView = questionWebView;
        this.speakControlButton = speakControlButton;
        this.speechTextView = speechTextView;
        this.toolbar = toolbar;
        this.constraintRoot = constraintRoot;
    }

    /**
     * Returns the outermost view of the bound layout, which is the ConstraintLayout cast in bind.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent. LayoutInflater then has no parent to build layout params from, so
     * the root's XML layout attributes are not applied.
     */
    @NonNull
    public static ActivityDayTrainingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDayTrainingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument is false, so the parent only supplies layout params. This way inflate
        // returns the layout's own root rather than the parent, which bind needs; attaching is
        // done by the explicit addView below.
        View root = inflater.inflate(R.layout.drill_activity_day_training, parent, false);
        if (attachToParent) {
            // Runs only when attachToParent is true, so in that case parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDayTrainingBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // Each failed lookup breaks out of this labelled block to the throw after it, and the
        // success path returns from inside. The code after the block therefore runs only when a
        // view is missing.
        missingId: {
            id = R.id.bannerFrameLayout;
            // findChildViewById searches the views beneath rootView, not rootView itself. Its
            // generic return is assigned to the declared type, so a view with this id but of
            // another class fails with a ClassCastException rather than the missing-view error.
            FrameLayout bannerFrameLayout = ViewBindings.findChildViewById(rootView, id);
            if (bannerFrameLayout == null) {
                break missingId;
            }
            id = R.id.buttonsLinearLayout;
            LinearLayout buttonsLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonsLinearLayout == null) {
                break missingId;
            }
            id = R.id.evaluationImageView;
            AppCompatImageView evaluationImageView = ViewBindings.findChildViewById(rootView, id);
            if (evaluationImageView == null) {
                break missingId;
            }
            id = R.id.listenControlButton;
            DrillControlButton listenControlButton = ViewBindings.findChildViewById(rootView, id);
            if (listenControlButton == null) {
                break missingId;
            }
            id = R.id.microphoneView;
            DrillMicrophoneView microphoneView = ViewBindings.findChildViewById(rootView, id);
            if (microphoneView == null) {
                break missingId;
            }
            id = R.id.nextControlButton;
            DrillControlButton nextControlButton = ViewBindings.findChildViewById(rootView, id);
            if (nextControlButton == null) {
                break missingId;
            }
            // The layout must contain this view for bind to succeed; if it is absent, bind throws
            // like any other missing view.
            id = R.id.operationRelativeLayout;
            RelativeLayout operationRelativeLayout = ViewBindings.findChildViewById(rootView, id);
            if (operationRelativeLayout == null) {
                break missingId;
            }
            id = R.id.pointTextView;
            TextView pointTextView = ViewBindings.findChildViewById(rootView, id);
            if (pointTextView == null) {
                break missingId;
            }
            id = R.id.progressTextView;
            TextView progressTextView = ViewBindings.findChildViewById(rootView, id);
            if (progressTextView == null) {
                break missingId;
            }
            id = R.id.questionWebView;
            DrillWebView questionWebView = ViewBindings.findChildViewById(rootView, id);
            if (questionWebView == null) {
                break missingId;
            }
            id = R.id.speakControlButton;
            DrillControlButton speakControlButton = ViewBindings.findChildViewById(rootView, id);
            if (speakControlButton == null) {
                break missingId;
            }
            id = R.id.speechTextView;
            TextView speechTextView = ViewBindings.findChildViewById(rootView, id);
            if (speechTextView == null) {
                break missingId;
            }
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout makes this cast throw ClassCastException
            // instead of the missing-view exception.
            ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

            return new ActivityDayTrainingBinding((ConstraintLayout) rootView, bannerFrameLayout,
                    buttonsLinearLayout, evaluationImageView, listenControlButton, microphoneView,
                    nextControlButton, operationRelativeLayout, pointTextView, progressTextView,
                    questionWebView, speakControlButton, speechTextView, toolbar, constraintRoot);
        }
        // id still holds the lookup that failed. For example, if only the toolbar is absent, every
        // earlier check passes, id is R.id.toolbar, and getResourceName returns its full
        // package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
