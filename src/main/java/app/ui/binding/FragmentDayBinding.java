/*
 * Wraps a fragment layout whose root is itself a RecyclerView and that has no child views to look
 * up. inflate builds the layout, optionally adds it to a parent, and passes the root to bind,
 * which only checks for null and casts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import jp.co.valmera.drill.R;

public final class FragmentDayBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootRecyclerView;

    private FragmentDayBinding(@NonNull RecyclerView rootRecyclerView) {
        this.rootRecyclerView = rootRecyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootRecyclerView;
    }

    @NonNull
    public static FragmentDayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Unattached inflate, so the result is the RecyclerView root rather than the parent.
        View root = inflater.inflate(R.layout.drill_fragment_day, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDayBinding bind(@NonNull View rootView) {
        // There are no child ids to report, so a null root is the only failure checked, and its
        // message is just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Any root that is not a RecyclerView throws ClassCastException here.
        return new FragmentDayBinding((RecyclerView) rootView);
    }
}
