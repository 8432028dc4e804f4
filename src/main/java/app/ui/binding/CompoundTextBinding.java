/*
 * Binds the views of the compound_text layout, whose id comes from R2.LayoutIds, to typed final
 * fields. inflate builds the view tree and hands its root to bind. bind looks up eight required
 * children by R2.IdRes ids in a fixed order. It then either builds the binding or throws, naming
 * the first id it failed to find. The root must be a ConstraintLayout, since bind casts it when
 * constructing the binding; callers then read the public fields or getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;
import com.sylemex.shadow.common.widget.view.CompoundText;

/**
 * Holds one reference per required child plus the root. Every field is final and set once by the
 * private constructor, so an instance only exists after bind has found all eight children.
 */
public final class CompoundTextBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CompoundButton toggleButton;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final View divider;

    @NonNull
    public final CompoundText primaryText;

    @NonNull
    public final CompoundText secondaryText;

    @NonNull
    public final CompoundButton actionButton;

    /**
     * Filled from the view with id value_text.
     */
    @NonNull
    public final TextView headerText;

    /**
     * Filled from the view with id label_text.
     */
    @NonNull
    public final TextView footerText;

    private CompoundTextBinding(@NonNull ConstraintLayout rootView, @NonNull CompoundButton toggleButton,
            @NonNull ConstraintLayout contentLayout, @NonNull View divider, @NonNull CompoundText primaryText,
            @NonNull CompoundText secondaryText, @NonNull CompoundButton actionButton, @NonNull TextView headerText,
            @NonNull TextView footerText) {
        this.rootView=rootView;
        this.toggleButton=toggleButton;
        this.contentLayout=contentLayout;
        this.divider=divider;
        this.primaryText=primaryText;
        this.secondaryText=secondaryText;
        this.actionButton=actionButton;
        this.headerText=headerText;
        this.footerText=footerText;
        }


    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CompoundTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is left
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CompoundTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build layout params for
        // that parent without adding the view; attaching is done below. If attachToParent is true,
        // parent must not be null, or addView throws NullPointerException.
        View root = inflater.inflate(R2.LayoutIds.compound_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CompoundTextBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // The labeled block gives one exit for every missing child: each failed lookup breaks out
        // with id still set to the id just searched, so the code after the block reports exactly
        // that view. For example, if first_button and content_area are found but divider is not,
        // id holds the divider id, the message names it, and the five later children are never
        // looked up.
        missingId: {
            id = R2.IdRes.first_button;
            CompoundButton toggleButton = ViewBindings.findChildViewById(rootView, id);
            if (toggleButton == null) {
                break missingId;
            }

            id = R2.IdRes.content_area;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R2.IdRes.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R2.IdRes.primary_text;
            CompoundText primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R2.IdRes.secondary_text;
            CompoundText secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            id = R2.IdRes.action_button;
            CompoundButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R2.IdRes.value_text;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R2.IdRes.label_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The cast to ConstraintLayout happens only after all eight children were found; a
            // root of another type throws ClassCastException here.
            return new CompoundTextBinding((ConstraintLayout) rootView, toggleButton, contentLayout, divider,
                    primaryText, secondaryText, actionButton, headerText, footerText);
        }
        // getResourceName turns the int id into its package:type/entry name for the message, and
        // throws Resources.NotFoundException itself if the id is unknown to the root's resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
