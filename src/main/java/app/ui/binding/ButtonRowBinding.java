/*
 * Holds typed references to the five children of the button_row layout under a ConstraintLayout
 * root. A binding comes either from inflate, which builds the view tree and then delegates to
 * bind, or from bind called on a view that is already inflated. bind looks each child up by id in
 * a fixed order and stops at the first one that is absent, so a returned binding never has a null
 * field.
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

public final class ButtonRowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompoundButton button;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView tertiaryText;

  private ButtonRowBinding(@NonNull ConstraintLayout rootView, @NonNull CompoundButton button,
      @NonNull AppCompatImageView icon, @NonNull TextView primaryText,
      @NonNull TextView secondaryText, @NonNull TextView tertiaryText) {
    this.rootView = rootView;
    this.button = button;
    this.icon = icon;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToParent is false lets the parent supply layout parameters to the
    // new root without attaching it; attaching happens only in the branch below.
    View root = inflater.inflate(R.layout.button_row, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonRowBinding bind(@NonNull View rootView) {
    // i always holds the id of the child being looked up, so after a break the exception names the
    // first missing child. For example, with the icon absent, i is R.id.button_row_icon when the
    // block is left.
    int i = R.id.button_row_button;
    missingId: {
      CompoundButton button = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (button == null) {
        break missingId;
      }

      i = R.id.button_row_icon;
      AppCompatImageView icon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (icon == null) {
        break missingId;
      }

      i = R.id.button_row_primary_text;
      TextView primaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (primaryText == null) {
        break missingId;
      }

      i = R.id.button_row_secondary_text;
      TextView secondaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (secondaryText == null) {
        break missingId;
      }

      i = R.id.button_row_tertiary_text;
      TextView tertiaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (tertiaryText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new ButtonRowBinding((ConstraintLayout) rootView, button, icon, primaryText,
          secondaryText, tertiaryText);
    }
    // Reached only through a break; getResourceName turns the numeric id in i into its resource
    // name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
