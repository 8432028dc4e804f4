/*
 * Wraps a FrameLayout layout whose single required child is an EditText. inflate creates the view
 * unattached, adds it to parent when asked, and calls bind. bind throws a NullPointerException
 * naming input_field if that child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class EditTextFrameBinding implements ViewBinding {
    private final FrameLayout root;

    public final EditText input;

    private EditTextFrameBinding(FrameLayout root, EditText inputField) {
        this.root = root;
        this.input = inputField;
    }

    public static EditTextFrameBinding bind(View view) {
        int id = R.id.input_field;
        EditText inputField = ViewBindings.findChildViewById(view, id);
        if (inputField == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        return new EditTextFrameBinding((FrameLayout) view, inputField);
    }

    public static EditTextFrameBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation itself never attaches, so with attachToParent true and a null parent the call
     * throws at addView.
     */
    public static EditTextFrameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.edit_text_frame, parent, false);
        if (attachToParent) parent.addView(view);
        return bind(view);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
