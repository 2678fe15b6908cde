/*
 * Binds the activity_login layout, rooted in a ScrollView, to typed fields for the login button,
 * username and password fields and the error text. inflate creates the tree under an optional
 * parent and passes it to bind. bind looks up the four required views in a fixed order and fails
 * on the first one that is absent.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

public final class ActivityLoginBinding implements ViewBinding {
    private final ScrollView rootView;

    public final Button btnLogin;

    public final EditText etPassword;

    public final EditText etUsername;

    public final TextView tvError;

    private ActivityLoginBinding(ScrollView rootView, Button btnLogin, EditText etPassword, EditText etUsername,
            TextView tvError) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
        this.tvError = tvError;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false lets a non-null parent supply layout parameters without attaching; the root is
     * attached by addView only when attachToParent is true, which then needs a non-null parent.
     */
    public static ActivityLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLoginBinding bind(View rootView) {
        int id;
        // The lookups run btnLogin, etPassword, etUsername, tvError, and id is reassigned before
        // each so a break leaves it on the failing view; a layout lacking both etUsername and
        // tvError throws naming etUsername, because the tvError lookup never runs.
        missingId: {
            id = R.id.btnLogin;
            Button btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            id = R.id.etPassword;
            EditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.etUsername;
            EditText etUsername = ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.tvError;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            // The cast requires the view passed to bind to be a ScrollView; any other root type
            // fails here with ClassCastException.
            return new ActivityLoginBinding((ScrollView) rootView, btnLogin, etPassword, etUsername, tvError);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
