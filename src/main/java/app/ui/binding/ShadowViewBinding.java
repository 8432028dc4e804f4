/*
 * Binds a ConstraintLayout root holding one required ShadowView. bind looks the view up by id and
 * throws NullPointerException naming that id when it is absent. There is no inflate method, so
 * callers pass an already inflated root.
 */
package app.ui.binding;

import app.R;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.client.renderer.views.shadow.ShadowView;

public final class ShadowViewBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final ShadowView shadowView;

    private ShadowViewBinding(ConstraintLayout root, ConstraintLayout content, ShadowView shadowView) {
        this.root = root;
        this.content = content;
        this.shadowView = shadowView;
    }

    /**
     * Another reference to the root: bind passes the same cast view as both root and content.
     */
    public final ConstraintLayout content;

    /**
     * The root is cast before the lookup, so a root that is not a ConstraintLayout throws
     * ClassCastException even when the ShadowView is present.
     */
    public static ShadowViewBinding bind(@NonNull View rootView) {
        ConstraintLayout content = (ConstraintLayout) rootView;
        View view;
        int id;
        id = R.id.shadowView;
        view = ViewBindings.findChildViewById(rootView, id);
        ShadowView shadowView = (ShadowView) view;
        if (view == null) {
            throw new NullPointerException(
                    "Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        return new ShadowViewBinding(
                content,
                content,
                shadowView
        );
    }

    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
