/*
 * Binds the views of the tabbed_list layout: a title, a TabLayout and a RecyclerView list. inflate
 * builds the tree and passes its root to bind, which requires all three children in order and
 * throws, naming the first missing id. The root is kept as a plain View with no cast, so its type
 * is not checked.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

public final class TabbedListBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final RecyclerView listView;

    private TabbedListBinding(@NonNull View rootView, @NonNull AppCompatTextView titleText,
            @NonNull TabLayout tabLayout, @NonNull RecyclerView listView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.tabLayout = tabLayout;
        this.listView = listView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static TabbedListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent supplies layout params only. Attaching with attachToParent true needs a
        // non-null parent, since addView is called on it.
        View root = inflater.inflate(R.layout.tabbed_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TabbedListBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first required view that is missing.
        int id;
        // Each failed lookup breaks out with id holding the id just searched. For example, a
        // missing tab_layout is reported, and tab_list is never looked up.
        missingId: {
            id = R.id.tab_title;
            AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.tab_list;
            RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // rootView is passed through uncast.
            return new TabbedListBinding(rootView, titleText, tabLayout, listView);
        }
        // getResourceName gives the package:type/entry name of the missing id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
