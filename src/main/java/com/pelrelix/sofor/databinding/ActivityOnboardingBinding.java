/*
 * Maps the activity_onboarding layout, rooted in a RelativeLayout, onto eleven typed fields: a
 * bottom bar, next and skip controls, a checkbox with its text, three dot views and the title,
 * description and icon texts. inflate produces the view tree and passes it to bind. bind resolves
 * every view in declaration order and constructs the binding only when all are found; otherwise it
 * throws, naming the first absent id.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

public final class ActivityOnboardingBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public final LinearLayout bottomBar;

    public final Button btnObNext;

    /**
     * btnObSkip is typed as a TextView, not a Button, so callers get only TextView members through
     * this field.
     */
    public final TextView btnObSkip;

    public final CheckBox cbKvkk;

    /**
     * The three dots are typed as plain View, so only View members such as background or
     * visibility are reachable through these fields without a cast.
     */
    public final View dot1;

    public final View dot2;

    public final View dot3;

    public final TextView tvKvkkMetin;

    public final TextView tvObDesc;

    public final TextView tvObIcon;

    public final TextView tvObTitle;

    /**
     * Private; bind is the only path to an instance, and it passes each view already checked
     * non-null.
     */
    private ActivityOnboardingBinding(RelativeLayout rootView, LinearLayout bottomBar, Button btnObNext,
            TextView btnObSkip, CheckBox cbKvkk, View dot1, View dot2, View dot3, TextView tvKvkkMetin,
            TextView tvObDesc, TextView tvObIcon, TextView tvObTitle) {
        this.rootView = rootView;
        this.bottomBar = bottomBar;
        this.btnObNext = btnObNext;
        this.btnObSkip = btnObSkip;
        this.cbKvkk = cbKvkk;
        this.dot1 = dot1;
        this.dot2 = dot2;
        this.dot3 = dot3;
        this.tvKvkkMetin = tvKvkkMetin;
        this.tvObDesc = tvObDesc;
        this.tvObIcon = tvObIcon;
        this.tvObTitle = tvObTitle;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityOnboardingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the root (third argument false), so bind always receives the
     * inflated RelativeLayout itself rather than the parent; with attachToParent true, the parent
     * must be non-null for addView.
     */
    public static ActivityOnboardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityOnboardingBinding bind(View rootView) {
        int id;
        // Each lookup assigns id first; if the dot2 lookup returns null, id is left equal to
        // R.id.dot2 and the later lookups never run.
        missingId: {
            id = R.id.bottomBar;
            LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
            if (bottomBar == null) {
                break missingId;
            }

            id = R.id.btnObNext;
            Button btnObNext = ViewBindings.findChildViewById(rootView, id);
            if (btnObNext == null) {
                break missingId;
            }

            id = R.id.btnObSkip;
            TextView btnObSkip = ViewBindings.findChildViewById(rootView, id);
            if (btnObSkip == null) {
                break missingId;
            }

            id = R.id.cbKvkk;
            CheckBox cbKvkk = ViewBindings.findChildViewById(rootView, id);
            if (cbKvkk == null) {
                break missingId;
            }

            id = R.id.dot1;
            View dot1 = ViewBindings.findChildViewById(rootView, id);
            if (dot1 == null) {
                break missingId;
            }

            id = R.id.dot2;
            View dot2 = ViewBindings.findChildViewById(rootView, id);
            if (dot2 == null) {
                break missingId;
            }

            id = R.id.dot3;
            View dot3 = ViewBindings.findChildViewById(rootView, id);
            if (dot3 == null) {
                break missingId;
            }

            id = R.id.tvKvkkMetin;
            TextView tvKvkkMetin = ViewBindings.findChildViewById(rootView, id);
            if (tvKvkkMetin == null) {
                break missingId;
            }

            id = R.id.tvObDesc;
            TextView tvObDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvObDesc == null) {
                break missingId;
            }

            id = R.id.tvObIcon;
            TextView tvObIcon = ViewBindings.findChildViewById(rootView, id);
            if (tvObIcon == null) {
                break missingId;
            }

            id = R.id.tvObTitle;
            TextView tvObTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvObTitle == null) {
                break missingId;
            }

            // The cast assumes the root is a RelativeLayout, matching rootView's declared type; a
            // different root class fails here with ClassCastException.
            return new ActivityOnboardingBinding((RelativeLayout) rootView, bottomBar, btnObNext, btnObSkip, cbKvkk,
                    dot1, dot2, dot3, tvKvkkMetin, tvObDesc, tvObIcon, tvObTitle);
        }
        // Reached only through a break, so id always names the view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
