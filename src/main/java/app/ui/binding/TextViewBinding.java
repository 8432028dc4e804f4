/*
 * Binds the text_view layout, whose root is itself an AppCompatTextView, so there are no children
 * to look up. Inflation goes through bind, which exposes the root twice: through getRoot and as
 * text.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import app.R;

public final class TextViewBinding implements ViewBinding {
    private final AppCompatTextView rootView;

    public final AppCompatTextView text;

    private TextViewBinding(AppCompatTextView rootView, AppCompatTextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    public AppCompatTextView getRoot() {
        return rootView;
    }

    public static TextViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TextViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.text_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextViewBinding bind(View rootView) {
        // bind does no lookups, so this is the only null check; casting null would succeed and
        // produce a binding holding null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // text and rootView end up as the same view, and a root of another type throws
        // ClassCastException.
        AppCompatTextView text = (AppCompatTextView) rootView;
        return new TextViewBinding((AppCompatTextView) rootView, text);
    }
}
