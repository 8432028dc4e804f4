/*
 * Binds a list screen whose ConstraintLayout root holds four guidelines, an action button, a
 * header, a RecyclerView and an empty-state text. inflate creates the tree detached, adds it to
 * parent on request and passes it to bind. bind requires all eight children and checks them one
 * after another in nested ifs. Each success moves id on to the next required view, so a failure
 * falls through to a single throw that names the first absent child. Every field of a returned
 * binding is therefore non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

public final class GuidelineListBinding implements ViewBinding {
    private final ConstraintLayout root;

    /**
     * The generic lookup inserts a cast, so if one of these ids belongs to a view that is not a
     * Guideline, bind throws ClassCastException rather than reporting the view as missing.
     */
    public final Guideline startGuideline;
    public final Guideline topGuideline;
    public final Guideline centerGuideline;
    public final Guideline endGuideline;
    public final CompoundButton actionButton;
    public final TextView headerView;
    public final RecyclerView listView;
    public final TextView emptyView;

    private GuidelineListBinding(
        ConstraintLayout root,
        Guideline startGuideline,
        Guideline topGuideline,
        Guideline centerGuideline,
        Guideline endGuideline,
        CompoundButton actionButton,
        TextView headerView,
        RecyclerView listView,
        TextView emptyView
    ) {
        this.root = root;
        this.startGuideline = startGuideline;
        this.topGuideline = topGuideline;
        this.centerGuideline = centerGuideline;
        this.endGuideline = endGuideline;
        this.actionButton = actionButton;
        this.headerView = headerView;
        this.listView = listView;
        this.emptyView = emptyView;
    }

    public static GuidelineListBinding bind(View view) {
        // Lookups run in a fixed order. For example, if the guidelines and action button are
        // present but header_text is absent, id is header_text when control reaches the throw, and
        // the list and empty views are never searched.
        int id = R.id.guideline_start;
        Guideline startGuideline = ViewBindings.findChildViewById(view, id);
        if (startGuideline != null) {
            id = R.id.guideline_top;
            Guideline topGuideline = ViewBindings.findChildViewById(view, id);
            if (topGuideline != null) {
                id = R.id.guideline_center;
                Guideline centerGuideline = ViewBindings.findChildViewById(view, id);
                if (centerGuideline != null) {
                    id = R.id.guideline_end;
                    Guideline endGuideline = ViewBindings.findChildViewById(view, id);
                    if (endGuideline != null) {
                        id = R.id.action_button;
                        CompoundButton actionButton = ViewBindings.findChildViewById(view, id);
                        if (actionButton != null) {
                            id = R.id.header_text;
                            TextView headerView = ViewBindings.findChildViewById(view, id);
                            if (headerView != null) {
                                id = R.id.item_list;
                                RecyclerView listView = ViewBindings.findChildViewById(view, id);
                                if (listView != null) {
                                    id = R.id.empty_text;
                                    TextView emptyView = ViewBindings.findChildViewById(view, id);
                                    if (emptyView != null) {
                                        return new GuidelineListBinding(
                                            (ConstraintLayout) view,
                                            startGuideline,
                                            topGuideline,
                                            centerGuideline,
                                            endGuideline,
                                            actionButton,
                                            headerView,
                                            listView,
                                            emptyView
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when the lookup just tried returned null. getResourceName turns that
        // numeric id into its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static GuidelineListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GuidelineListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so that parent only provides layout parameters.
        // addView below does the attaching and needs a non-null parent.
        View view = inflater.inflate(R.layout.guideline_list, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
