/*
 * Binds a container layout made of three child layouts, each wrapped in its own binding class.
 * bind finds the child view for each id, passes it to that class's bind, and then builds this
 * object. inflate creates R.layout.container_layout and goes through the same bind. All three
 * children are required, and the root doubles as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ContainerBinding2 implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Built by ToggleRowBinding2.bind on the child found under containerHeader.
     */
    public final ToggleRowBinding2 headerBinding;
    public final LottieBinding footerBinding;
    public final DetailRowBinding statusBinding;
    private ContainerBinding2(ConstraintLayout root, ConstraintLayout contentLayout, ToggleRowBinding2 headerBinding, LottieBinding footerBinding, DetailRowBinding statusBinding) {
        this.root = root;
        this.contentLayout = contentLayout;
        this.headerBinding = headerBinding;
        this.footerBinding = footerBinding;
        this.statusBinding = statusBinding;
    }

    /**
     * Refers to the same object as root, because bind passes the root view for both constructor
     * arguments.
     */
    public final ConstraintLayout contentLayout;

    /**
     * Each child is looked up and null-checked before its nested bind runs. A missing child is
     * therefore reported with this layout's id instead of reaching a nested bind with null.
     */
    public static ContainerBinding2 bind(@NonNull View rootView) {
        ConstraintLayout contentLayout = (ConstraintLayout) rootView;
        View view;
        int id;
        missingId:
        {
            id = R.id.containerHeader;
            ToggleRowBinding2 headerBinding;
            view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            headerBinding = ToggleRowBinding2.bind(view);

            id = R.id.containerFooter;
            LottieBinding footerBinding;
            view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            footerBinding = LottieBinding.bind(view);

            id = R.id.containerStatus;
            DetailRowBinding statusBinding;
            view = ViewBindings.findChildViewById(rootView, id);
            if (view == null) {
                break missingId;
            }
            statusBinding = DetailRowBinding.bind(view);

            return new ContainerBinding2(
                    contentLayout,
                    contentLayout,
                    headerBinding,
                    footerBinding,
                    statusBinding
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not attached
     * to anything.
     */
    public static ContainerBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    public static ContainerBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false and adding the view by hand keeps the returned view as the inflated root,
        // while a given parent still supplies its layout params. When attachToParent is true,
        // parent must be non-null for addView.
        View view = inflater.inflate(R.layout.container_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
