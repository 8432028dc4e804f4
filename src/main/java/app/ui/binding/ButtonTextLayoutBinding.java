/*
 * Wraps the button_text_layout tree in a ViewBinding with typed references to two CompoundButton
 * toggles plus title and subtitle TextViews. Callers either inflate the layout, optionally
 * attaching it to a parent, or pass an existing root to bind, which looks up all four children and
 * throws on the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class ButtonTextLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final CompoundButton firstToggle;

    public final TextView title;

    public final TextView subtitle;

    public final CompoundButton secondToggle;

    private ButtonTextLayoutBinding(ConstraintLayout rootView, CompoundButton firstToggle, TextView title, TextView subtitle, CompoundButton secondToggle) {
        this.rootView = rootView;
        this.firstToggle = firstToggle;
        this.title = title;
        this.subtitle = subtitle;
        this.secondToggle = secondToggle;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToParent false so bind sees a detached root, then adds it to parent by
     * hand. parent must be non-null whenever attachToParent is true, since addView is called on
     * it.
     */
    public static ButtonTextLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_text_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ButtonTextLayoutBinding bind(View rootView) {
        // Holds the ID of the latest lookup, so when the nested checks fall through it names the
        // first missing view. If title is absent, for example, id is still R.id.title when the
        // throw is reached.
        int id;
        id = R.id.first_toggle;
        CompoundButton firstToggle = ViewBindings.findChildViewById(rootView, id);
        if (firstToggle != null) {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = R.id.subtitle;
                TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                if (subtitle != null) {
                    id = R.id.second_toggle;
                    CompoundButton secondToggle = ViewBindings.findChildViewById(rootView, id);
                    if (secondToggle != null) {
                        // The cast throws ClassCastException if the root is not a
                        // ConstraintLayout.
                        return new ButtonTextLayoutBinding((ConstraintLayout) rootView, firstToggle, title, subtitle, secondToggle);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
