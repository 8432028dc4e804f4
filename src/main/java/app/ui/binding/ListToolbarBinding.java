/*
 * Binds a list layout whose ConstraintLayout root holds guidelines, title texts, a toolbar, an
 * action bar, a RecyclerView, a content frame and an empty-state text. inflate builds the tree
 * detached, attaches it to parent on request and delegates to bind. Only the RecyclerView and the
 * empty text are required. Every other lookup may return null and is stored as it is, so callers
 * must null-check those fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class ListToolbarBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final Guideline startGuideline;
    /**
     * bind fills this from the guideline_center id, and fills startGuideline from
     * guideline_leading.
     */
    public final Guideline endGuideline;
    public final TextView titleView;
    public final TextView subtitleView;
    public final Toolbar toolbar;
    public final LinearLayoutCompat actionBar;
    public final RecyclerView listView;
    /**
     * Refers to the same ConstraintLayout as root.
     */
    public final ConstraintLayout container;
    public final FrameLayout contentFrame;
    public final TextView emptyView;

    private ListToolbarBinding(
        ConstraintLayout root,
        Guideline startGuideline,
        Guideline endGuideline,
        TextView titleView,
        TextView subtitleView,
        Toolbar toolbar,
        LinearLayoutCompat actionBar,
        RecyclerView listView,
        ConstraintLayout container,
        FrameLayout contentFrame,
        TextView emptyView
    ) {
        this.root = root;
        this.startGuideline = startGuideline;
        this.endGuideline = endGuideline;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.toolbar = toolbar;
        this.actionBar = actionBar;
        this.listView = listView;
        this.container = container;
        this.contentFrame = contentFrame;
        this.emptyView = emptyView;
    }

    /**
     * The six lookups before the list are optional and never throw. They run before the first
     * required check, so they happen even when bind then fails.
     */
    public static ListToolbarBinding bind(View view) {
        Guideline startGuideline = ViewBindings.findChildViewById(view, R.id.guideline_leading);
        Guideline endGuideline = ViewBindings.findChildViewById(view, R.id.guideline_center);
        TextView titleView = ViewBindings.findChildViewById(view, R.id.list_title);
        TextView subtitleView = ViewBindings.findChildViewById(view, R.id.list_subtitle);
        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
        LinearLayoutCompat actionBar = ViewBindings.findChildViewById(view, R.id.action_bar);
        // id tracks the current required lookup: it is list_recycler if the RecyclerView is
        // missing, or empty_text if only the empty view is missing. That name goes into the
        // exception.
        int id = R.id.list_recycler;
        RecyclerView listView = ViewBindings.findChildViewById(view, id);
        if (listView != null) {
            ConstraintLayout container = (ConstraintLayout) view;
            FrameLayout contentFrame = ViewBindings.findChildViewById(view, R.id.content_frame);
            id = R.id.empty_text;
            TextView emptyView = ViewBindings.findChildViewById(view, id);
            if (emptyView != null) {
                return new ListToolbarBinding(
                    container,
                    startGuideline,
                    endGuideline,
                    titleView,
                    subtitleView,
                    toolbar,
                    actionBar,
                    listView,
                    container,
                    contentFrame,
                    emptyView
                );
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ListToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true needs a non-null parent, because the view is added with addView after an
     * unattached inflate.
     */
    public static ListToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.list_toolbar, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
