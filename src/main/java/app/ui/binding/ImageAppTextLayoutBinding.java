/*
 * Binds the image_app_text_layout tree: the ConstraintLayout root (exposed again as container),
 * two AppCompatImageView icons and an AppCompatTextView label. inflate inflates detached, attaches
 * only on request, and passes the root to bind, which requires all three children.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ImageAppTextLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final AppCompatImageView icon;

    public final AppCompatImageView secondaryIcon;

    public final AppCompatTextView label;

    private ImageAppTextLayoutBinding(ConstraintLayout rootView, ConstraintLayout container, AppCompatImageView icon, AppCompatImageView secondaryIcon, AppCompatTextView label) {
        this.rootView = rootView;
        this.container = container;
        this.icon = icon;
        this.secondaryIcon = secondaryIcon;
        this.label = label;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Only the three-argument form exists. When attachToParent is true, parent must not be null
     * because addView is called on it.
     */
    public static ImageAppTextLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_app_text_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageAppTextLayoutBinding bind(View rootView) {
        int id;
        // The root is cast instead of searched for, since the child lookup only looks beneath it.
        // A root that is not a ConstraintLayout throws ClassCastException before any child is
        // checked.
        ConstraintLayout container = (ConstraintLayout) rootView;
        id = R.id.icon;
        AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = R.id.secondary_icon;
            AppCompatImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
            if (secondaryIcon != null) {
                id = R.id.label;
                // The label must be an AppCompatTextView here; a plain TextView with this ID fails
                // the cast in this assignment.
                AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
                if (label != null) {
                    return new ImageAppTextLayoutBinding((ConstraintLayout) rootView, container, icon, secondaryIcon, label);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
