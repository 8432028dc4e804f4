/*
 * Wraps the dual_switch layout, which has an icon, two compound buttons and two text views inside
 * a ConstraintLayout. A binding is produced either by inflate, which inflates and then binds, or
 * by bind on an existing view. bind resolves the children one by one and throws
 * NullPointerException naming the first missing id, so every field of a returned instance is
 * non-null.
 */
package app.ui.binding;

import app.R;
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

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class DualSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final CompoundButton firstButton;

  @NonNull
  public final CompoundButton secondButton;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  private DualSwitchBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull CompoundButton firstButton, @NonNull CompoundButton secondButton,
      @NonNull TextView primaryText, @NonNull TextView secondaryText) {
    this.rootView = rootView;
    this.icon = icon;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DualSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached even when attachToParent is true, so the parent contributes
    // only layout parameters at this step.
    View root = inflater.inflate(R.layout.dual_switch, parent, false);
    // attachToParent set to true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DualSwitchBinding bind(@NonNull View rootView) {
    // i tracks the id currently being resolved. If the first button is found but the second is
    // missing, i is R.id.dual_switch_second_button and the message ends with that id's resource
    // name.
    int i = R.id.dual_switch_icon;
    missingId: {
      AppCompatImageView icon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (icon == null) {
        break missingId;
      }

      i = R.id.dual_switch_first_button;
      CompoundButton firstButton = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (firstButton == null) {
        break missingId;
      }

      i = R.id.dual_switch_second_button;
      CompoundButton secondButton = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (secondButton == null) {
        break missingId;
      }

      i = R.id.dual_switch_primary_text;
      TextView primaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (primaryText == null) {
        break missingId;
      }

      i = R.id.dual_switch_secondary_text;
      TextView secondaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (secondaryText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all five
      // lookups have succeeded.
      return new DualSwitchBinding((ConstraintLayout) rootView, icon, firstButton, secondButton,
          primaryText, secondaryText);
    }
    // Only reachable by a break, at which point i still holds the id of the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
