/*
 * Binds the icon_text layout, a LinearLayoutCompat holding an image and a label, and throws if
 * either child is missing.
 */
package app.ui.binding;

import app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class IconTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView text;

  private IconTextBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatImageView icon,
      @NonNull AppCompatTextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static IconTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached so that parent, if given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.icon_text, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconTextBinding bind(@NonNull View rootView) {
    // The icon is looked up before the label, so if both are absent the message names
    // R.id.icon_view and the label is never checked.
    int i = R.id.icon_view;
    missingId: {
      AppCompatImageView icon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (icon == null) {
        break missingId;
      }

      i = R.id.icon_label;
      AppCompatTextView text = ((AppCompatTextView) ViewBindings.findChildViewById(rootView, i));
      if (text == null) {
        break missingId;
      }

      // The root is cast to LinearLayoutCompat, so any other root type throws ClassCastException.
      return new IconTextBinding((LinearLayoutCompat) rootView, icon, text);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
