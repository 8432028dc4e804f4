/*
 * Maps an already inflated toggle row onto fields; the row is a ConstraintLayout holding a toggle
 * button, a title and a subtitle. bind casts the root first, then requires the three children in
 * order. The first missing id is named in a NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class ToggleRowBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final CompoundButton toggle;
    public final ConstraintLayout container;
    public final TextView titleView;
    public final TextView subtitleView;

    /**
     * The parameters put container before toggle, unlike the field order; the call in bind follows
     * the parameter order.
     */
    private ToggleRowBinding(
        ConstraintLayout root,
        ConstraintLayout container,
        CompoundButton toggle,
        TextView titleView,
        TextView subtitleView
    ) {
        this.root = root;
        this.container = container;
        this.toggle = toggle;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    public static ToggleRowBinding bind(View view) {
        // The cast comes before any lookup, so a root of another type throws ClassCastException
        // even when all three children exist.
        ConstraintLayout container = (ConstraintLayout) view;
        int id = R2.IdRes.toggle_row_toggle;
        CompoundButton toggle = ViewBindings.findChildViewById(view, id);
        if (toggle != null) {
            id = R2.IdRes.toggle_row_title;
            TextView titleView = ViewBindings.findChildViewById(view, id);
            if (titleView != null) {
                // By this point toggle and title were found, so a failure here reports
                // toggle_row_subtitle.
                id = R2.IdRes.toggle_row_subtitle;
                TextView subtitleView = ViewBindings.findChildViewById(view, id);
                if (subtitleView != null) {
                    return new ToggleRowBinding(container, container, toggle, titleView, subtitleView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
