/*
 * Binds menu_item without requiring any child: each of the three lookups may yield null and the
 * binding is built anyway, so callers must null-check compoundItem, icon and label before use.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sylemex.shadow.common.widget.view.CompoundMenuItem;

public final class MenuItemBinding implements ViewBinding {
  /**
   * rootView is typed as a plain View and bind never casts it, so this binding accepts any root
   * type.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final CompoundMenuItem compoundItem;

  @Nullable
  public final AppCompatImageView icon;

  @Nullable
  public final TextView label;

  private MenuItemBinding(@NonNull View rootView, @Nullable CompoundMenuItem compoundItem,
      @Nullable AppCompatImageView icon, @Nullable TextView label) {
    this.rootView = rootView;
    this.compoundItem = compoundItem;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; the branch below does the attaching.
    View root = inflater.inflate(R.layout.menu_item, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemBinding bind(@NonNull View rootView) {
    // All child views are optional, so no lookup can fail.
    CompoundMenuItem compoundItem = ((CompoundMenuItem) ViewBindings.findChildViewById(rootView, R.id.menu_item_compound_item));
    AppCompatImageView icon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.menu_item_icon));
    TextView label = ((TextView) ViewBindings.findChildViewById(rootView, R.id.menu_item_label));
    // No exception path exists, so bind always returns a binding for any rootView passed in.
    return new MenuItemBinding(rootView, compoundItem, icon, label);
  }
}
