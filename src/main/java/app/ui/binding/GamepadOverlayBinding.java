/*
 * Binds the views of the gamepad_overlay layout, including two nested bindings for the header and
 * footer views. inflate creates the tree and passes its root to bind. bind first casts the root to
 * ConstraintLayout, then finds seven required children in order, wrapping the header and footer
 * views with their own bind methods. The root is stored twice: as rootView for getRoot and as
 * contentLayout. A missing child ends in a NullPointerException naming its id.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.client.renderer.views.DraggableLogoView;
import com.sylemex.shadow.client.renderer.views.SoftKeyboardInterceptorView;
import com.sylemex.shadow.common.widget.view.TopNotificationView;
import com.sylemex.shadow.gamepad.view.widget.GamepadView;

public final class GamepadOverlayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not a child view: bind stores the root itself here, so it is the same object getRoot
     * returns.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final GamepadView gamepadView;

    @NonNull
    public final DraggableLogoView logoView;

    @NonNull
    public final TextView statusText;

    /**
     * Wraps the included header layout. ShadowViewBinding.bind has already checked the views
     * inside it.
     */
    @NonNull
    public final ShadowViewBinding headerBinding;

    /**
     * Built by LottieLayoutBinding.bind from the view with id footer_layout.
     */
    @NonNull
    public final LottieLayoutBinding footerBinding;

    @NonNull
    public final SoftKeyboardInterceptorView keyboardInterceptorView;

    @NonNull
    public final TopNotificationView notificationView;

    private GamepadOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout,
                         @NonNull GamepadView gamepadView, @NonNull DraggableLogoView logoView, @NonNull TextView statusText, @NonNull ShadowViewBinding headerBinding, @NonNull LottieLayoutBinding footerBinding, @NonNull SoftKeyboardInterceptorView keyboardInterceptorView, @NonNull TopNotificationView notificationView) {
        this.rootView=rootView;
        this.contentLayout=contentLayout;
        this.gamepadView=gamepadView;
        this.logoView=logoView;
        this.statusText=statusText;
        this.headerBinding=headerBinding;
        this.footerBinding=footerBinding;
        this.keyboardInterceptorView=keyboardInterceptorView;
        this.notificationView=notificationView;
        }


    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GamepadOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is left unattached and gets no container layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GamepadOverlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // A non-null parent only supplies layout params here. Attaching with attachToParent true
        // needs a non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.gamepad_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GamepadOverlayBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each failed lookup breaks out with id set to the id just searched, and the code after
        // the block turns that id into the error. For example, if gamepad_view and logo_view are
        // found but status_text is not, the message names status_text.
        missingId: {
            // The cast runs before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException even when every child is present.
            ConstraintLayout childView = (ConstraintLayout) rootView;
            id = R.id.gamepad_view;
            GamepadView gamepadView = ViewBindings.findChildViewById(rootView, id);
            if (gamepadView == null) {
                break missingId;
            }

            id = R.id.logo_view;
            DraggableLogoView logoView = ViewBindings.findChildViewById(rootView, id);
            if (logoView == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.header_layout;
            View headerBinding = ViewBindings.findChildViewById(rootView, id);
            if (headerBinding == null) {
                break missingId;
            }
            // An exception from a nested bind leaves this method directly, without passing through
            // the missing-id report below.
            ShadowViewBinding binding_headerBinding = ShadowViewBinding.bind(headerBinding);

            id = R.id.footer_layout;
            View footerBinding = ViewBindings.findChildViewById(rootView, id);
            if (footerBinding == null) {
                break missingId;
            }
            // Runs only after footer_layout was found; the same direct exit applies to any
            // exception from LottieLayoutBinding.bind.
            LottieLayoutBinding binding_footerBinding = LottieLayoutBinding.bind(footerBinding);

            id = R.id.keyboard_interceptor;
            SoftKeyboardInterceptorView keyboardInterceptorView = ViewBindings.findChildViewById(rootView, id);
            if (keyboardInterceptorView == null) {
                break missingId;
            }

            id = R.id.top_notification;
            TopNotificationView notificationView = ViewBindings.findChildViewById(rootView, id);
            if (notificationView == null) {
                break missingId;
            }

            // childView and the cast rootView are the same object, so contentLayout and getRoot
            // refer to one view.
            return new GamepadOverlayBinding((ConstraintLayout) rootView, childView, gamepadView, logoView, statusText,
                    binding_headerBinding, binding_footerBinding, keyboardInterceptorView, notificationView);
        }
        // getResourceName gives the package:type/entry name for the message. An id unknown to the
        // root's resources makes it throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
