/*
 * Binds a settings dialog layout rooted in a ConstraintLayout: a toggle, three rows each with a
 * title and subtitle, two value texts and three guidelines. inflate inflates
 * R.layout.dialog_settings, optionally adds it to a parent and calls bind. bind looks up every
 * child by id and passes them to the private constructor. Every view except the LinearLayout
 * container and the three guidelines is required. The first missing required view stops bind with
 * a NullPointerException naming its resource, while the optional views may be stored as null.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class DialogSettingsBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Typed as the imported custom CompoundButton, not the framework class of the same name, so
     * the layout's view must be of that class for the cast in bind to succeed.
     */
    public final CompoundButton toggleButton;
    /**
     * Optional: bind never null-checks it, so code using it must allow null.
     */
    public final LinearLayout container;
    public final ConstraintLayout row1;
    public final TextView title1;
    public final AppCompatTextView subtitle1;
    public final ConstraintLayout row2;
    public final TextView title2;
    public final AppCompatTextView subtitle2;
    public final ConstraintLayout row3;
    public final TextView title3;
    public final AppCompatTextView subtitle3;
    public final TextView value1;
    public final TextView value2;
    /**
     * The three guidelines are optional like container, and bind skips the null check for all of
     * them.
     */
    public final Guideline guidelineStart;
    public final Guideline guidelineMiddle;
    public final Guideline guidelineEnd;

    private DialogSettingsBinding(ConstraintLayout root, CompoundButton toggleButton, LinearLayout container, ConstraintLayout row1, TextView title1, AppCompatTextView subtitle1, ConstraintLayout row2, TextView title2, AppCompatTextView subtitle2, ConstraintLayout row3, TextView title3, AppCompatTextView subtitle3, TextView value1, TextView value2, Guideline guidelineStart, Guideline guidelineMiddle, Guideline guidelineEnd) {
        this.root = root;
        this.toggleButton = toggleButton;
        this.container = container;
        this.row1 = row1;
        this.title1 = title1;
        this.subtitle1 = subtitle1;
        this.row2 = row2;
        this.title2 = title2;
        this.subtitle2 = subtitle2;
        this.row3 = row3;
        this.title3 = title3;
        this.subtitle3 = subtitle3;
        this.value1 = value1;
        this.value2 = value2;
        this.guidelineStart = guidelineStart;
        this.guidelineMiddle = guidelineMiddle;
        this.guidelineEnd = guidelineEnd;
    }


    /**
     * Lookups run in declaration order: toggle, container, the three rows with their titles and
     * subtitles, the two values, then the guidelines. The first missing required view breaks out
     * of the block, so later views are never looked up. Only one missing id is reported per call,
     * even when several are absent.
     */
    public static DialogSettingsBinding bind(@NonNull View rootView) {
        View view;
        int id;
        missingId:
        {
            // id is updated before each lookup so the throw after the block can resolve the
            // failing view's name through getResourceName. For example, when row two is missing
            // the name ends in id/settingsRow2.
            id = R.id.settingsToggleButton;
            view = ViewBindings.findChildViewById(rootView, id);
            CompoundButton toggleButton = (CompoundButton) view;
            if (view == null) {
                break missingId;
            }

            // No null check follows, so a missing container does not stop binding.
            id = R.id.settingsContainer;
            view = ViewBindings.findChildViewById(rootView, id);
            LinearLayout container = (LinearLayout) view;

            id = R.id.settingsRow1;
            view = ViewBindings.findChildViewById(rootView, id);
            ConstraintLayout row1 = (ConstraintLayout) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsTitle1;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView title1 = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsSubtitle1;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView subtitle1 = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsRow2;
            view = ViewBindings.findChildViewById(rootView, id);
            ConstraintLayout row2 = (ConstraintLayout) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsTitle2;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView title2 = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsSubtitle2;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView subtitle2 = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsRow3;
            view = ViewBindings.findChildViewById(rootView, id);
            ConstraintLayout row3 = (ConstraintLayout) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsTitle3;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView title3 = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsSubtitle3;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView subtitle3 = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsValue1;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView value1 = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.settingsValue2;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView value2 = (TextView) view;
            if (view == null) {
                break missingId;
            }

            // The guidelines are cast straight from the lookup without going through view. id is
            // still updated, though nothing reads it again before the return.
            id = R.id.settingsGuidelineStart;
            Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, id);

            id = R.id.settingsGuidelineMiddle;
            Guideline guidelineMiddle = (Guideline) ViewBindings.findChildViewById(rootView, id);

            id = R.id.settingsGuidelineEnd;
            Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, id);

            // The root is cast here, so a root that is not a ConstraintLayout fails with
            // ClassCastException only after every child lookup has succeeded.
            return new DialogSettingsBinding(
                    (ConstraintLayout) rootView,
                    toggleButton,
                    container,
                    row1,
                    title1,
                    subtitle1,
                    row2,
                    title2,
                    subtitle2,
                    row3,
                    title3,
                    subtitle3,
                    value1,
                    value2,
                    guidelineStart,
                    guidelineMiddle,
                    guidelineEnd
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * Inflates without attaching, then adds the view to parent only when attachToParent is true,
     * and parent must be non-null in that case. Either way bind receives the inflated root, not
     * the parent.
     */
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.dialog_settings, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Returns the root captured in bind, the same view instance that was inflated or passed in.
     */
    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
