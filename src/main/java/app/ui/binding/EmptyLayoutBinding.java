/*
 * Binds the empty_layout tree, whose only referenced view is its ConstraintLayout root. inflate
 * either leaves the root detached or attaches it, then wraps it through bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.R;

public final class EmptyLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private EmptyLayoutBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static EmptyLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EmptyLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.empty_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EmptyLayoutBinding bind(View rootView) {
        // No child lookup happens here, so this check is what rejects null. Without it, casting
        // null would succeed and leave a binding with a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new EmptyLayoutBinding((ConstraintLayout) rootView);
    }
}
