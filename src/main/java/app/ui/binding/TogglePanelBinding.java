/*
 * Maps an already inflated toggle panel, rooted at a ConstraintLayout, onto its buttons and texts;
 * there is no inflate here. bind requires the secondary button, the title and the subtitle,
 * checked in that order. It stores the primary button and the footer text even when they are null.
 * The first missing required view ends in a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

public final class TogglePanelBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final CompoundButton primaryButton;
    public final CompoundButton secondaryButton;
    /**
     * Same object as root, because bind passes the cast view for both.
     */
    public final ConstraintLayout container;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView footerView;

    private TogglePanelBinding(
        ConstraintLayout root,
        CompoundButton primaryButton,
        CompoundButton secondaryButton,
        ConstraintLayout container,
        TextView titleView,
        TextView subtitleView,
        TextView footerView
    ) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.container = container;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.footerView = footerView;
    }

    public static TogglePanelBinding bind(View view) {
        // Looked up before id is first set and never checked, so a missing primary button can
        // never be the view named in the exception.
        CompoundButton primaryButton = ViewBindings.findChildViewById(view, R.id.toggle_panel_primary);
        int id = R.id.toggle_panel_secondary;
        CompoundButton secondaryButton = ViewBindings.findChildViewById(view, id);
        if (secondaryButton != null) {
            ConstraintLayout container = (ConstraintLayout) view;
            id = R.id.toggle_panel_title;
            TextView titleView = ViewBindings.findChildViewById(view, id);
            if (titleView != null) {
                id = R.id.toggle_panel_subtitle;
                TextView subtitleView = ViewBindings.findChildViewById(view, id);
                if (subtitleView != null) {
                    // Fetched only after every required view is found, so this lookup is skipped
                    // entirely when bind is about to throw.
                    TextView footerView = ViewBindings.findChildViewById(view, R.id.toggle_panel_footer);
                    return new TogglePanelBinding(
                        container,
                        primaryButton,
                        secondaryButton,
                        container,
                        titleView,
                        subtitleView,
                        footerView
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
