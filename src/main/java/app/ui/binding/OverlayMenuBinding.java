/*
 * Gives typed access to the renderer overlay menu: a coordinator layout, a nested icon-list panel,
 * a title, menu and sub-menu buttons, gamepad and touch-mode sub-menu views, a Group and a
 * ViewFlipper. inflate creates R.layout.overlay_menu and passes the view to bind, which resolves
 * every child in a fixed nested order and throws on the first missing one. The panel is bound
 * through IconListBinding, so the result holds a binding inside a binding, and the panel's own
 * children are checked as part of this bind. Every field is non-null once bind returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.client.renderer.overlay.views.OverlayGamepadSubMenuView;
import com.sylemex.shadow.client.renderer.overlay.views.OverlayMenuItemButton;
import com.sylemex.shadow.client.renderer.overlay.views.OverlaySubMenuItemButton;
import com.sylemex.shadow.client.renderer.overlay.views.OverlayTouchModeSubMenuView;

import app.R;

/** View binding for the renderer overlay menu layout. */
public final class OverlayMenuBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final CoordinatorLayout coordinatorLayout;
    /**
     * A binding rather than a view: its getRoot is the child found under R.id.panel, and its own
     * fields reach into that subtree.
     */
    public final IconListBinding panel;
    public final androidx.appcompat.widget.AppCompatTextView title;
    public final OverlaySubMenuItemButton subMenuItem;
    public final OverlayGamepadSubMenuView gamepadSubMenu;
    public final OverlayMenuItemButton menuItemA;
    /**
     * A ConstraintLayout Group, which refers to other views by id so that their visibility can be
     * set together, rather than containing them.
     */
    public final Group group;
    public final ViewFlipper flipper;
    /**
     * Same object as root, taken from the same cast rootView.
     */
    public final ConstraintLayout contentLayout;
    public final OverlayMenuItemButton menuItemB;
    public final OverlayMenuItemButton menuItemC;
    public final OverlayMenuItemButton menuItemD;
    public final OverlaySubMenuItemButton subMenuItemB;
    public final OverlayTouchModeSubMenuView touchModeSubMenu;
    public final OverlayMenuItemButton menuItemE;

    private OverlayMenuBinding(ConstraintLayout root,
            CoordinatorLayout coordinatorLayout,
            IconListBinding panel,
            AppCompatTextView title,
            OverlaySubMenuItemButton subMenuItem,
            OverlayGamepadSubMenuView gamepadSubMenu,
            OverlayMenuItemButton menuItemA,
            Group group,
            ViewFlipper flipper,
            ConstraintLayout contentLayout,
            OverlayMenuItemButton menuItemB,
            OverlayMenuItemButton menuItemC,
            OverlayMenuItemButton menuItemD,
            OverlaySubMenuItemButton subMenuItemB,
            OverlayTouchModeSubMenuView touchModeSubMenu,
            OverlayMenuItemButton menuItemE) {
        this.root = root;
        this.coordinatorLayout = coordinatorLayout;
        this.panel = panel;
        this.title = title;
        this.subMenuItem = subMenuItem;
        this.gamepadSubMenu = gamepadSubMenu;
        this.menuItemA = menuItemA;
        this.group = group;
        this.flipper = flipper;
        this.contentLayout = contentLayout;
        this.menuItemB = menuItemB;
        this.menuItemC = menuItemC;
        this.menuItemD = menuItemD;
        this.subMenuItemB = subMenuItemB;
        this.touchModeSubMenu = touchModeSubMenu;
        this.menuItemE = menuItemE;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static OverlayMenuBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that parent only supplies layout params; bind then always
        // works on the inflated root, whether or not it is added to parent.
        View view = inflater.inflate(R.layout.overlay_menu, parent, false);
        // parent must be non-null when this is true, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static OverlayMenuBinding bind(View rootView) {
        int id;
        id = R.id.coordinatorLayout;
        CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
        if (coordinatorLayout != null) {
            id = R.id.panel;
            // Looked up as a plain View because its typed form comes from IconListBinding.bind on
            // the next step.
            View panelView = ViewBindings.findChildViewById(rootView, id);
            if (panelView != null) {
                // This call can throw on its own. If the panel lacks panelIcon, focusList or
                // panelLabel, the NullPointerException names that inner id. A panel root that is
                // not a ConstraintLayout gives ClassCastException instead. Both happen before any
                // later lookup here, and the outer id, still R.id.panel, is not used because the
                // inner exception propagates.
                IconListBinding panel = IconListBinding.bind(panelView);

                id = R.id.title;
                AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
                if (title != null) {
                    id = R.id.subMenuItem;
                    OverlaySubMenuItemButton subMenuItem = ViewBindings.findChildViewById(rootView, id);
                    if (subMenuItem != null) {
                        id = R.id.gamepadSubMenu;
                        OverlayGamepadSubMenuView gamepadSubMenu = ViewBindings.findChildViewById(rootView, id);
                        if (gamepadSubMenu != null) {
                            id = R.id.menuItemA;
                            OverlayMenuItemButton menuItemA = ViewBindings.findChildViewById(rootView, id);
                            if (menuItemA != null) {
                                id = R.id.group;
                                // Group is a View subclass placed in the layout, so the same child
                                // lookup finds it even though it draws nothing.
                                Group group = ViewBindings.findChildViewById(rootView, id);
                                if (group != null) {
                                    id = R.id.flipper;
                                    ViewFlipper flipper = ViewBindings.findChildViewById(rootView, id);
                                    if (flipper != null) {
                                        // Cast after seven lookups have succeeded; a root that is
                                        // not a ConstraintLayout fails here with
                                        // ClassCastException, not with the missing-view message.
                                        ConstraintLayout contentLayout = (ConstraintLayout) rootView;

                                        id = R.id.menuItemB;
                                        OverlayMenuItemButton menuItemB = ViewBindings.findChildViewById(rootView, id);
                                        if (menuItemB != null) {
                                            id = R.id.menuItemC;
                                            OverlayMenuItemButton menuItemC = ViewBindings.findChildViewById(rootView, id);
                                            if (menuItemC != null) {
                                                id = R.id.menuItemD;
                                                OverlayMenuItemButton menuItemD = ViewBindings.findChildViewById(rootView, id);
                                                if (menuItemD != null) {
                                                    id = R.id.subMenuItemB;
                                                    OverlaySubMenuItemButton subMenuItemB = ViewBindings.findChildViewById(rootView, id);
                                                    if (subMenuItemB != null) {
                                                        id = R.id.touchModeSubMenu;
                                                        OverlayTouchModeSubMenuView touchModeSubMenu = ViewBindings.findChildViewById(rootView, id);
                                                        if (touchModeSubMenu != null) {
                                                            id = R.id.menuItemE;
                                                            OverlayMenuItemButton menuItemE = ViewBindings.findChildViewById(rootView, id);
                                                            if (menuItemE != null) {
                                                                return new OverlayMenuBinding(
                                                                        (ConstraintLayout) rootView,
                                                                        coordinatorLayout,
                                                                        panel,
                                                                        title,
                                                                        subMenuItem,
                                                                        gamepadSubMenu,
                                                                        menuItemA,
                                                                        group,
                                                                        flipper,
                                                                        contentLayout,
                                                                        menuItemB,
                                                                        menuItemC,
                                                                        menuItemD,
                                                                        subMenuItemB,
                                                                        touchModeSubMenu,
                                                                        menuItemE);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when an outer lookup returned null. If everything up to flipper is present
        // and menuItemB is missing, id holds R.id.menuItemB and the message names it, while the
        // later buttons and sub-menus are never searched.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
