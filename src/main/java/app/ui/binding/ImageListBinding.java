/*
 * Collects the six children of the image_list layout, which are three images, two text views and a
 * compound button, under a ConstraintLayout root. inflate creates the view tree and hands it to
 * bind. bind checks the children in a fixed order and aborts with a NullPointerException naming
 * the first missing id, so a returned binding is complete.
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

public final class ImageListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView firstIcon;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final AppCompatImageView secondIcon;

  @NonNull
  public final AppCompatImageView thirdIcon;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final CompoundButton button;

  private ImageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView firstIcon, @NonNull TextView primaryText,
      @NonNull AppCompatImageView secondIcon, @NonNull AppCompatImageView thirdIcon,
      @NonNull TextView secondaryText, @NonNull CompoundButton button) {
    this.rootView = rootView;
    this.firstIcon = firstIcon;
    this.primaryText = primaryText;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.secondaryText = secondaryText;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then adding the root manually keeps attaching
    // optional while still using parent for layout parameters.
    View root = inflater.inflate(R.layout.image_list, parent, false);
    // This branch requires parent to be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListBinding bind(@NonNull View rootView) {
    // The children are checked in the order first icon, primary text, second icon, third icon,
    // secondary text, button. If only the button is missing, all five earlier lookups succeed, i
    // ends as R.id.image_list_button, and the exception names it.
    int i = R.id.image_list_first_icon;
    missingId: {
      AppCompatImageView firstIcon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (firstIcon == null) {
        break missingId;
      }

      i = R.id.image_list_primary_text;
      TextView primaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (primaryText == null) {
        break missingId;
      }

      i = R.id.image_list_second_icon;
      AppCompatImageView secondIcon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (secondIcon == null) {
        break missingId;
      }

      i = R.id.image_list_third_icon;
      AppCompatImageView thirdIcon = ((AppCompatImageView) ViewBindings.findChildViewById(rootView, i));
      if (thirdIcon == null) {
        break missingId;
      }

      i = R.id.image_list_secondary_text;
      TextView secondaryText = ((TextView) ViewBindings.findChildViewById(rootView, i));
      if (secondaryText == null) {
        break missingId;
      }

      i = R.id.image_list_button;
      CompoundButton button = ((CompoundButton) ViewBindings.findChildViewById(rootView, i));
      if (button == null) {
        break missingId;
      }

      // The constructor's parameter order matches the lookup order. The three AppCompatImageView
      // arguments are interchangeable to the compiler, so swapping them compiles and binds the
      // wrong images.
      return new ImageListBinding((ConstraintLayout) rootView, firstIcon, primaryText, secondIcon,
          thirdIcon, secondaryText, button);
    }
    // The message takes its id from i, which was last set just before the failed lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
  }
}
