/*
 * Binds a panel whose ConstraintLayout root holds an image, a focus-aware recycler and a label,
 * and fails fast when any of the three is missing. bind is called on a child view found by id
 * inside OverlayMenuBinding, so this binding's root is then that child rather than a whole screen.
 */
package app.ui.binding;

import app.R;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.FocusAwareRecyclerView;


/** Icon list panel bindings. */
public final class IconListBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final androidx.appcompat.widget.AppCompatImageView icon;
    /**
     * Same object as root; both come from the cast rootView.
     */
    public final ConstraintLayout body;
    public final FocusAwareRecyclerView recycler;
    public final TextView label;

    private IconListBinding(ConstraintLayout root,
            AppCompatImageView icon,
            ConstraintLayout body,
            FocusAwareRecyclerView recycler,
            TextView label) {
        this.root = root;
        this.icon = icon;
        this.body = body;
        this.recycler = recycler;
        this.label = label;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static IconListBinding bind(View rootView) {
        int id;
        id = R.id.panelIcon;
        AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            // Cast only after the icon is found, so a missing icon is reported even when the root
            // has the wrong type.
            ConstraintLayout body = (ConstraintLayout) rootView;

            id = R.id.focusList;
            FocusAwareRecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
            if (recycler != null) {
                id = R.id.panelLabel;
                TextView label = ViewBindings.findChildViewById(rootView, id);
                if (label != null) {
                    return new IconListBinding(body, icon, body, recycler, label);
                }
            }
        }
        // id names whichever of the three lookups failed first, e.g. R.id.focusList when the icon
        // exists but the recycler does not.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
