/*
 * Binds the included_layout tree, whose root ConstraintLayout holds one child with ID included
 * that is itself bound through ActionPanelBinding. bind checks that this child exists and then
 * delegates to ActionPanelBinding.bind, so callers reach the child's views through the nested
 * included field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class IncludedLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final ActionPanelBinding included;

    private IncludedLayoutBinding(ConstraintLayout rootView, ConstraintLayout container, ActionPanelBinding included) {
        this.rootView = rootView;
        this.container = container;
        this.included = included;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static IncludedLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static IncludedLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.included_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static IncludedLayoutBinding bind(View rootView) {
        ConstraintLayout container = (ConstraintLayout) rootView;
        int id = R.id.included;
        View included = ViewBindings.findChildViewById(rootView, id);
        // A missing included view is reported here by its own resource name, before any nested
        // binding is attempted.
        if (included == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // An exception from the nested bind propagates from here, so an IncludedLayoutBinding is
        // built only after both levels succeed.
        ActionPanelBinding binding = ActionPanelBinding.bind(included);

        return new IncludedLayoutBinding((ConstraintLayout) rootView, container, binding);
    }
}
