/*
 * Binds the views of the guideline_buttons layout: two guidelines, two option buttons and their
 * two labels. inflate builds the tree and passes its root to bind. bind finds all six children in
 * a fixed order. It then either constructs the binding, casting the root to ConstraintLayout, or
 * throws, naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

public final class GuidelineButtonsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Guideline fields are looked up like any other view and are required: a layout without
     * left_guideline or right_guideline fails bind.
     */
    @NonNull
    public final Guideline leftGuideline;

    @NonNull
    public final Guideline rightGuideline;

    @NonNull
    public final CompoundButton firstButton;

    @NonNull
    public final CompoundButton secondButton;

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final TextView secondLabel;

    private GuidelineButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline leftGuideline,
            @NonNull Guideline rightGuideline, @NonNull CompoundButton firstButton,
            @NonNull CompoundButton secondButton, @NonNull TextView firstLabel, @NonNull TextView secondLabel) {
        this.rootView=rootView;
        this.leftGuideline=leftGuideline;
        this.rightGuideline=rightGuideline;
        this.firstButton=firstButton;
        this.secondButton=secondButton;
        this.firstLabel=firstLabel;
        this.secondLabel=secondLabel;
        }


    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidelineButtonsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only. Attachment is done below when attachToParent is
        // true, which requires a non-null parent, since addView is called on it.
        View root = inflater.inflate(R.layout.guideline_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidelineButtonsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Every failed lookup breaks out with id holding the id just searched, so the thrown
        // message names the first missing child. For example, with both guidelines and both
        // buttons present but first_option_label missing, it names first_option_label, and
        // second_option_label is never checked.
        missingId: {
            id = R.id.left_guideline;
            Guideline leftGuideline = ViewBindings.findChildViewById(rootView, id);
            if (leftGuideline == null) {
                break missingId;
            }

            id = R.id.right_guideline;
            Guideline rightGuideline = ViewBindings.findChildViewById(rootView, id);
            if (rightGuideline == null) {
                break missingId;
            }

            id = R.id.first_option_button;
            CompoundButton firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.second_option_button;
            CompoundButton secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.first_option_label;
            TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                break missingId;
            }

            id = R.id.second_option_label;
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            // The root is cast only once all six children are found; a root of another type throws
            // ClassCastException here.
            return new GuidelineButtonsBinding((ConstraintLayout) rootView, leftGuideline, rightGuideline, firstButton,
                    secondButton, firstLabel, secondLabel);
        }
        // Converts the int id to its package:type/entry name for the message; an id unknown to the
        // root's resources throws Resources.NotFoundException here instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
