/*
 * Binds a layout built around a LottieAnimationView, together with an icon, title and message
 * texts, two panels and two labels, all under a ConstraintLayout root. inflate creates
 * R.layout.lottie_layout and calls bind, which looks up each child by id and builds the binding.
 * The animation view, icon, title, message and both labels are required, while the two panels are
 * stored as found and may be null. contentLayout is never looked up, because it is the root view
 * itself.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

public final class LottieLayoutBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final LottieAnimationView animationView;
    /**
     * Same object as root: bind assigns the cast root view to both.
     */
    public final ConstraintLayout contentLayout;
    public final AppCompatImageView iconImage;
    public final TextView titleText;
    public final TextView messageText;
    /**
     * Optional, like rightPanel: bind stores both without null checks.
     */
    public final LinearLayout leftPanel;
    public final LinearLayout rightPanel;
    public final TextView labelOne;
    public final TextView labelTwo;

    private LottieLayoutBinding(ConstraintLayout root, LottieAnimationView animationView, ConstraintLayout contentLayout, AppCompatImageView iconImage, TextView titleText, TextView messageText, LinearLayout leftPanel, LinearLayout rightPanel, TextView labelOne, TextView labelTwo) {
        this.root = root;
        this.animationView = animationView;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.messageText = messageText;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
    }


    /**
     * Order matters for the error message. The animation view is checked first, so when it and
     * later views are all missing, only lottieAnimationView is named.
     */
    public static LottieLayoutBinding bind(@NonNull View rootView) {
        View view;
        int id;
        missingId:
        {
            id = R.id.lottieAnimationView;
            view = ViewBindings.findChildViewById(rootView, id);
            LottieAnimationView animationView = (LottieAnimationView) view;
            if (view == null) {
                break missingId;
            }

            // This cast comes right after the first lookup. A root that is not a ConstraintLayout
            // therefore throws ClassCastException before the icon is looked up. If the animation
            // view was missing, the block has already broken out and the missing-view error is
            // thrown instead.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.lottieIconImage;
            view = ViewBindings.findChildViewById(rootView, id);
            AppCompatImageView iconImage = (AppCompatImageView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.lottieTitleText;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView titleText = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.lottieMessageText;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView messageText = (TextView) view;
            if (view == null) {
                break missingId;
            }

            // id is still updated for the two optional panels, so a later required failure
            // overwrites it with that failing view's own id.
            id = R.id.lottieLeftPanel;
            view = ViewBindings.findChildViewById(rootView, id);
            LinearLayout leftPanel = (LinearLayout) view;

            id = R.id.lottieRightPanel;
            view = ViewBindings.findChildViewById(rootView, id);
            LinearLayout rightPanel = (LinearLayout) view;

            id = R.id.lottieLabelOne;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView labelOne = (TextView) view;
            if (view == null) {
                break missingId;
            }

            id = R.id.lottieLabelTwo;
            view = ViewBindings.findChildViewById(rootView, id);
            TextView labelTwo = (TextView) view;
            if (view == null) {
                break missingId;
            }

            return new LottieLayoutBinding(
                    (ConstraintLayout) rootView,
                    animationView,
                    contentLayout,
                    iconImage,
                    titleText,
                    messageText,
                    leftPanel,
                    rightPanel,
                    labelOne,
                    labelTwo
            );
        }

        // 必需视图缺失
        throw new NullPointerException(
                "Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }

    /**
     * Inflates detached and adds the view to parent only when attachToParent is true, which then
     * needs a non-null parent. bind always gets the inflated root.
     */
    public static LottieLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.lottie_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Returns the root captured in bind, which is also the object held in contentLayout.
     */
    @Override
    public @NonNull ConstraintLayout getRoot() {
        return root;
    }
}
