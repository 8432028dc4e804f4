/*
 * Binds a layout with an image, a NestedScrollView, a RecyclerView and a text view under a
 * ConstraintLayout root. inflate creates R.layout.scroll_list, optionally adds it to a parent and
 * calls bind. bind requires all four children, checks them in that order, and throws
 * NullPointerException naming the first absent id.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollListBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatImageView imageView;
    public final NestedScrollView scrollView;
    public final RecyclerView recyclerView;
    public final AppCompatTextView emptyText;

    private ScrollListBinding(ConstraintLayout root, AppCompatImageView imageView, NestedScrollView scrollView, RecyclerView recyclerView, AppCompatTextView emptyText) {
        this.root = root;
        this.imageView = imageView;
        this.scrollView = scrollView;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }


    /**
     * Each lookup is cast before its null check. The cast of null succeeds, so the check still
     * catches absent views, while a present view of the wrong class throws ClassCastException
     * instead.
     */
    public static ScrollListBinding bind(@NonNull View rootView) {
        View view;
        int id;
        missingId:
        {
            id = R.id.scrollListImageView;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView imageView = (AppCompatImageView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.scrollListScrollView;
            view = ViewBindings.findChildViewById(rootView, id);
            NestedScrollView scrollView = (NestedScrollView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.scrollListRecyclerView;
            view = ViewBindings.findChildViewById(rootView, id);
            // Looked up by its own id under the root rather than through scrollView, so it is
            // found wherever it lies below rootView.
            RecyclerView recyclerView = (RecyclerView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.scrollListEmptyText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView emptyText = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            return new ScrollListBinding(
                    (ConstraintLayout) rootView,
                    imageView,
                    scrollView,
                    recyclerView,
                    emptyText
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * parent only supplies layout params during inflation. addView runs only when attachToParent
     * is true, and then parent must be non-null.
     */
    public static ScrollListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.scroll_list, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Returns the root captured in bind, the same instance that was inflated or passed in.
     */
    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
