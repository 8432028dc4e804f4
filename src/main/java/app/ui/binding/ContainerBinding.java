/*
 * Turns the container layout into typed fields; its root is a ConstraintLayout that holds two
 * included layouts. inflate builds the view tree without attaching it, adds it to the parent if
 * asked, and then passes it to bind. bind finds each included child by id and wraps it in that
 * layout's own binding. A missing child ends in a NullPointerException naming its id.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ContainerBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final RemoteControlBinding subPanel;
    public final LottieLayoutBinding footer;

    private ContainerBinding(ConstraintLayout root, RemoteControlBinding subPanel, LottieLayoutBinding footer) {
        this.root = root;
        this.subPanel = subPanel;
        this.footer = footer;
    }

    public static ContainerBinding bind(View view) {
        // id is set again before each lookup, so the message at the end names whichever required
        // child was not found.
        int id = R.id.sub_panel;
        View child = ViewBindings.findChildViewById(view, id);
        if (child != null) {
            RemoteControlBinding subPanel = RemoteControlBinding.bind(child);
            id = R.id.footer_panel;
            child = ViewBindings.findChildViewById(view, id);
            if (child != null) {
                LottieLayoutBinding footer = LottieLayoutBinding.bind(child);
                return new ContainerBinding((ConstraintLayout) view, subPanel, footer);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets parent supply layout parameters without adding
        // the view. The next line does the adding, so a true flag with a null parent throws there.
        View view = inflater.inflate(R.layout.container, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
