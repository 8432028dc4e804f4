/*
 * Binds the player_overlay layout, a FrameLayout whose descendants include two images, two
 * ConstraintLayouts, a compound button, ten text views, two LinearLayouts, a circular progress
 * indicator and one plain View. inflate builds the tree and calls bind, and the one-argument
 * inflate does so with no parent. bind resolves nineteen children in a fixed order, keeps the id
 * of the current lookup in a local, and throws NullPointerException naming the first one that is
 * absent. Several fields carry names that differ from the constructor parameters that fill them,
 * so the mapping in the constructor decides which view each field refers to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.R;

public final class PlayerOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView qrCodeImage;

  @NonNull
  public final ConstraintLayout deviceLayout;

  @NonNull
  public final CompoundButton generateCodeButton;

  @NonNull
  public final TextView codeText;

  @NonNull
  public final ConstraintLayout errorLayout;

  @NonNull
  public final TextView verificationUriText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final AppCompatImageView backgroundImage;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final TextView eighthText;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final LinearLayout secondGroup;

  @NonNull
  public final CircularProgressIndicator timerProgress;

  @NonNull
  public final TextView timerText;

  @NonNull
  public final TextView tenthText;

  /**
   * Stored as a plain View because its lookup is not cast to any subtype.
   */
  @NonNull
  public final View view;

  /**
   * The parameters are positional and many share a type, so the argument order in bind fixes which
   * view each field holds.
   */
  private PlayerOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView firstIcon, @NonNull ConstraintLayout firstContainer,
      @NonNull CompoundButton button, @NonNull TextView firstText,
      @NonNull ConstraintLayout secondContainer, @NonNull TextView secondText,
      @NonNull TextView thirdText, @NonNull TextView fourthText, @NonNull TextView fifthText,
      @NonNull TextView sixthText, @NonNull AppCompatImageView secondIcon,
      @NonNull TextView seventhText, @NonNull TextView eighthText,
      @NonNull LinearLayout firstGroup, @NonNull LinearLayout secondGroup,
      @NonNull CircularProgressIndicator progressIndicator, @NonNull TextView ninthText,
      @NonNull TextView tenthText, @NonNull View view) {
    this.rootView = rootView;
    // Parameters map to differently named fields: firstIcon becomes qrCodeImage, firstContainer
    // becomes deviceLayout, button becomes generateCodeButton, and firstText becomes codeText.
    this.qrCodeImage = firstIcon;
    this.deviceLayout = firstContainer;
    this.generateCodeButton = button;
    this.codeText = firstText;
    // secondContainer becomes errorLayout and secondText becomes verificationUriText, while
    // thirdText through sixthText keep their names.
    this.errorLayout = secondContainer;
    this.verificationUriText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    // secondIcon becomes backgroundImage and seventhText becomes errorMessage.
    this.backgroundImage = secondIcon;
    this.errorMessage = seventhText;
    this.eighthText = eighthText;
    // firstGroup becomes timerLayout, progressIndicator becomes timerProgress, and ninthText
    // becomes timerText.
    this.timerLayout = firstGroup;
    this.secondGroup = secondGroup;
    this.timerProgress = progressIndicator;
    this.timerText = ninthText;
    this.tenthText = tenthText;
    this.view = view;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflated root gets no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached, and parent only informs its layout parameters.
    View root = inflater.inflate(R.layout.player_overlay, parent, false);
    // A true attachToParent needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerOverlayBinding bind(@NonNull View rootView) {
    // i is reassigned before every lookup, so whichever of the nineteen ids fails first is the one
    // reported. For example, if only the progress indicator is missing, the sixteen lookups before
    // it succeed and i is R.id.player_overlay_progress_indicator at the break.
    int i = R.id.player_overlay_first_icon;
    missingId: {
      AppCompatImageView firstIcon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (firstIcon == null) {
        break missingId;
      }

      i = R.id.player_overlay_first_container;
      ConstraintLayout firstContainer = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, i));
      if (firstContainer == null) {
        break missingId;
      }

      i = R.id.player_overlay_button;
      CompoundButton button = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (button == null) {
        break missingId;
      }

      i = R.id.player_overlay_first_text;
      TextView firstText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (firstText == null) {
        break missingId;
      }

      i = R.id.player_overlay_second_container;
      ConstraintLayout secondContainer = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, i));
      if (secondContainer == null) {
        break missingId;
      }

      i = R.id.player_overlay_second_text;
      TextView secondText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (secondText == null) {
        break missingId;
      }

      i = R.id.player_overlay_third_text;
      TextView thirdText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (thirdText == null) {
        break missingId;
      }

      i = R.id.player_overlay_fourth_text;
      TextView fourthText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (fourthText == null) {
        break missingId;
      }

      i = R.id.player_overlay_fifth_text;
      TextView fifthText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (fifthText == null) {
        break missingId;
      }

      i = R.id.player_overlay_sixth_text;
      TextView sixthText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (sixthText == null) {
        break missingId;
      }

      i = R.id.player_overlay_second_icon;
      AppCompatImageView secondIcon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (secondIcon == null) {
        break missingId;
      }

      i = R.id.player_overlay_seventh_text;
      TextView seventhText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (seventhText == null) {
        break missingId;
      }

      i = R.id.player_overlay_eighth_text;
      TextView eighthText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (eighthText == null) {
        break missingId;
      }

      i = R.id.player_overlay_first_group;
      LinearLayout firstGroup = ((LinearLayout) ViewBindings.findChildViewById(rootView, i));
      if (firstGroup == null) {
        break missingId;
      }

      i = R.id.player_overlay_second_group;
      LinearLayout secondGroup = ((LinearLayout) ViewBindings.findChildViewById(rootView, i));
      if (secondGroup == null) {
        break missingId;
      }

      i = R.id.player_overlay_progress_indicator;
      CircularProgressIndicator progressIndicator = ((CircularProgressIndicator) ViewBindings.findChildViewById(rootView, i));
      if (progressIndicator == null) {
        break missingId;
      }

      i = R.id.player_overlay_ninth_text;
      TextView ninthText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (ninthText == null) {
        break missingId;
      }

      i = R.id.player_overlay_tenth_text;
      TextView tenthText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (tenthText == null) {
        break missingId;
      }

      i = R.id.player_overlay_view;
      // This is the only lookup without a cast, so any View type satisfies it.
      View view = ViewBindings.findChildViewById(rootView, i);
      if (view == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root and throws ClassCastException otherwise, even after
      // all lookups succeed.
      return new PlayerOverlayBinding((FrameLayout) rootView, firstIcon, firstContainer, button,
          firstText, secondContainer, secondText, thirdText, fourthText, fifthText, sixthText,
          secondIcon, seventhText, eighthText, firstGroup, secondGroup, progressIndicator,
          ninthText, tenthText, view);
    }
    // Reached only by a break out of the labelled block, with i naming the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
