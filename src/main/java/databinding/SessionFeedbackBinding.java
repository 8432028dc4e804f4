/*
 * Both inflate overloads end in bind. bind finds the four panels by ID and wraps each with
 * DetailInfoBinding or RatingDetailBinding. It then passes them to the private constructor. The
 * fields are final and set once, so a binding points at the views of the one root it was built
 * from.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.DetailInfoBinding;
import app.ui.binding.RatingDetailBinding;

import com.sylemex.shadow.R;

/**
 * Typed references to the session feedback sheet: its four included panels (apology, thanks,
 * referral and rating), each bound by its own binding.
 */
public final class SessionFeedbackBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final DetailInfoBinding apology;
    public final DetailInfoBinding thanks;
    public final DetailInfoBinding referral;
    public final RatingDetailBinding rating;

    private SessionFeedbackBinding(ConstraintLayout root, DetailInfoBinding apology, DetailInfoBinding thanks,
            DetailInfoBinding referral, RatingDetailBinding rating) {
        this.root = root;
        this.apology = apology;
        this.thanks = thanks;
        this.referral = referral;
        this.rating = rating;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached.
     */
    public static SessionFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SessionFeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added afterwards, so bind gets the layout's own root; inflating
        // with attach set would return the parent instead.
        View root = inflater.inflate(R.layout.session_feedback, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * All four panels are required; the first one missing ends in the exception naming its ID.
     */
    public static SessionFeedbackBinding bind(@NonNull View rootView) {
        // Each lookup reassigns id before searching, so on falling through, id still holds the ID
        // that came back null.
        int id = R.id.apology;
        View apology = ViewBindings.findChildViewById(rootView, id);
        if (apology != null) {
            id = R.id.thanks;
            View thanks = ViewBindings.findChildViewById(rootView, id);
            if (thanks != null) {
                id = R.id.referral;
                View referral = ViewBindings.findChildViewById(rootView, id);
                if (referral != null) {
                    id = R.id.rating;
                    View rating = ViewBindings.findChildViewById(rootView, id);
                    if (rating != null) {
                        // The root is cast to ConstraintLayout, so a layout with another root type
                        // fails here with ClassCastException.
                        return new SessionFeedbackBinding((ConstraintLayout) rootView, DetailInfoBinding.bind(apology),
                                DetailInfoBinding.bind(thanks), DetailInfoBinding.bind(referral), RatingDetailBinding.bind(rating));
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name of the ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
