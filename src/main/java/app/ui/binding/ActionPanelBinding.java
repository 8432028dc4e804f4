/*
 * Wraps an already inflated panel whose root is a ConstraintLayout and exposes its child widgets
 * as typed final fields. The static bind looks up each child by id under the given root, then
 * hands every view to the private constructor. There is no inflate method here, so callers inflate
 * the layout themselves and pass its root. Only the action button, title text and footer text are
 * required: a missing one raises NullPointerException naming that id. The other seven fields may
 * hold null when their views are absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ActionPanelBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * May be null, because bind stores whatever the lookup for this id returns without checking
     * it.
     */
    public final AppCompatImageView logoImage;
    /**
     * Required: bind throws before construction when this view is missing, so it is non-null on
     * every instance.
     */
    public final AppCompatButton actionButton;
    public final AppCompatTextView titleText;
    public final LinearLayout buttonRow;
    public final ConstraintLayout detailLayout;
    public final AppCompatTextView detailText;
    public final AppCompatImageView detailImage;
    public final AppCompatTextView valueText;
    public final AppCompatTextView captionText;
    public final AppCompatTextView footerText;

    private ActionPanelBinding(ConstraintLayout root, AppCompatImageView logoImage, AppCompatButton actionButton, AppCompatTextView titleText, LinearLayout buttonRow, ConstraintLayout detailLayout, AppCompatTextView detailText, AppCompatImageView detailImage, AppCompatTextView valueText, AppCompatTextView captionText, AppCompatTextView footerText) {
        this.root = root;
        this.logoImage = logoImage;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.buttonRow = buttonRow;
        this.detailLayout = detailLayout;
        this.detailText = detailText;
        this.detailImage = detailImage;
        this.valueText = valueText;
        this.captionText = captionText;
        this.footerText = footerText;
    }


    /**
     * Looks up ten children in a fixed order and leaves the labeled block at the first missing
     * required one. Each result is cast before its null check, which still works because casting
     * null succeeds. A present view of the wrong class, though, throws ClassCastException here
     * rather than the missing-view error. The root itself is cast to ConstraintLayout, so any
     * other kind of root also throws ClassCastException.
     */
    public static ActionPanelBinding bind(@NonNull View rootView) {
        View view;
        int id;
        // Breaking out of this block skips the return and reaches the throw below, with id still
        // holding the lookup that failed.
        missingId:
        {
            // id is reassigned before every lookup, optional ones included, so the error names the
            // last id tried. For example, if the title text is missing, id equals
            // R.id.actionPanelTitleText at the break.
            id = R.id.actionPanelLogoImage;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView logoImage = (AppCompatImageView) view;

            id = R.id.actionPanelActionButton;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatButton actionButton = (AppCompatButton) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.actionPanelTitleText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView titleText = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            // The button row and the five views after it have no null check and are stored as
            // found, possibly null.
            id = R.id.actionPanelButtonRow;
            view = ViewBindings.findChildViewById(rootView, id);
            LinearLayout buttonRow = (LinearLayout) view;

            id = R.id.actionPanelDetailLayout;
            view = ViewBindings.findChildViewById(rootView, id);
            ConstraintLayout detailLayout = (ConstraintLayout) view;

            id = R.id.actionPanelDetailText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView detailText = (AppCompatTextView) view;

            id = R.id.actionPanelDetailImage;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView detailImage = (AppCompatImageView) view;

            id = R.id.actionPanelValueText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView valueText = (AppCompatTextView) view;

            id = R.id.actionPanelCaptionText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView captionText = (AppCompatTextView) view;

            id = R.id.actionPanelFooterText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView footerText = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            return new ActionPanelBinding(
                    (ConstraintLayout) rootView,
                    logoImage,
                    actionButton,
                    titleText,
                    buttonRow,
                    detailLayout,
                    detailText,
                    detailImage,
                    valueText,
                    captionText,
                    footerText
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * Returns the same view that was passed to bind, typed as ConstraintLayout.
     */
    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
