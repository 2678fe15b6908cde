package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

/**
 * The type Fragment harita binding.
 */
public final class FragmentHaritaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Map container.
   */
  @NonNull
  public final FrameLayout mapContainer;

  /**
   * The Tv konum adres.
   */
  @NonNull
  public final TextView tvKonumAdres;

  /**
   * The Tv konum detay.
   */
  @NonNull
  public final TextView tvKonumDetay;

  private FragmentHaritaBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout mapContainer, @NonNull TextView tvKonumAdres,
      @NonNull TextView tvKonumDetay) {
    this.rootView = rootView;
    this.mapContainer = mapContainer;
    this.tvKonumAdres = tvKonumAdres;
    this.tvKonumDetay = tvKonumDetay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate fragment harita binding.
   *
   * @param inflater the inflater
   * @return the fragment harita binding
   */
  @NonNull
  public static FragmentHaritaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate fragment harita binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the fragment harita binding
   */
  @NonNull
  public static FragmentHaritaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added by hand; parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_harita, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind fragment harita binding.
   *
   * @param rootView the root view
   * @return the fragment harita binding
   */
  @NonNull
  public static FragmentHaritaBinding bind(@NonNull View rootView) {
    int id;
    // The three lookups run in order and stop at the first missing view, whose id stays in id.
    missingId: {
      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.tvKonumAdres;
      TextView tvKonumAdres = ViewBindings.findChildViewById(rootView, id);
      if (tvKonumAdres == null) {
        break missingId;
      }

      id = R.id.tvKonumDetay;
      TextView tvKonumDetay = ViewBindings.findChildViewById(rootView, id);
      if (tvKonumDetay == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentHaritaBinding((LinearLayout) rootView, mapContainer, tvKonumAdres,
          tvKonumDetay);
    }
    // The resource name of the first missing id goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
