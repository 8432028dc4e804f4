/*
 * Binds the info_panel tree: the ConstraintLayout root (also exposed as container), left and right
 * LinearLayout panels, a separator View and six TextView labels. bind walks the children in a
 * fixed order inside a labeled block, leaves the block on the first missing required view, and
 * throws with that view's resource name. firstLabel and thirdLabel are optional and may be null in
 * the returned binding, so callers must check them.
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

public final class InfoPanelBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final LinearLayout leftPanel;

    public final TextView firstLabel;

    public final TextView secondLabel;

    public final LinearLayout rightPanel;

    public final TextView thirdLabel;

    public final View separator;

    public final TextView fourthLabel;

    public final TextView fifthLabel;

    public final TextView sixthLabel;

    private InfoPanelBinding(ConstraintLayout rootView, ConstraintLayout container, LinearLayout leftPanel, TextView firstLabel, TextView secondLabel, LinearLayout rightPanel, TextView thirdLabel, View separator, TextView fourthLabel, TextView fifthLabel, TextView sixthLabel) {
        this.rootView = rootView;
        this.container = container;
        this.leftPanel = leftPanel;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.rightPanel = rightPanel;
        this.thirdLabel = thirdLabel;
        this.separator = separator;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.sixthLabel = sixthLabel;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, leaving the root detached and without parent-derived layout params.
     */
    public static InfoPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, then attaches manually. parent must be non-null when attachToParent is
     * true.
     */
    public static InfoPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.info_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static InfoPanelBinding bind(View rootView) {
        int id;
        // The labeled block stands in for nested ifs. Each break jumps past the return to the
        // throw below, with id still naming the view that failed.
        missingId:
        {
            ConstraintLayout container = (ConstraintLayout) rootView;
            id = R.id.info_left_panel;
            // The explicit cast makes the same check the generic return would. A view of another
            // type with this ID throws ClassCastException.
            LinearLayout leftPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (leftPanel == null) {
                break missingId;
            }

            // May be absent, so it is not checked
            TextView firstLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.first_label);

            // Optional lookups do not update id, so a failure after one of them still reports the
            // required ID set just before it, such as second_label here.
            id = R.id.second_label;
            TextView secondLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.info_right_panel;
            LinearLayout rightPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (rightPanel == null) {
                break missingId;
            }

            // May be absent, so it is not checked
            TextView thirdLabel = (TextView) ViewBindings.findChildViewById(rootView, R.id.third_label);

            // separator is required even though it is a bare View; only its presence is checked,
            // not its type.
            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.fourth_label;
            TextView fourthLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fourthLabel == null) {
                break missingId;
            }

            id = R.id.fifth_label;
            TextView fifthLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fifthLabel == null) {
                break missingId;
            }

            id = R.id.sixth_label;
            TextView sixthLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sixthLabel == null) {
                break missingId;
            }

            // Reached only when all seven required children were found. The two optional labels
            // are passed as found and may be null.
            return new InfoPanelBinding((ConstraintLayout) rootView, container, leftPanel, firstLabel, secondLabel, rightPanel, thirdLabel, separator, fourthLabel, fifthLabel, sixthLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);

        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
