/*
 * Binds a LinearLayout-rooted row of two icons and two texts. inflate creates R.layout.image_text,
 * optionally adds it to the parent and then calls bind. bind requires all four children and throws
 * NullPointerException naming the first one absent. The root stays typed as LinearLayout, unlike
 * the ConstraintLayout roots of the other bindings in this package.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ImageTextBinding implements ViewBinding {
    private final LinearLayout root;

    public final AppCompatImageView leftIcon;
    public final AppCompatImageView rightIcon;
    public final TextView primaryText;
    public final TextView secondaryText;

    private ImageTextBinding(LinearLayout root, AppCompatImageView leftIcon, AppCompatImageView rightIcon, TextView primaryText, TextView secondaryText) {
        this.root = root;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }


    /**
     * Checks the children in the order left icon, right icon, primary text, secondary text. If
     * both icons are absent, the error names only imageTextLeftIcon, because the first break ends
     * the lookups.
     */
    public static ImageTextBinding bind(@NonNull View rootView) {
        View view;
        int id;
        missingId:
        {
            id = R.id.imageTextLeftIcon;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView leftIcon = (AppCompatImageView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.imageTextRightIcon;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView rightIcon = (AppCompatImageView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.imageTextPrimaryText;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView primaryText = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.imageTextSecondaryText;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView secondaryText = (TextView) view;
            if (view == null) {
                break missingId;
            }

            // Casting the root to LinearLayout means a layout whose root is another kind of view
            // group fails here with ClassCastException.
            return new ImageTextBinding(
                    (LinearLayout) rootView,
                    leftIcon,
                    rightIcon,
                    primaryText,
                    secondaryText
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * parent only supplies layout params during inflation. addView runs only when attachToParent
     * is true, and then parent must be non-null.
     */
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public @NonNull LinearLayout getRoot() {
        return root;
    }
}
