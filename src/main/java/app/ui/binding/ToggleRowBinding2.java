/*
 * Binds a row whose ConstraintLayout root holds a CompoundButton and two labels, all of them
 * required. bind casts the root up front, then finds toggle, labelA and labelB in that order, and
 * throws with the resource name of the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

/** Two-label toggle row bindings. */
public final class ToggleRowBinding2 implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Same object as root; both are the cast rootView.
     */
    public final ConstraintLayout content;
    public final CompoundButton toggle;
    public final TextView labelA;
    public final TextView labelB;

    private ToggleRowBinding2(ConstraintLayout root,
            ConstraintLayout content,
            CompoundButton toggle,
            TextView labelA,
            TextView labelB) {
        this.root = root;
        this.content = content;
        this.toggle = toggle;
        this.labelA = labelA;
        this.labelB = labelB;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static ToggleRowBinding2 bind(View rootView) {
        int id;
        // Cast before any lookup, so a root of another type throws ClassCastException before any
        // missing child can be reported.
        ConstraintLayout content = (ConstraintLayout) rootView;

        id = R.id.toggleRowToggle;
        CompoundButton toggle = ViewBindings.findChildViewById(rootView, id);
        if (toggle != null) {
            id = R.id.toggleRowLabelA;
            TextView labelA = ViewBindings.findChildViewById(rootView, id);
            if (labelA != null) {
                id = R.id.toggleRowLabelB;
                TextView labelB = ViewBindings.findChildViewById(rootView, id);
                if (labelB != null) {
                    return new ToggleRowBinding2(content, content, toggle, labelA, labelB);
                }
            }
        }
        // When toggle is found and labelA is not, id is R.id.toggleRowLabelA, so that name appears
        // in the message.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
