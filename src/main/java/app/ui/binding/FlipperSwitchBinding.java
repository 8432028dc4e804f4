/*
 * Binds the views of the flipper_switch layout to typed fields, including a nested ToolbarBinding
 * for the toolbar view. inflate creates the tree and passes its root to bind. bind finds five
 * required children in order and throws, naming the first missing id. The root is kept as a plain
 * View with no cast, so its type is never checked here.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class FlipperSwitchBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ViewFlipper flipper;

    @NonNull
    public final SwitchMaterial primarySwitch;

    /**
     * Nested binding built by ToolbarBinding.bind from the view with id toolbar.
     */
    @NonNull
    public final ToolbarBinding toolbarBinding;

    @NonNull
    public final View footerView;

    @NonNull
    public final SwitchMaterial secondarySwitch;

    private FlipperSwitchBinding(@NonNull View rootView, @NonNull ViewFlipper flipper,
            @NonNull SwitchMaterial primarySwitch, @NonNull ToolbarBinding toolbarBinding, @NonNull View footerView,
            @NonNull SwitchMaterial secondarySwitch) {
        this.rootView = rootView;
        this.flipper = flipper;
        this.primarySwitch = primarySwitch;
        this.toolbarBinding = toolbarBinding;
        this.footerView = footerView;
        this.secondarySwitch = secondarySwitch;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FlipperSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is used only for layout params. The view is attached below when
        // attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.flipper_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FlipperSwitchBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each failed lookup breaks out with id holding the id just searched, so only the first
        // missing view is reported. For example, a missing primary_switch stops the search before
        // toolbar is looked up, and ToolbarBinding.bind is never reached.
        missingId: {
            id = R.id.flipper;
            ViewFlipper flipper = ViewBindings.findChildViewById(rootView, id);
            if (flipper == null) {
                break missingId;
            }

            id = R.id.primary_switch;
            SwitchMaterial primarySwitch = ViewBindings.findChildViewById(rootView, id);
            if (primarySwitch == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // Runs only after the toolbar view was found. Any exception from ToolbarBinding.bind
            // leaves this method directly, bypassing the missing-id report below.
            ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

            id = R.id.footer_view;
            View footerView = ViewBindings.findChildViewById(rootView, id);
            if (footerView == null) {
                break missingId;
            }

            id = R.id.secondary_switch;
            SwitchMaterial secondarySwitch = ViewBindings.findChildViewById(rootView, id);
            if (secondarySwitch == null) {
                break missingId;
            }

            // rootView is passed as found, without a cast.
            return new FlipperSwitchBinding(rootView, flipper, primarySwitch, binding_toolbar, footerView,
                    secondarySwitch);
        }
        // getResourceName gives the package:type/entry name of the missing id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
