/*
 * Creates and binds an item view made of an icon, two text lines, a LinearLayout and two value
 * texts, taking its ids and layout id from the res package rather than R. inflate builds the view
 * from LayoutIds.infoItem and hands it to bind. bind checks all six children in order and throws,
 * naming the first one absent. Every field is non-null after a successful bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import res.IdRes;
import res.LayoutIds;

/** Info item bindings. */
public final class InfoItemBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatImageView icon;
    public final TextView titleText;
    public final TextView subtitleText;
    public final LinearLayout infoList;
    public final TextView valueA;
    public final TextView valueB;

    private InfoItemBinding(ConstraintLayout root,
            AppCompatImageView icon,
            TextView titleText,
            TextView subtitleText,
            LinearLayout infoList,
            TextView valueA,
            TextView valueB) {
        this.root = root;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.infoList = infoList;
        this.valueA = valueA;
        this.valueB = valueB;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static InfoItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without adding the view. The view is then added below only if requested, and bind runs
        // on the inflated view itself rather than on parent.
        View view = inflater.inflate(LayoutIds.infoItem, parent, false);
        // When true, parent must be non-null, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Requires rootView to be a ConstraintLayout, but the cast happens only once all six children
     * are found, so a wrong root type surfaces as ClassCastException after the lookups succeed.
     */
    public static InfoItemBinding bind(View rootView) {
        int id;
        id = IdRes.icon;
        AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = IdRes.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
                id = IdRes.subtitleText;
                TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                if (subtitleText != null) {
                    id = IdRes.infoList;
                    LinearLayout infoList = ViewBindings.findChildViewById(rootView, id);
                    if (infoList != null) {
                        id = IdRes.valueA;
                        TextView valueA = ViewBindings.findChildViewById(rootView, id);
                        if (valueA != null) {
                            id = IdRes.valueB;
                            TextView valueB = ViewBindings.findChildViewById(rootView, id);
                            if (valueB != null) {
                                return new InfoItemBinding(
                                        (ConstraintLayout) rootView,
                                        icon,
                                        titleText,
                                        subtitleText,
                                        infoList,
                                        valueA,
                                        valueB);
                            }
                        }
                    }
                }
            }
        }
        // If icon, titleText and subtitleText are found but infoList is not, id holds
        // IdRes.infoList and the exception message carries that id's resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
