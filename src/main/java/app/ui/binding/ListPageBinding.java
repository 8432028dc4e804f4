/*
 * Binds a page layout under a ConstraintLayout root that holds title, icon and description views,
 * a toggle, a NestedScrollView, a RecyclerView and a footer text. inflate creates
 * R.layout.list_page and hands the root to bind. bind looks up all seven children by id and
 * requires every one, so no field of a constructed instance is null. A missing child ends bind
 * with a NullPointerException naming its id.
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

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class ListPageBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatTextView titleText;
    public final AppCompatImageView iconImage;
    public final AppCompatTextView descriptionText;
    /**
     * Uses the custom CompoundButton class, so the layout's view with this id must be of that
     * class for the cast to hold.
     */
    public final CompoundButton toggleButton;
    public final NestedScrollView scrollView;
    /**
     * Found by its own id, independently of scrollView. findChildViewById searches below rootView,
     * so the list can sit inside the scroll view and still be found.
     */
    public final RecyclerView itemList;
    public final AppCompatTextView footerText;

    private ListPageBinding(ConstraintLayout root, AppCompatTextView titleText, AppCompatImageView iconImage, AppCompatTextView descriptionText, CompoundButton toggleButton, NestedScrollView scrollView, RecyclerView itemList, AppCompatTextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.descriptionText = descriptionText;
        this.toggleButton = toggleButton;
        this.scrollView = scrollView;
        this.itemList = itemList;
        this.footerText = footerText;
    }


    /**
     * Each of the seven lookups is followed by a null check, so bind either returns a fully
     * populated binding or throws. For example, if only listPageScrollView is missing, the first
     * four lookups succeed, the fifth breaks, and the message names listPageScrollView.
     */
    public static ListPageBinding bind(@NonNull View rootView) {
        View view;
        int id;
        missingId:
        {
            id = R.id.listPageTitleText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView titleText = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.listPageIconImage;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView iconImage = (AppCompatImageView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.listPageDescriptionText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView descriptionText = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.listPageToggleButton;
            view = ViewBindings.findChildViewById(rootView, id);
            CompoundButton toggleButton = (CompoundButton) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.listPageScrollView;
            view = ViewBindings.findChildViewById(rootView, id);
            NestedScrollView scrollView = (NestedScrollView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.listPageItemList;
            view = ViewBindings.findChildViewById(rootView, id);
            RecyclerView itemList = (RecyclerView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.listPageFooterText;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatTextView footerText = (AppCompatTextView) view;
            if (view == null) {
                break missingId;
            }

            return new ListPageBinding(
                    (ConstraintLayout) rootView,
                    titleText,
                    iconImage,
                    descriptionText,
                    toggleButton,
                    scrollView,
                    itemList,
                    footerText
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * Inflates detached, then adds the view to parent only when attachToParent is true, which
     * needs a non-null parent. bind always receives the inflated root.
     */
    public static ListPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.list_page, parent, false);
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
