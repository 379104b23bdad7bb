/*
 * Gives typed access to the text and image views inside a card item layout whose root is a
 * CardView. There is no inflate here, so callers inflate the item layout themselves and pass its
 * root to bind. bind finds the five required children in a fixed order and either returns the
 * binding or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.valmera.drill.R;

public final class DayItemBinding implements ViewBinding {
    /**
     * The card itself, returned by getRoot.
     */
    @NonNull
    private final CardView rootCardView;

    @NonNull
    public final TextView dayTextView;

    @NonNull
    public final AppCompatImageView practiceImageView;

    @NonNull
    public final AppCompatImageView stateImageView;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final AppCompatImageView trainingImageView;

    /**
     * Private, so bindings come only from bind once all five views have been found.
     */
    private DayItemBinding(
            @NonNull CardView rootCardView,
            @NonNull TextView dayTextView,
            @NonNull AppCompatImageView practiceImageView,
            @NonNull AppCompatImageView stateImageView,
            @NonNull TextView titleTextView,
            @NonNull AppCompatImageView trainingImageView) {
        this.rootCardView = rootCardView;
        this.dayTextView = dayTextView;
        this.practiceImageView = practiceImageView;
        this.stateImageView = stateImageView;
        this.titleTextView = titleTextView;
        this.trainingImageView = trainingImageView;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootCardView;
    }

    /**
     * rootView must be the card root of an inflated item, because it is cast to CardView once the
     * child lookups succeed.
     */
    @NonNull
    public static DayItemBinding bind(@NonNull View rootView) {
        // id always holds the view being looked up, so a missing one can be reported by name.
        int id;
        // The throw after this block is reached only through a break; the success path returns
        // from inside the block.
        missingId: {
            id = R.id.dayTextView;
            // The search covers the views under rootView, so each child may sit at any depth below
            // the card.
            TextView dayTextView = ViewBindings.findChildViewById(rootView, id);
            if (dayTextView == null) {
                break missingId;
            }
            id = R.id.practiceImageView;
            AppCompatImageView practiceImageView = ViewBindings.findChildViewById(rootView, id);
            if (practiceImageView == null) {
                break missingId;
            }
            // This image view and the other two are all declared as AppCompatImageView, so each id
            // must refer to a view of that class or a subclass for the assignment to succeed.
            id = R.id.stateImageView;
            AppCompatImageView stateImageView = ViewBindings.findChildViewById(rootView, id);
            if (stateImageView == null) {
                break missingId;
            }
            id = R.id.titleTextView;
            TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if (titleTextView == null) {
                break missingId;
            }
            id = R.id.trainingImageView;
            AppCompatImageView trainingImageView = ViewBindings.findChildViewById(rootView, id);
            if (trainingImageView == null) {
                break missingId;
            }

            // If the root is not a CardView, this cast throws ClassCastException even after every
            // child lookup has succeeded.
            return new DayItemBinding((CardView) rootView, dayTextView, practiceImageView,
                    stateImageView, titleTextView, trainingImageView);
        }
        // Because lookups run in declaration order, the reported id is the earliest missing one.
        // For example, if titleTextView and trainingImageView are both absent, the message names
        // titleTextView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
