/*
 * Binds the clock_layout view tree, which holds a ClockView, three text views and an icon under a
 * ConstraintLayout root. inflate builds the tree and then calls bind, while bind finds each child
 * by id in a fixed order and throws at the first one that is missing. The root is stored twice, as
 * rootView for getRoot and as container, and both refer to one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.ClockView;

import app.R;

public final class ClockLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClockView clockView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final AppCompatImageView iconImage;

  // Same view as rootView.
  @NonNull
  public final ConstraintLayout container;

  /**
   * The parameters primaryText, secondaryText and tertiaryText land in titleText, subtitleText and
   * timeText, in that order. Reordering the three same-typed arguments at the call in bind still
   * compiles but swaps which view each field points to.
   */
  private ClockLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ClockView clockView,
      @NonNull TextView primaryText, @NonNull TextView secondaryText,
      @NonNull TextView tertiaryText, @NonNull AppCompatImageView icon,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.clockView = clockView;
    this.titleText = primaryText;
    this.subtitleText = secondaryText;
    this.timeText = tertiaryText;
    this.iconImage = icon;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to give the root parent-based layout parameters; attaching is done
    // separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.clock_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClockLayoutBinding bind(@NonNull View rootView) {
    // The lookup order is clock, primary text, secondary text, tertiary text, then icon. i is
    // updated before each lookup, so the message reports the first absent id in this order.
    int i = R.id.clock_layout_clock;
    missingId: {
      ClockView clockView = ((ClockView) ViewBindings.findChildViewById(rootView, i));
      if (clockView == null) {
        break missingId;
      }

      i = R.id.clock_layout_primary_text;
      TextView primaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (primaryText == null) {
        break missingId;
      }

      i = R.id.clock_layout_secondary_text;
      TextView secondaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (secondaryText == null) {
        break missingId;
      }

      i = R.id.clock_layout_tertiary_text;
      TextView tertiaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (tertiaryText == null) {
        break missingId;
      }

      i = R.id.clock_layout_icon;
      AppCompatImageView icon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (icon == null) {
        break missingId;
      }

      // A single cast serves both rootView and container; a root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;
      return new ClockLayoutBinding(container, clockView, primaryText, secondaryText,
          tertiaryText, icon, container);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
