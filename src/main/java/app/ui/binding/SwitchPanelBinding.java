/*
 * Binds the switch_panel layout under a ConstraintLayout root, where three children may be absent
 * and four must be present. bind first collects the optional views without checking them, then
 * casts the root, then resolves the required views in order and throws NullPointerException naming
 * the first one missing. inflate creates the tree and then delegates to bind, and the one-argument
 * inflate passes no parent. The root is stored both as rootView and as container, one object under
 * two fields.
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

import com.sylemex.shadow.common.widget.view.CompoundButton;

import app.R;

/**
 * Binds switch_panel. switchButton, titleText and iconImage may be null; the other children are
 * required.
 */
public final class SwitchPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final CompoundButton switchButton;

  @Nullable
  public final TextView titleText;

  @Nullable
  public final AppCompatImageView iconImage;

  // Same view as rootView.
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView textThree;

  /**
   * Parameter names differ from the fields: button fills switchButton, label fills titleText, icon
   * fills iconImage, view fills divider, and primaryText, secondaryText and tertiaryText fill
   * textOne, textTwo and textThree.
   */
  private SwitchPanelBinding(@NonNull ConstraintLayout rootView, @Nullable CompoundButton button,
      @Nullable TextView label, @Nullable AppCompatImageView icon,
      @NonNull ConstraintLayout container, @NonNull View view, @NonNull TextView primaryText,
      @NonNull TextView secondaryText, @NonNull TextView tertiaryText) {
    this.rootView = rootView;
    this.switchButton = button;
    this.titleText = label;
    this.iconImage = icon;
    this.container = container;
    this.divider = view;
    this.textOne = primaryText;
    this.textTwo = secondaryText;
    this.textThree = tertiaryText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // The same as inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets parent supply layout parameters; attaching happens only below.
    View root = inflater.inflate(R.layout.switch_panel, parent, false);
    // This branch needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchPanelBinding bind(@NonNull View rootView) {
    // These three views are optional and may be absent from the layout.
    CompoundButton button = ViewBindings.findChildViewById(rootView, R.id.switch_panel_button);
    // findChildViewById infers its return type from the assignment, so a child of the wrong type
    // fails with ClassCastException here rather than yielding null.
    TextView label = ViewBindings.findChildViewById(rootView, R.id.switch_panel_label);
    AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R.id.switch_panel_icon);

    // This cast runs before any required lookup, so a root that is not a ConstraintLayout throws
    // ClassCastException even if a required child is also missing.
    ConstraintLayout container = (ConstraintLayout) rootView;

    // id is assigned only on the failure paths, right before each break, which is all the throw
    // below needs.
    int id;

    missingId: {
      // The required views are checked as divider view, primary text, secondary text, then
      // tertiary text. If the divider is present but the secondary text is missing, id becomes
      // R.id.switch_panel_secondary_text and the tertiary text is never looked up.
      View view = ViewBindings.findChildViewById(rootView, R.id.switch_panel_view);
      if (view == null) {
        id = R.id.switch_panel_view;
        break missingId;
      }

      TextView primaryText = ViewBindings.findChildViewById(rootView, R.id.switch_panel_primary_text);
      if (primaryText == null) {
        id = R.id.switch_panel_primary_text;
        break missingId;
      }

      TextView secondaryText = ViewBindings.findChildViewById(rootView, R.id.switch_panel_secondary_text);
      if (secondaryText == null) {
        id = R.id.switch_panel_secondary_text;
        break missingId;
      }

      TextView tertiaryText = ViewBindings.findChildViewById(rootView, R.id.switch_panel_tertiary_text);
      if (tertiaryText == null) {
        id = R.id.switch_panel_tertiary_text;
        break missingId;
      }

      // container is passed both as the root and as the container, so getRoot and the container
      // field return the same object.
      return new SwitchPanelBinding(container, button, label, icon, container, view, primaryText,
          secondaryText, tertiaryText);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
