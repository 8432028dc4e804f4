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

/**
 * Binds switch_panel. button, label and icon may be null; the other children are required.
 */
public final class SwitchPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final CompoundButton button;

  @Nullable
  public final TextView label;

  @Nullable
  public final AppCompatImageView icon;

  // Same view as rootView.
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final View view;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView tertiaryText;

  private SwitchPanelBinding(@NonNull ConstraintLayout rootView, @Nullable CompoundButton button,
      @Nullable TextView label, @Nullable AppCompatImageView icon,
      @NonNull ConstraintLayout container, @NonNull View view, @NonNull TextView primaryText,
      @NonNull TextView secondaryText, @NonNull TextView tertiaryText) {
    this.rootView = rootView;
    this.button = button;
    this.label = label;
    this.icon = icon;
    this.container = container;
    this.view = view;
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
  public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R2.LayoutIds.switch_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchPanelBinding bind(@NonNull View rootView) {
    // These three views are optional and may be absent from the layout.
    CompoundButton button = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_button);
    TextView label = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_label);
    AppCompatImageView icon = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_icon);

    // This cast runs before any required lookup. A root that is not a ConstraintLayout therefore
    // throws ClassCastException even when views are missing.
    ConstraintLayout container = (ConstraintLayout) rootView;

    // Assigned only on the failing branch. Every break sets it first, so it is definitely assigned
    // at the throw.
    int id;

    missingId: {
      // This order decides which ID is reported when several required views are missing. The first
      // one missing wins.
      View view = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_view);
      if (view == null) {
        id = R2.IdRes.switch_panel_view;
        break missingId;
      }

      TextView primaryText = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_primary_text);
      if (primaryText == null) {
        id = R2.IdRes.switch_panel_primary_text;
        break missingId;
      }

      TextView secondaryText = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_secondary_text);
      if (secondaryText == null) {
        id = R2.IdRes.switch_panel_secondary_text;
        break missingId;
      }

      TextView tertiaryText = ViewBindings.findChildViewById(rootView, R2.IdRes.switch_panel_tertiary_text);
      if (tertiaryText == null) {
        id = R2.IdRes.switch_panel_tertiary_text;
        break missingId;
      }

      // container is passed twice, once as rootView and once as the public container field.
      return new SwitchPanelBinding(container, button, label, icon, container, view, primaryText,
          secondaryText, tertiaryText);
    }

    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
