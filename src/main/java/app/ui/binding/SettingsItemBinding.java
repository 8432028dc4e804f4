/*
 * Binds the views of the settings_item layout, whose ids come from R2, to typed fields: two
 * buttons, four text views and three views stored as dividers. inflate builds the tree and passes
 * its root to bind. bind finds the nine children in a fixed order. It then either constructs the
 * binding, casting the root to ConstraintLayout, or throws, naming the first missing id.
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

public final class SettingsItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CompoundButton firstButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Filled from the view with id content_area, the same R2 id CompoundTextBinding binds as its
     * contentLayout. It is typed as a plain View, so any view type with that id passes.
     */
    @NonNull
    public final View dividerOne;

    /**
     * Filled from the view with id divider.
     */
    @NonNull
    public final View dividerTwo;

    /**
     * Filled from the view with id bottom_divider.
     */
    @NonNull
    public final View dividerThree;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final CompoundButton secondButton;

    private SettingsItemBinding(@NonNull ConstraintLayout rootView, @NonNull CompoundButton firstButton,
            @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull View dividerOne,
            @NonNull View dividerTwo, @NonNull View dividerThree, @NonNull TextView valueText,
            @NonNull TextView labelText, @NonNull CompoundButton secondButton) {
        this.rootView=rootView;
        this.firstButton=firstButton;
        this.titleText=titleText;
        this.subtitleText=subtitleText;
        this.dividerOne=dividerOne;
        this.dividerTwo=dividerTwo;
        this.dividerThree=dividerThree;
        this.valueText=valueText;
        this.labelText=labelText;
        this.secondButton=secondButton;
        }


    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, leaving the root unattached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only. attachToParent true needs a non-null parent, or
        // addView throws NullPointerException.
        View root = inflater.inflate(R2.LayoutIds.settings_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingsItemBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each failed lookup breaks out with id set to the id just searched. For example, if the
        // first three children are found but content_area is missing, the message names
        // content_area and the remaining five are never looked up.
        missingId: {
            id = R2.IdRes.first_button;
            CompoundButton firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R2.IdRes.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R2.IdRes.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R2.IdRes.content_area;
            View dividerOne = ViewBindings.findChildViewById(rootView, id);
            if (dividerOne == null) {
                break missingId;
            }

            id = R2.IdRes.divider;
            View dividerTwo = ViewBindings.findChildViewById(rootView, id);
            if (dividerTwo == null) {
                break missingId;
            }

            id = R2.IdRes.bottom_divider;
            View dividerThree = ViewBindings.findChildViewById(rootView, id);
            if (dividerThree == null) {
                break missingId;
            }

            id = R2.IdRes.value_text;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R2.IdRes.label_text;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R2.IdRes.second_button;
            CompoundButton secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            // The root is cast only after all nine children are found; a root of another type
            // throws ClassCastException here.
            return new SettingsItemBinding((ConstraintLayout) rootView, firstButton, titleText, subtitleText,
                    dividerOne, dividerTwo, dividerThree, valueText, labelText, secondButton);
        }
        // Converts the int id to its package:type/entry name; an id unknown to the root's
        // resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
