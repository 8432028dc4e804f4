/*
 * Binds the slider_layout tree: the ConstraintLayout root (also exposed as container), a Material
 * Slider, an icon, and title, subtitle, minimum, maximum and value TextViews. inflate builds the
 * tree detached, attaches it only on request, and passes the root to bind. bind resolves all seven
 * children in a fixed nested order and throws naming the first missing one, so every field of a
 * returned binding is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

import com.google.android.material.slider.Slider;

public final class SliderLayoutBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    public final ConstraintLayout container;

    public final Slider slider;

    public final AppCompatImageView icon;

    public final TextView title;

    public final TextView subtitle;

    public final TextView minLabel;

    public final TextView maxLabel;

    public final TextView valueText;

    private SliderLayoutBinding(ConstraintLayout rootView, ConstraintLayout container, Slider slider, AppCompatImageView icon, TextView title, TextView subtitle, TextView minLabel, TextView maxLabel, TextView valueText) {
        this.rootView = rootView;
        this.container = container;
        this.slider = slider;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.valueText = valueText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * No one-argument overload exists here. Because attachment is done by hand, parent must be
     * non-null when attachToParent is true.
     */
    public static SliderLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.slider_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SliderLayoutBinding bind(View rootView) {
        // Set before each lookup. For example, if slider, icon, title and subtitle are found but
        // min_label is not, id is R.id.min_label when control reaches the throw.
        int id;
        // Cast up front, before any lookup, so a root of the wrong type throws ClassCastException
        // rather than a missing-view error.
        ConstraintLayout container = (ConstraintLayout) rootView;
        id = R.id.slider;
        // findChildViewById searches only beneath the root, never the root itself.
        Slider slider = ViewBindings.findChildViewById(rootView, id);
        if (slider != null) {
            id = R.id.slider_icon;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon != null) {
                id = R.id.slider_title;
                TextView title = ViewBindings.findChildViewById(rootView, id);
                if (title != null) {
                    id = R.id.slider_subtitle;
                    TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                    if (subtitle != null) {
                        id = R.id.min_label;
                        TextView minLabel = ViewBindings.findChildViewById(rootView, id);
                        if (minLabel != null) {
                            id = R.id.max_label;
                            TextView maxLabel = ViewBindings.findChildViewById(rootView, id);
                            if (maxLabel != null) {
                                id = R.id.value_text;
                                TextView valueText = ViewBindings.findChildViewById(rootView, id);
                                if (valueText != null) {
                                    return new SliderLayoutBinding((ConstraintLayout) rootView, container, slider, icon, title, subtitle, minLabel, maxLabel, valueText);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only from a failed lookup. getResourceName maps the int ID to its full resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
