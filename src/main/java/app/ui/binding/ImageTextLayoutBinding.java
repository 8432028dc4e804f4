/*
 * Binds the image_text_layout tree: the ConstraintLayout root (also exposed as container), a
 * primary and a secondary AppCompatImageView, and a label typed as a plain TextView. The usual
 * flow applies: inflate detached, optionally attach to parent, then call bind, which requires
 * every child.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ImageTextLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final AppCompatImageView icon;

    public final AppCompatImageView secondaryIcon;

    public final TextView label;

    private ImageTextLayoutBinding(ConstraintLayout rootView, ConstraintLayout container, AppCompatImageView icon, AppCompatImageView secondaryIcon, TextView label) {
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

    public static ImageTextLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.image_text_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageTextLayoutBinding bind(View rootView) {
        // Updated before each lookup. If icon is found but secondary_icon is not, the chain stops
        // with id equal to R.id.secondary_icon and the exception names that resource.
        int id;
        ConstraintLayout container = (ConstraintLayout) rootView;
        id = R.id.icon;
        AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = R.id.secondary_icon;
            AppCompatImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
            if (secondaryIcon != null) {
                id = R.id.label;
                // Typed as TextView, so any TextView subclass with this ID is accepted.
                TextView label = ViewBindings.findChildViewById(rootView, id);
                if (label != null) {
                    return new ImageTextLayoutBinding((ConstraintLayout) rootView, container, icon, secondaryIcon, label);
                }
            }
        }
        // Runs only after a failed lookup. getResourceName supplies the full package:type/entry
        // name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
