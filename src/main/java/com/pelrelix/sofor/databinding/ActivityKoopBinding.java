/*
 * Binds the activity_koop layout, a LinearLayout root holding one WebView with id koopWebView, so
 * callers reach the WebView through a typed field instead of repeated lookups. inflate builds the
 * view tree and delegates to bind, which checks that the WebView exists before constructing the
 * binding.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

public final class ActivityKoopBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final WebView koopWebView;

    private ActivityKoopBinding(LinearLayout rootView, WebView koopWebView) {
        this.rootView = rootView;
        this.koopWebView = koopWebView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityKoopBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater keeps the returned view as the layout's own LinearLayout root
     * rather than the parent; the root is attached by addView only when attachToParent is true,
     * which then needs a non-null parent.
     */
    public static ActivityKoopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_koop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityKoopBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.koopWebView;
            WebView koopWebView = ViewBindings.findChildViewById(rootView, id);
            if (koopWebView == null) {
                break missingId;
            }

            return new ActivityKoopBinding((LinearLayout) rootView, koopWebView);
        }
        // Reached only when the WebView lookup breaks out of the block, so id is R.id.koopWebView
        // and the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
