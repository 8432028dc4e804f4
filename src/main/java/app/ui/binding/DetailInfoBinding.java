/*
 * Maps an already inflated detail layout, rooted at a ConstraintLayout, onto typed view fields;
 * there is no inflate here. bind looks up seven children by id. The label, action, left and right
 * button views may be absent and are stored as null. The value, note and status text views are
 * required and are checked in that order, and the first one missing ends in a
 * NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

public final class DetailInfoBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final TextView labelView;
    public final CompoundButton actionButton;
    /**
     * Same object as root, because bind passes the one cast root view for both.
     */
    public final ConstraintLayout container;
    public final TextView valueView;
    public final CompoundButton leftButton;
    public final CompoundButton rightButton;
    public final TextView noteView;
    public final TextView statusView;

    private DetailInfoBinding(
        ConstraintLayout root,
        TextView labelView,
        CompoundButton actionButton,
        ConstraintLayout container,
        TextView valueView,
        CompoundButton leftButton,
        CompoundButton rightButton,
        TextView noteView,
        TextView statusView
    ) {
        this.root = root;
        this.labelView = labelView;
        this.actionButton = actionButton;
        this.container = container;
        this.valueView = valueView;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.noteView = noteView;
        this.statusView = statusView;
    }

    public static DetailInfoBinding bind(View view) {
        TextView labelView = ViewBindings.findChildViewById(view, R.id.detail_label);
        CompoundButton actionButton = ViewBindings.findChildViewById(view, R.id.detail_action_button);
        // This cast throws ClassCastException if the bound view is not a ConstraintLayout, which
        // happens before any required child is checked.
        ConstraintLayout container = (ConstraintLayout) view;
        // id holds the last required id looked up, so the thrown message names the view that was
        // missing. For example, if the value view is found but the note view is not, the message
        // names detail_note.
        int id = R.id.detail_value;
        TextView valueView = ViewBindings.findChildViewById(view, id);
        if (valueView != null) {
            CompoundButton leftButton = ViewBindings.findChildViewById(view, R.id.detail_left_button);
            CompoundButton rightButton = ViewBindings.findChildViewById(view, R.id.detail_right_button);
            id = R.id.detail_note;
            TextView noteView = ViewBindings.findChildViewById(view, id);
            if (noteView != null) {
                id = R.id.detail_status;
                TextView statusView = ViewBindings.findChildViewById(view, id);
                if (statusView != null) {
                    return new DetailInfoBinding(
                        container,
                        labelView,
                        actionButton,
                        container,
                        valueView,
                        leftButton,
                        rightButton,
                        noteView,
                        statusView
                    );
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
