/*
 * Binds the item_gecmis layout: both inflate overloads inflate it and hand the root to bind, which
 * finds five TextViews under that root and passes them, with the root cast to LinearLayout, to the
 * private constructor. Callers then read the views straight from the public final fields. Binding
 * either returns an instance with every field set or throws, so no partly filled instance exists.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

public final class ItemGecmisBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvGecmisDetay;

  @NonNull
  public final TextView tvGecmisIcon;

  @NonNull
  public final TextView tvGecmisMiktar;

  @NonNull
  public final TextView tvGecmisTarih;

  @NonNull
  public final TextView tvGecmisUrun;

  private ItemGecmisBinding(@NonNull LinearLayout rootView, @NonNull TextView tvGecmisDetay,
      @NonNull TextView tvGecmisIcon, @NonNull TextView tvGecmisMiktar,
      @NonNull TextView tvGecmisTarih, @NonNull TextView tvGecmisUrun) {
    this.rootView = rootView;
    this.tvGecmisDetay = tvGecmisDetay;
    this.tvGecmisIcon = tvGecmisIcon;
    this.tvGecmisMiktar = tvGecmisMiktar;
    this.tvGecmisTarih = tvGecmisTarih;
    this.tvGecmisUrun = tvGecmisUrun;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGecmisBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent is allowed only because attachToParent is false here, so the overload below
    // never calls addView on it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGecmisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the layout root rather than the
    // parent, which is what bind needs; attaching is done by hand afterwards. When attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(R.layout.item_gecmis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGecmisBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block, skipping the return, with id still holding the
    // failing id; if tvGecmisMiktar is absent, the first two lookups pass and the message names
    // tvGecmisMiktar.
    missingId: {
      id = R.id.tvGecmisDetay;
      TextView tvGecmisDetay = ViewBindings.findChildViewById(rootView, id);
      if (tvGecmisDetay == null) {
        break missingId;
      }

      id = R.id.tvGecmisIcon;
      TextView tvGecmisIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvGecmisIcon == null) {
        break missingId;
      }

      id = R.id.tvGecmisMiktar;
      TextView tvGecmisMiktar = ViewBindings.findChildViewById(rootView, id);
      if (tvGecmisMiktar == null) {
        break missingId;
      }

      id = R.id.tvGecmisTarih;
      TextView tvGecmisTarih = ViewBindings.findChildViewById(rootView, id);
      if (tvGecmisTarih == null) {
        break missingId;
      }

      id = R.id.tvGecmisUrun;
      TextView tvGecmisUrun = ViewBindings.findChildViewById(rootView, id);
      if (tvGecmisUrun == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemGecmisBinding((LinearLayout) rootView, tvGecmisDetay, tvGecmisIcon,
          tvGecmisMiktar, tvGecmisTarih, tvGecmisUrun);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
