/*
 * Binds the seek_bar_panel layout, which has two compound buttons, three text views and a seek bar
 * under a ConstraintLayout root. Unlike the other bindings here, its layout and child ids come
 * from R2.LayoutIds and R2.IdRes. inflate creates the tree and then delegates to bind, and the
 * one-argument inflate passes no parent. bind looks the children up in a fixed order and throws
 * NullPointerException naming the first id that is absent, so all six fields of a returned binding
 * are non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundButton;

public final class SeekBarPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CompoundButton firstButton;

  @NonNull
  public final CompoundButton secondButton;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView tertiaryText;

  @NonNull
  public final AppCompatSeekBar seekBar;

  /**
   * Arguments are positional; the two CompoundButton and three TextView parameters can be swapped
   * without a compile error, so their order must match the call in bind.
   */
  private SeekBarPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull CompoundButton firstButton, @NonNull CompoundButton secondButton,
      @NonNull TextView primaryText, @NonNull TextView secondaryText,
      @NonNull TextView tertiaryText, @NonNull AppCompatSeekBar seekBar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
    this.tertiaryText = tertiaryText;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekBarPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that parent, if any, only supplies layout parameters.
    View root = inflater.inflate(R2.LayoutIds.seek_bar_panel, parent, false);
    // Setting attachToParent to true requires parent to be non-null, since addView is called on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekBarPanelBinding bind(@NonNull View rootView) {
    // The order is first button, second button, three texts, then the seek bar. If only the seek
    // bar is missing, i ends as R2.IdRes.seek_bar_panel_seek_bar and the message names it.
    int i = R2.IdRes.seek_bar_panel_first_button;
    missingId: {
      CompoundButton firstButton = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (firstButton == null) {
        break missingId;
      }

      i = R2.IdRes.seek_bar_panel_second_button;
      CompoundButton secondButton = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (secondButton == null) {
        break missingId;
      }

      i = R2.IdRes.seek_bar_panel_primary_text;
      TextView primaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (primaryText == null) {
        break missingId;
      }

      i = R2.IdRes.seek_bar_panel_secondary_text;
      TextView secondaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (secondaryText == null) {
        break missingId;
      }

      i = R2.IdRes.seek_bar_panel_tertiary_text;
      TextView tertiaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (tertiaryText == null) {
        break missingId;
      }

      i = R2.IdRes.seek_bar_panel_seek_bar;
      AppCompatSeekBar seekBar = ((AppCompatSeekBar) ViewBindings.findChildViewById(rootView, i));
      if (seekBar == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root and throws ClassCastException otherwise.
      return new SeekBarPanelBinding((ConstraintLayout) rootView, firstButton, secondButton,
          primaryText, secondaryText, tertiaryText, seekBar);
    }
    // getResourceName turns the id held in i into its resource name for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
