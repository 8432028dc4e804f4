/*
 * Binds the focusable_menu_layout tree, whose root is a FocusAwareConstraintLayout. It exposes
 * four guidelines, an input header, a caption, a divider, a spacer, four CompoundMenuItem entries,
 * a banner, a heading and a badge. Inflation follows the usual path: inflate detached, optionally
 * attach, then call bind. Most children are optional in bind; only heading and badge are required,
 * and every other child field may be null, so callers must null-check them before use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.sylemex.shadow.common.widget.view.CompoundMenuItem;
import com.sylemex.shadow.common.widget.view.FocusAwareConstraintLayout;
import com.sylemex.shadow.common.widget.view.GradientImageView;
import com.sylemex.shadow.common.widget.view.GradientTextView;
import com.sylemex.shadow.home.input.InputHeaderView;

public final class FocusableMenuLayoutBinding implements ViewBinding {
    /**
     * Same object as container; both come from casting the root passed to bind.
     */
    private final FocusAwareConstraintLayout rootView;

    public final FocusAwareConstraintLayout container;

    public final Guideline firstGuideline;

    public final Guideline secondGuideline;

    public final Guideline thirdGuideline;

    public final Guideline fourthGuideline;

    public final InputHeaderView inputHeader;

    public final AppCompatTextView caption;

    public final View divider;

    public final CompoundMenuItem firstMenuItem;

    public final CompoundMenuItem secondMenuItem;

    public final CompoundMenuItem thirdMenuItem;

    public final View spacer;

    public final CompoundMenuItem fourthMenuItem;

    public final GradientImageView banner;

    public final GradientTextView heading;

    public final AppCompatImageView badge;

    private FocusableMenuLayoutBinding(FocusAwareConstraintLayout rootView, FocusAwareConstraintLayout container, Guideline firstGuideline, Guideline secondGuideline, Guideline thirdGuideline, Guideline fourthGuideline, InputHeaderView inputHeader, AppCompatTextView caption, View divider, CompoundMenuItem firstMenuItem, CompoundMenuItem secondMenuItem, CompoundMenuItem thirdMenuItem, View spacer, CompoundMenuItem fourthMenuItem, GradientImageView banner, GradientTextView heading, AppCompatImageView badge) {
        this.rootView = rootView;
        this.container = container;
        this.firstGuideline = firstGuideline;
        this.secondGuideline = secondGuideline;
        this.thirdGuideline = thirdGuideline;
        this.fourthGuideline = fourthGuideline;
        this.inputHeader = inputHeader;
        this.caption = caption;
        this.divider = divider;
        this.firstMenuItem = firstMenuItem;
        this.secondMenuItem = secondMenuItem;
        this.thirdMenuItem = thirdMenuItem;
        this.spacer = spacer;
        this.fourthMenuItem = fourthMenuItem;
        this.banner = banner;
        this.heading = heading;
        this.badge = badge;
    }

    @Override
    public FocusAwareConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root is neither attached nor given parent-derived layout
     * params.
     */
    public static FocusableMenuLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attaches by hand after inflating detached. parent must be non-null when attachToParent is
     * true.
     */
    public static FocusableMenuLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.focusable_menu_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FocusableMenuLayoutBinding bind(View rootView) {
        // The root is cast rather than searched for, because findChildViewById looks only below
        // the root. A root of another type throws ClassCastException here, before any lookup.
        FocusAwareConstraintLayout container = (FocusAwareConstraintLayout) rootView;
        // These views may be absent, so they are not checked and may be null
        Guideline firstGuideline = ViewBindings.findChildViewById(rootView, R.id.first_guideline);
        Guideline secondGuideline = ViewBindings.findChildViewById(rootView, R.id.second_guideline);
        Guideline thirdGuideline = ViewBindings.findChildViewById(rootView, R.id.third_guideline);
        Guideline fourthGuideline = ViewBindings.findChildViewById(rootView, R.id.fourth_guideline);
        // Each optional result goes straight into a typed local. A view that has the ID but a
        // different class fails that implicit cast with ClassCastException instead of yielding
        // null.
        InputHeaderView inputHeader = ViewBindings.findChildViewById(rootView, R.id.input_header);
        AppCompatTextView caption = ViewBindings.findChildViewById(rootView, R.id.caption);
        View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
        CompoundMenuItem firstMenuItem = ViewBindings.findChildViewById(rootView, R.id.first_menu_item);
        CompoundMenuItem secondMenuItem = ViewBindings.findChildViewById(rootView, R.id.second_menu_item);
        CompoundMenuItem thirdMenuItem = ViewBindings.findChildViewById(rootView, R.id.third_menu_item);
        View spacer = ViewBindings.findChildViewById(rootView, R.id.spacer);
        CompoundMenuItem fourthMenuItem = ViewBindings.findChildViewById(rootView, R.id.fourth_menu_item);
        GradientImageView banner = ViewBindings.findChildViewById(rootView, R.id.banner);
        // id is set before each required lookup. If heading is missing, the message names heading;
        // if only badge is missing, it names badge.
        int id = R.id.heading;
        GradientTextView heading = ViewBindings.findChildViewById(rootView, id);
        if (heading != null) {
            id = R.id.badge;
            AppCompatImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge != null) {
                // Reached only when both heading and badge exist. The thirteen optional views are
                // passed through whether or not they were found.
                return new FocusableMenuLayoutBinding((FocusAwareConstraintLayout) rootView, container, firstGuideline, secondGuideline, thirdGuideline, fourthGuideline, inputHeader, caption, divider, firstMenuItem, secondMenuItem, thirdMenuItem, spacer, fourthMenuItem, banner, heading, badge);
            }
        }
        // The optional lookups never change id, so this message always names one of the two
        // required IDs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
