/*
 * Binds a layout whose ConstraintLayout root holds one required GamepadView, found by id and
 * exposed as a field. inflate creates R.layout.gamepad_layout, optionally attaches it to a parent,
 * then calls bind. bind throws NullPointerException naming the id if the view is missing.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.gamepad.view.widget.GamepadView;

public final class GamepadLayoutBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final GamepadView gamepadView;

    private GamepadLayoutBinding(ConstraintLayout root, GamepadView gamepadView) {
        this.root = root;
        this.gamepadView = gamepadView;
    }


    /**
     * With only one required view there is no labeled block, so the check throws directly.
     */
    public static GamepadLayoutBinding bind(@NonNull View rootView) {
        View view;
        int id;
        id = R.id.gamepadView;
        view = ViewBindings.findChildViewById(rootView, id);
        GamepadView gamepadView = (GamepadView) view;
        if (view == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new GamepadLayoutBinding(
                (ConstraintLayout) rootView,
                gamepadView
        );
    }

    /**
     * Inflates with no parent and no attachment by delegating to the three-argument form.
     */
    public static GamepadLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    /**
     * parent only supplies layout params during inflation. The explicit addView runs only when
     * attachToParent is true, and then parent must be non-null.
     */
    public static GamepadLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.gamepad_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
