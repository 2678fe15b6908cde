/*
 * Binds the activity_splash layout, a RelativeLayout root with two ImageViews for the logo and the
 * background image, and exposes them as final fields. bind checks imgLogo and then imgSplashBg,
 * and builds the binding only when both exist. inflate just creates the tree and delegates to
 * bind.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

public final class ActivitySplashBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final ImageView imgLogo;

    public final ImageView imgSplashBg;

    private ActivitySplashBinding(RelativeLayout rootView, ImageView imgLogo, ImageView imgSplashBg) {
        this.rootView = rootView;
        this.imgLogo = imgLogo;
        this.imgSplashBg = imgSplashBg;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached so the returned view is the layout's own RelativeLayout; it is added to
     * parent only when attachToParent is true, which needs a non-null parent.
     */
    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySplashBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.imgLogo;
            ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgLogo == null) {
                break missingId;
            }

            id = R.id.imgSplashBg;
            ImageView imgSplashBg = ViewBindings.findChildViewById(rootView, id);
            if (imgSplashBg == null) {
                break missingId;
            }

            return new ActivitySplashBinding((RelativeLayout) rootView, imgLogo, imgSplashBg);
        }
        // If both images are missing, only imgLogo is named, because the first failed lookup
        // breaks out before the second one runs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
