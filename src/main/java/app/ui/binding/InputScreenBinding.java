/*
 * Builds the binding for the input screen layout. inflate creates R.layout.input_screen,
 * optionally attaches it, and then calls bind, which resolves ten required children below the
 * root. The lookups run in declaration order, each nested inside the previous success, so the
 * first missing id ends the walk and becomes the subject of the thrown exception. The content
 * layout is the root itself, so contentLayout and getRoot return one object. Once built, the
 * binding only exposes fields and keeps no listeners or other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.FocusAwareConstraintLayout;
import com.sylemex.shadow.common.widget.view.FocusAwareRecyclerView;
import com.sylemex.shadow.home.input.InputHeaderView;

import app.R;

/** View binding for the input screen layout. */
public final class InputScreenBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final FocusAwareConstraintLayout focusLayout;
    public final androidx.appcompat.widget.AppCompatTextView title;
    public final InputHeaderView header;
    public final RecyclerView list;
    /**
     * Same instance as root, taken from the cast rootView inside bind.
     */
    public final ConstraintLayout contentLayout;
    public final TextView hint;
    public final ConstraintLayout footerLayout;
    /**
     * These three are plain View references, and bind checks only that they are present.
     */
    public final View dividerA;
    public final View dividerB;
    public final View dividerC;
    public final FocusAwareRecyclerView focusList;

    private InputScreenBinding(ConstraintLayout root,
            FocusAwareConstraintLayout focusLayout,
            AppCompatTextView title,
            InputHeaderView header,
            RecyclerView list,
            ConstraintLayout contentLayout,
            TextView hint,
            ConstraintLayout footerLayout,
            View dividerA,
            View dividerB,
            View dividerC,
            FocusAwareRecyclerView focusList) {
        this.root = root;
        this.focusLayout = focusLayout;
        this.title = title;
        this.header = header;
        this.list = list;
        this.contentLayout = contentLayout;
        this.hint = hint;
        this.footerLayout = footerLayout;
        this.dividerA = dividerA;
        this.dividerB = dividerB;
        this.dividerC = dividerC;
        this.focusList = focusList;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static InputScreenBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that parent only supplies layout params; attaching is left
        // to the step below, so bind always receives the inflated root itself.
        View view = inflater.inflate(R.layout.input_screen, parent, false);
        // parent must be non-null when this is true, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * All ten lookups are required: a null at any step skips the remaining ones and falls through
     * to the throw, so a partly built binding is never returned.
     */
    public static InputScreenBinding bind(View rootView) {
        int id;
        id = R.id.focusLayout;
        FocusAwareConstraintLayout focusLayout = ViewBindings.findChildViewById(rootView, id);
        if (focusLayout != null) {
            id = R.id.title;
            AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = R.id.header;
                InputHeaderView header = ViewBindings.findChildViewById(rootView, id);
                if (header != null) {
                    id = R.id.list;
                    RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                    if (list != null) {
                        // The root cast happens only after the first four children are found, so a
                        // root of another type throws ClassCastException here instead of reaching
                        // the later lookups.
                        ConstraintLayout contentLayout = (ConstraintLayout) rootView;

                        id = R.id.hint;
                        TextView hint = ViewBindings.findChildViewById(rootView, id);
                        if (hint != null) {
                            id = R.id.footerLayout;
                            ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                            if (footerLayout != null) {
                                id = R.id.dividerA;
                                View dividerA = ViewBindings.findChildViewById(rootView, id);
                                if (dividerA != null) {
                                    id = R.id.dividerB;
                                    View dividerB = ViewBindings.findChildViewById(rootView, id);
                                    if (dividerB != null) {
                                        id = R.id.dividerC;
                                        View dividerC = ViewBindings.findChildViewById(rootView, id);
                                        if (dividerC != null) {
                                            id = R.id.focusList;
                                            FocusAwareRecyclerView focusList = ViewBindings.findChildViewById(rootView, id);
                                            if (focusList != null) {
                                                return new InputScreenBinding(
                                                        (ConstraintLayout) rootView,
                                                        focusLayout,
                                                        title,
                                                        header,
                                                        list,
                                                        contentLayout,
                                                        hint,
                                                        footerLayout,
                                                        dividerA,
                                                        dividerB,
                                                        dividerC,
                                                        focusList);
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
        // Suppose focusLayout, title, header and list are present and hint is missing: id was last
        // set to R.id.hint, so the message names hint and not any of the later views that were
        // never looked up.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + resourceName);
    }
}
