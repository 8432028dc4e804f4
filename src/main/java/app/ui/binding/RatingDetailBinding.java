/*
 * Maps an already inflated rating layout, rooted at a ConstraintLayout, onto typed fields; there
 * is no inflate here. bind treats the rating bar, author, date, count and summary views as
 * required and checks them in that order. The title and the favorite toggle may be null. Each
 * required check sits inside the previous one, so the first absent view stops the search and its
 * id is reported in a NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

public final class RatingDetailBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final AppCompatRatingBar ratingBar;
    public final TextView titleView;
    public final TextView authorView;
    public final TextView dateView;
    /**
     * Same instance as root.
     */
    public final ConstraintLayout container;
    public final CompoundButton favoriteToggle;
    public final TextView countView;
    public final TextView summaryView;

    private RatingDetailBinding(
        ConstraintLayout root,
        AppCompatRatingBar ratingBar,
        TextView titleView,
        TextView authorView,
        TextView dateView,
        ConstraintLayout container,
        CompoundButton favoriteToggle,
        TextView countView,
        TextView summaryView
    ) {
        this.root = root;
        this.ratingBar = ratingBar;
        this.titleView = titleView;
        this.authorView = authorView;
        this.dateView = dateView;
        this.container = container;
        this.favoriteToggle = favoriteToggle;
        this.countView = countView;
        this.summaryView = summaryView;
    }

    public static RatingDetailBinding bind(View view) {
        int id = R.id.rating_bar;
        AppCompatRatingBar ratingBar = ViewBindings.findChildViewById(view, id);
        if (ratingBar != null) {
            // Fetched with no null check, so a layout without rating_title still binds and
            // titleView is null.
            TextView titleView = ViewBindings.findChildViewById(view, R.id.rating_title);
            id = R.id.rating_author;
            TextView authorView = ViewBindings.findChildViewById(view, id);
            if (authorView != null) {
                id = R.id.rating_date;
                TextView dateView = ViewBindings.findChildViewById(view, id);
                if (dateView != null) {
                    // The cast comes here rather than at the start. A missing rating bar, author
                    // or date is therefore reported before a wrong root type could cause a
                    // ClassCastException.
                    ConstraintLayout container = (ConstraintLayout) view;
                    CompoundButton favoriteToggle = ViewBindings.findChildViewById(view, R.id.rating_favorite_toggle);
                    // For example, if rating_count is missing, id has just been set to it, so the
                    // message names rating_count and rating_summary is never looked up.
                    id = R.id.rating_count;
                    TextView countView = ViewBindings.findChildViewById(view, id);
                    if (countView != null) {
                        id = R.id.rating_summary;
                        TextView summaryView = ViewBindings.findChildViewById(view, id);
                        if (summaryView != null) {
                            return new RatingDetailBinding(
                                container,
                                ratingBar,
                                titleView,
                                authorView,
                                dateView,
                                container,
                                favoriteToggle,
                                countView,
                                summaryView
                            );
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
