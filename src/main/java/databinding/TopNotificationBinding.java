/*
 * Binds the notification card: inflate goes through bind, which looks up the icon, title and
 * subtitle under the given root and hands them to the private constructor. Only the three-argument
 * inflate exists, so a caller always passes parent and attachToParent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.R;

/**
 * Typed references to the notification card: its icon, title and subtitle.
 */
public final class TopNotificationBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatImageView icon;
    public final TextView title;
    public final TextView subtitle;

    private TopNotificationBinding(ConstraintLayout root, AppCompatImageView icon, TextView title, TextView subtitle) {
        this.root = root;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static TopNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachment off and added by hand, so bind receives the card's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.top_notification, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws here.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * All three children are required; the first one missing ends in the exception naming its ID.
     */
    public static TopNotificationBinding bind(@NonNull View rootView) {
        // Each ID is stored in id before its lookup, so when a view is missing, the error reports
        // that ID.
        int id = R.id.top_notification_icon;
        AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = R.id.top_notification_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = R.id.top_notification_subtitle;
                TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                if (subtitle != null) {
                    // rootView is cast to ConstraintLayout; a card layout whose root is another
                    // view type throws ClassCastException.
                    return new TopNotificationBinding((ConstraintLayout) rootView, icon, title, subtitle);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
