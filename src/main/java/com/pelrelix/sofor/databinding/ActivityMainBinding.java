package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelrelix.sofor.R;

/**
 * Gives typed access to the activity_main layout: a LinearLayout root with a BottomNavigationView,
 * the FrameLayout that hosts fragments, a SwitchCompat and four TextViews. inflate builds the tree
 * and defers to bind, which resolves all seven views by id before the constructor stores them in
 * final fields, so a constructed binding never holds a null field. A missing view stops
 * construction with a NullPointerException that carries the view's resource name.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final BottomNavigationView bottomNav;

    public final FrameLayout fragmentContainer;

    public final SwitchCompat switchCevrimici;

    public final TextView tvAvatar;

    public final TextView tvKonumDurum;

    public final TextView tvPlaka;

    public final TextView tvSoforAd;

    /**
     * Private, so instances come only from bind, after every view has been checked non-null.
     */
    private ActivityMainBinding(LinearLayout rootView, BottomNavigationView bottomNav, FrameLayout fragmentContainer,
            SwitchCompat switchCevrimici, TextView tvAvatar, TextView tvKonumDurum, TextView tvPlaka,
            TextView tvSoforAd) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.fragmentContainer = fragmentContainer;
        this.switchCevrimici = switchCevrimici;
        this.tvAvatar = tvAvatar;
        this.tvKonumDurum = tvKonumDurum;
        this.tvPlaka = tvPlaka;
        this.tvSoforAd = tvSoforAd;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is left
     * unattached for the caller to place, for example through setContentView.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, since the root is added with parent.addView
     * after inflation rather than by the inflater.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        int id;
        // Labeled block: any failed lookup breaks out to the error path below, and the id variable
        // then holds the id of that view; with bottomNav present but fragmentContainer missing,
        // the message names fragmentContainer.
        missingId: {
            id = R.id.bottomNav;
            BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
            if (bottomNav == null) {
                break missingId;
            }

            id = R.id.fragmentContainer;
            FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            id = R.id.switchCevrimici;
            SwitchCompat switchCevrimici = ViewBindings.findChildViewById(rootView, id);
            if (switchCevrimici == null) {
                break missingId;
            }

            id = R.id.tvAvatar;
            TextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
            if (tvAvatar == null) {
                break missingId;
            }

            id = R.id.tvKonumDurum;
            TextView tvKonumDurum = ViewBindings.findChildViewById(rootView, id);
            if (tvKonumDurum == null) {
                break missingId;
            }

            id = R.id.tvPlaka;
            TextView tvPlaka = ViewBindings.findChildViewById(rootView, id);
            if (tvPlaka == null) {
                break missingId;
            }

            id = R.id.tvSoforAd;
            TextView tvSoforAd = ViewBindings.findChildViewById(rootView, id);
            if (tvSoforAd == null) {
                break missingId;
            }

            return new ActivityMainBinding((LinearLayout) rootView, bottomNav, fragmentContainer, switchCevrimici,
                    tvAvatar, tvKonumDurum, tvPlaka, tvSoforAd);
        }
        // getResourceName turns the int id into its package:type/entry name, so the exception says
        // which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
