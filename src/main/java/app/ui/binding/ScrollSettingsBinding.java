/*
 * Binds a settings screen whose root is a ScrollView, exposing a toolbar, a title text, a divider
 * and nine icon buttons. inflate creates the tree detached, adds it to parent when asked and hands
 * it to bind. bind requires the back, search, share, favorite and refresh buttons, the divider and
 * the settings button. The toolbar, title, more, close and help views are optional; their lookups
 * sit between the required checks but never change control flow. A missing required view ends in a
 * NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundIconButton;

import app.R;

public final class ScrollSettingsBinding implements ViewBinding {
    private final ScrollView root;

    public final Toolbar toolbar;
    public final CompoundIconButton backButton;
    public final CompoundIconButton searchButton;
    public final AppCompatTextView titleView;
    public final CompoundIconButton shareButton;
    public final CompoundIconButton favoriteButton;
    public final CompoundIconButton moreButton;
    public final CompoundIconButton refreshButton;
    public final CompoundIconButton closeButton;
    /**
     * bind looks this up under the empty_text id. It is typed as plain View, so any view class
     * found there is accepted without a cast failure.
     */
    public final View divider;
    public final CompoundIconButton helpButton;
    public final CompoundIconButton settingsButton;

    private ScrollSettingsBinding(
        ScrollView root,
        Toolbar toolbar,
        CompoundIconButton backButton,
        CompoundIconButton searchButton,
        AppCompatTextView titleView,
        CompoundIconButton shareButton,
        CompoundIconButton favoriteButton,
        CompoundIconButton moreButton,
        CompoundIconButton refreshButton,
        CompoundIconButton closeButton,
        View divider,
        CompoundIconButton helpButton,
        CompoundIconButton settingsButton
    ) {
        this.root = root;
        this.toolbar = toolbar;
        this.backButton = backButton;
        this.searchButton = searchButton;
        this.titleView = titleView;
        this.shareButton = shareButton;
        this.favoriteButton = favoriteButton;
        this.moreButton = moreButton;
        this.refreshButton = refreshButton;
        this.closeButton = closeButton;
        this.divider = divider;
        this.helpButton = helpButton;
        this.settingsButton = settingsButton;
    }

    /**
     * Looked up first and may be null; it is not part of the required chain.
     */
    public static ScrollSettingsBinding bind(View view) {
        Toolbar toolbar = ViewBindings.findChildViewById(view, R.id.toolbar);
        // id always holds the latest required id. Optional lookups pass their ids inline and never
        // change it, so the thrown message can only name a required view. For example, if back and
        // search are present but share is absent, id is share_button at the throw.
        int id = R.id.back_button;
        CompoundIconButton backButton = ViewBindings.findChildViewById(view, id);
        if (backButton != null) {
            id = R.id.search_button;
            CompoundIconButton searchButton = ViewBindings.findChildViewById(view, id);
            if (searchButton != null) {
                AppCompatTextView titleView = ViewBindings.findChildViewById(view, R.id.title_text);
                id = R.id.share_button;
                CompoundIconButton shareButton = ViewBindings.findChildViewById(view, id);
                if (shareButton != null) {
                    id = R.id.favorite_button;
                    CompoundIconButton favoriteButton = ViewBindings.findChildViewById(view, id);
                    if (favoriteButton != null) {
                        CompoundIconButton moreButton = ViewBindings.findChildViewById(view, R.id.more_button);
                        id = R.id.refresh_button;
                        CompoundIconButton refreshButton = ViewBindings.findChildViewById(view, id);
                        if (refreshButton != null) {
                            CompoundIconButton closeButton = ViewBindings.findChildViewById(view, R.id.close_button);
                            id = R.id.empty_text;
                            View divider = ViewBindings.findChildViewById(view, id);
                            if (divider != null) {
                                CompoundIconButton helpButton = ViewBindings.findChildViewById(view, R.id.help_button);
                                id = R.id.settings_button;
                                CompoundIconButton settingsButton = ViewBindings.findChildViewById(view, id);
                                if (settingsButton != null) {
                                    // The root is cast to ScrollView only after every required
                                    // child is found. A wrong root type therefore shows up as a
                                    // ClassCastException only for layouts that would otherwise
                                    // bind.
                                    return new ScrollSettingsBinding(
                                        (ScrollView) view,
                                        toolbar,
                                        backButton,
                                        searchButton,
                                        titleView,
                                        shareButton,
                                        favoriteButton,
                                        moreButton,
                                        refreshButton,
                                        closeButton,
                                        divider,
                                        helpButton,
                                        settingsButton
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ScrollSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches; addView does, so a true flag needs a non-null parent.
     */
    public static ScrollSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.scroll_settings, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @Override
    public ScrollView getRoot() {
        return root;
    }
}
