/*
 * Binds the remote control layout, which has five image views, three item buttons, a divider and
 * an optional TabLayout under a ConstraintLayout root. bind walks the required lookups in
 * declaration order, each nested inside the previous success, and throws naming the first required
 * id that returns null. The tab lookup sits between divider and remoteButtonC but uses R.id.tabs
 * directly without touching id, so a missing tab view never stops the walk and never appears in
 * the error. There is no inflate method here, so callers supply an already inflated view.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.client.remote.views.RemoteControlItemButton;
import com.google.android.material.tabs.TabLayout;

import app.R;

/** Remote control bindings. */
public final class RemoteControlBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final androidx.appcompat.widget.AppCompatImageView iconA;
    public final androidx.appcompat.widget.AppCompatImageView iconB;
    public final androidx.appcompat.widget.AppCompatImageView iconC;
    public final androidx.appcompat.widget.AppCompatImageView iconD;
    public final RemoteControlItemButton remoteButtonA;
    public final RemoteControlItemButton remoteButtonB;
    public final androidx.appcompat.widget.AppCompatImageView iconE;
    /**
     * Checked only for presence as a View; no more specific type is relied on.
     */
    public final android.view.View divider;
    /**
     * Null when the inflated layout has no R.id.tabs view, so callers must check it before use.
     */
    public final TabLayout tabs;
    public final RemoteControlItemButton remoteButtonC;

    private RemoteControlBinding(ConstraintLayout root,
            AppCompatImageView iconA,
            AppCompatImageView iconB,
            AppCompatImageView iconC,
            AppCompatImageView iconD,
            RemoteControlItemButton remoteButtonA,
            RemoteControlItemButton remoteButtonB,
            AppCompatImageView iconE,
            View divider,
            TabLayout tabs,
            RemoteControlItemButton remoteButtonC) {
        this.root = root;
        this.iconA = iconA;
        this.iconB = iconB;
        this.iconC = iconC;
        this.iconD = iconD;
        this.remoteButtonA = remoteButtonA;
        this.remoteButtonB = remoteButtonB;
        this.iconE = iconE;
        this.divider = divider;
        this.tabs = tabs;
        this.remoteButtonC = remoteButtonC;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The root is cast only in the constructor call, after all required children are found, so a
     * root of the wrong type is reported only once every lookup has succeeded.
     */
    public static RemoteControlBinding bind(View rootView) {
        int id;
        id = R.id.iconA;
        AppCompatImageView iconA = ViewBindings.findChildViewById(rootView, id);
        if (iconA != null) {
            id = R.id.iconB;
            AppCompatImageView iconB = ViewBindings.findChildViewById(rootView, id);
            if (iconB != null) {
                id = R.id.iconC;
                AppCompatImageView iconC = ViewBindings.findChildViewById(rootView, id);
                if (iconC != null) {
                    id = R.id.iconD;
                    AppCompatImageView iconD = ViewBindings.findChildViewById(rootView, id);
                    if (iconD != null) {
                        id = R.id.remoteButtonA;
                        RemoteControlItemButton remoteButtonA = ViewBindings.findChildViewById(rootView, id);
                        if (remoteButtonA != null) {
                            id = R.id.remoteButtonB;
                            RemoteControlItemButton remoteButtonB = ViewBindings.findChildViewById(rootView, id);
                            if (remoteButtonB != null) {
                                id = R.id.iconE;
                                AppCompatImageView iconE = ViewBindings.findChildViewById(rootView, id);
                                if (iconE != null) {
                                    id = R.id.divider;
                                    View divider = ViewBindings.findChildViewById(rootView, id);
                                    if (divider != null) {
                                        // The tabs are optional in this layout.
                                        TabLayout tabs = ViewBindings.findChildViewById(rootView, R.id.tabs);
                                        // id is set afresh here, so even after a missing tab view
                                        // it reflects only required lookups.
                                        id = R.id.remoteButtonC;
                                        RemoteControlItemButton remoteButtonC = ViewBindings.findChildViewById(rootView, id);
                                        if (remoteButtonC != null) {
                                            return new RemoteControlBinding(
                                                    (ConstraintLayout) rootView,
                                                    iconA,
                                                    iconB,
                                                    iconC,
                                                    iconD,
                                                    remoteButtonA,
                                                    remoteButtonB,
                                                    iconE,
                                                    divider,
                                                    tabs,
                                                    remoteButtonC);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // If iconA through iconE and divider are present but both tabs and remoteButtonC are
        // absent, id holds R.id.remoteButtonC and the message names it; a missing tab view alone
        // still leads to a successful bind.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
