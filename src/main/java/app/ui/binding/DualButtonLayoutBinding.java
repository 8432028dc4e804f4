/*
 * Binds the dual_button_layout tree: two CompoundButton toggles, the root ConstraintLayout exposed
 * again as content, left and right LinearLayout panels, and a label and value TextView. The
 * one-argument inflate builds a detached tree and the three-argument form may attach it to a
 * parent. Both end in bind, which resolves each child in a fixed order and throws on the first one
 * not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class DualButtonLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final CompoundButton firstToggle;

    public final CompoundButton secondToggle;

    public final ConstraintLayout content;

    public final LinearLayout leftPanel;

    public final TextView label;

    public final TextView value;

    public final LinearLayout rightPanel;

    private DualButtonLayoutBinding(ConstraintLayout rootView, CompoundButton firstToggle, CompoundButton secondToggle, ConstraintLayout content, LinearLayout leftPanel, TextView label, TextView value, LinearLayout rightPanel) {
        this.rootView = rootView;
        this.firstToggle = firstToggle;
        this.secondToggle = secondToggle;
        this.content = content;
        this.leftPanel = leftPanel;
        this.label = label;
        this.value = value;
        this.rightPanel = rightPanel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent, so the root is not attached and gets no parent-derived layout params.
     */
    public static DualButtonLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Uses the same attach-by-hand pattern: inflate detached, then call addView only when asked.
     * parent must not be null in that case.
     */
    public static DualButtonLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dual_button_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DualButtonLayoutBinding bind(View rootView) {
        // Tracks the ID being checked, so the thrown message names whichever required view was
        // missing first in the order below.
        int id;
        id = R.id.dual_first_toggle;
        CompoundButton firstToggle = ViewBindings.findChildViewById(rootView, id);
        if (firstToggle != null) {
            id = R.id.dual_second_toggle;
            CompoundButton secondToggle = ViewBindings.findChildViewById(rootView, id);
            if (secondToggle != null) {
                // content is the root itself, not a looked-up child, so the binding stores the
                // same object in both rootView and content.
                ConstraintLayout content = (ConstraintLayout) rootView;
                id = R.id.left_panel;
                LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
                if (leftPanel != null) {
                    id = R.id.dual_label;
                    TextView label = ViewBindings.findChildViewById(rootView, id);
                    if (label != null) {
                        id = R.id.value;
                        TextView value = ViewBindings.findChildViewById(rootView, id);
                        if (value != null) {
                            id = R.id.right_panel;
                            LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
                            if (rightPanel != null) {
                                return new DualButtonLayoutBinding((ConstraintLayout) rootView, firstToggle, secondToggle, content, leftPanel, label, value, rightPanel);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int ID into its full resource name for the message. This is
        // reached only when some lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
