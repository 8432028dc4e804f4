/*
 * Holds typed references to the views of a row whose ConstraintLayout root contains a
 * CompoundButton, a LinearLayout and five TextViews, built from an already inflated view by the
 * static bind method. bind casts the root first, then looks each child up by id in a fixed order.
 * It stops at the first required child that is absent and throws with that id's resource name. The
 * object never changes after construction, so callers read the public fields directly, and labelB
 * is the one field that may be null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

/** Detail row bindings. */
public final class DetailRowBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Same object as root, because bind passes the cast rootView for both, so a change made
     * through one is visible through the other.
     */
    public final ConstraintLayout content;
    public final CompoundButton toggle;
    public final LinearLayout rowList;
    public final TextView labelA;
    /**
     * Null when the inflated layout has no view with this id, since bind does not require it.
     */
    public final TextView labelB;
    public final TextView labelC;
    public final TextView labelD;
    public final TextView labelE;

    private DetailRowBinding(ConstraintLayout root,
            ConstraintLayout content,
            CompoundButton toggle,
            LinearLayout rowList,
            TextView labelA,
            TextView labelB,
            TextView labelC,
            TextView labelD,
            TextView labelE) {
        this.root = root;
        this.content = content;
        this.toggle = toggle;
        this.rowList = rowList;
        this.labelA = labelA;
        this.labelB = labelB;
        this.labelC = labelC;
        this.labelD = labelD;
        this.labelE = labelE;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static DetailRowBinding bind(View rootView) {
        // Set just before each required lookup so that, on failure, it still names the view that
        // was missing; the optional labelB lookup leaves it untouched.
        int id;
        // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException rather than the missing-view error.
        ConstraintLayout content = (ConstraintLayout) rootView;

        id = R.id.toggle;
        CompoundButton toggle = ViewBindings.findChildViewById(rootView, id);
        if (toggle != null) {
            id = R.id.rowList;
            LinearLayout rowList = ViewBindings.findChildViewById(rootView, id);
            if (rowList != null) {
                id = R.id.labelA;
                TextView labelA = ViewBindings.findChildViewById(rootView, id);
                if (labelA != null) {
                    // labelB is optional in this layout.
                    TextView labelB = ViewBindings.findChildViewById(rootView, R.id.labelB);
                    id = R.id.labelC;
                    TextView labelC = ViewBindings.findChildViewById(rootView, id);
                    if (labelC != null) {
                        id = R.id.labelD;
                        TextView labelD = ViewBindings.findChildViewById(rootView, id);
                        if (labelD != null) {
                            id = R.id.labelE;
                            TextView labelE = ViewBindings.findChildViewById(rootView, id);
                            if (labelE != null) {
                                return new DetailRowBinding(
                                        content,
                                        content,
                                        toggle,
                                        rowList,
                                        labelA,
                                        labelB,
                                        labelC,
                                        labelD,
                                        labelE);
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null. For example, if toggle and rowList
        // are present but labelA is absent, id still holds R.id.labelA and the message names that
        // resource in package:type/entry form.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
