/*
 * Binds a ConstraintLayout root holding a Lottie animation view and a label, and requires both.
 * bind casts the root first, then looks up the animation before the label, and throws with the
 * resource name of the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import app.R;

/** Lottie animation bindings. */
public final class LottieBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * Alias of root: bind passes the same cast rootView for both.
     */
    public final ConstraintLayout content;
    public final LottieAnimationView animation;
    public final TextView label;

    private LottieBinding(ConstraintLayout root,
            ConstraintLayout content,
            LottieAnimationView animation,
            TextView label) {
        this.root = root;
        this.content = content;
        this.animation = animation;
        this.label = label;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static LottieBinding bind(View rootView) {
        int id;
        ConstraintLayout content = (ConstraintLayout) rootView;

        id = R.id.animation;
        LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
        if (animation != null) {
            id = R.id.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label != null) {
                return new LottieBinding(content, content, animation, label);
            }
        }
        // If the animation is found but the label is not, id is R.id.label here, so the message
        // names the label.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
