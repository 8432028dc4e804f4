/*
 * Binds the views of the guideline_overlay layout, where five of the fields stay null when their
 * views are absent. bind looks up every child in a fixed order. A missing nullable view is stored
 * as null, while a missing required view ends the search with a NullPointerException naming its
 * id. The root must be a ConstraintLayout and is also stored as contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;
import com.sylemex.shadow.common.widget.view.HighlightGradientTextView;

import app.R;

public final class GuidelineOverlayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @Nullable
    public final Guideline startGuideline;

    @Nullable
    public final Guideline centerGuideline;

    @Nullable
    public final Guideline endGuideline;

    @NonNull
    public final AppCompatImageView leftIcon;

    @Nullable
    public final AppCompatImageView rightIcon;

    @NonNull
    public final CompoundButton actionButton;

    @Nullable
    public final TextView titleText;

    @NonNull
    public final View dividerView;

    /**
     * Not a child view: bind stores the root itself here, so it is the same view as getRoot.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final HighlightGradientTextView highlightText;

    private GuidelineOverlayBinding(@NonNull ConstraintLayout rootView, @Nullable Guideline startGuideline,
            @Nullable Guideline centerGuideline, @Nullable Guideline endGuideline,
            @NonNull AppCompatImageView leftIcon, @Nullable AppCompatImageView rightIcon,
            @NonNull CompoundButton actionButton, @Nullable TextView titleText, @NonNull View dividerView,
            @NonNull ConstraintLayout contentLayout, @NonNull TextView subtitleText,
            @NonNull HighlightGradientTextView highlightText) {
        this.rootView=rootView;
        this.startGuideline=startGuideline;
        this.centerGuideline=centerGuideline;
        this.endGuideline=endGuideline;
        this.leftIcon=leftIcon;
        this.rightIcon=rightIcon;
        this.actionButton=actionButton;
        this.titleText=titleText;
        this.dividerView=dividerView;
        this.contentLayout=contentLayout;
        this.subtitleText=subtitleText;
        this.highlightText=highlightText;
        }


    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GuidelineOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, leaving the root unattached and without container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuidelineOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent gives layout params only. attachToParent true needs a non-null parent, since
        // addView is called on it.
        View root = inflater.inflate(R.layout.guideline_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GuidelineOverlayBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing;
        // the guidelines, the right icon and the title are optional.
        int id;
        // The nullable lookups neither assign id nor break, so when the block is left, id holds
        // the id of a required view. left_icon is the first id that can be reported.
        missingId: {
            Guideline startGuideline = ViewBindings.findChildViewById(rootView, R.id.start_guideline);

            Guideline centerGuideline = ViewBindings.findChildViewById(rootView, R.id.center_guideline);

            Guideline endGuideline = ViewBindings.findChildViewById(rootView, R.id.end_guideline);

            id = R.id.left_icon;
            AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            // Null when right_icon is absent; unlike a missing leftIcon, this does not end the
            // search.
            AppCompatImageView rightIcon = ViewBindings.findChildViewById(rootView, R.id.right_icon);

            id = R.id.overlay_button;
            CompoundButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            TextView titleText = ViewBindings.findChildViewById(rootView, R.id.overlay_title);

            id = R.id.overlay_divider;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            // The cast runs after the divider check. A root that is not a ConstraintLayout
            // therefore reports a missing left_icon, overlay_button or overlay_divider first if
            // one is absent, and otherwise throws ClassCastException here.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;
            id = R.id.overlay_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.highlight_text;
            HighlightGradientTextView highlightText = ViewBindings.findChildViewById(rootView, id);
            if (highlightText == null) {
                break missingId;
            }

            // Passes the root both as rootView and as contentLayout, alongside whatever nulls the
            // nullable lookups produced.
            return new GuidelineOverlayBinding((ConstraintLayout) rootView, startGuideline, centerGuideline,
                    endGuideline, leftIcon, rightIcon, actionButton, titleText, dividerView, contentLayout,
                    subtitleText, highlightText);
        }
        // Converts the int id to its package:type/entry name. For example, a missing
        // highlight_text leaves id at that value and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
