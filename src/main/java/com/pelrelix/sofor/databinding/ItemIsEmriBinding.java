/*
 * Binds the item_is_emri card layout: both inflate overloads inflate it and pass the root to bind,
 * which finds twenty child views (an accent bar, eight MaterialButtons, one LinearLayout and ten
 * TextViews) and gives them, with the root cast to MaterialCardView, to the private constructor.
 * Callers reach the views through public final fields instead of repeated lookups. The constructor
 * is private, so every instance comes from bind, and bind returns only after all twenty lookups
 * succeed; otherwise it throws with the name of the first missing id.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.pelrelix.sofor.R;

public final class ItemIsEmriBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Typed as plain View, so any view class carrying this id satisfies bind, but callers get only
   * the View API for it.
   */
  @NonNull
  public final View accentBar;

  @NonNull
  public final MaterialButton btnEvrakYukle;

  @NonNull
  public final MaterialButton btnMesaj;

  @NonNull
  public final MaterialButton btnMola;

  @NonNull
  public final MaterialButton btnNavigasyon;

  @NonNull
  public final MaterialButton btnPdf;

  @NonNull
  public final MaterialButton btnSOS;

  @NonNull
  public final MaterialButton btnTeslim;

  @NonNull
  public final MaterialButton btnYukleme;

  /**
   * The generic return of findChildViewById is cast at assignment in bind, so a view with this id
   * that is not a LinearLayout fails there with ClassCastException rather than returning null.
   */
  @NonNull
  public final LinearLayout layoutIrsaliye;

  @NonNull
  public final TextView tvDurakBadge;

  @NonNull
  public final TextView tvDurum;

  @NonNull
  public final TextView tvHedefSube;

  @NonNull
  public final TextView tvIrsaliyeLabel;

  @NonNull
  public final TextView tvIrsaliyeNo;

  @NonNull
  public final TextView tvIsEmriId;

  @NonNull
  public final TextView tvMiktar;

  @NonNull
  public final TextView tvPelrelixNotu;

  @NonNull
  public final TextView tvUrunAdi;

  @NonNull
  public final TextView tvYuklemeYeri;

  /**
   * The argument order must match the call in bind exactly; since ten parameters share the
   * TextView type and eight share MaterialButton, swapping two would still compile but wire the
   * wrong views to the fields.
   */
  private ItemIsEmriBinding(@NonNull MaterialCardView rootView, @NonNull View accentBar,
      @NonNull MaterialButton btnEvrakYukle, @NonNull MaterialButton btnMesaj,
      @NonNull MaterialButton btnMola, @NonNull MaterialButton btnNavigasyon,
      @NonNull MaterialButton btnPdf, @NonNull MaterialButton btnSOS,
      @NonNull MaterialButton btnTeslim, @NonNull MaterialButton btnYukleme,
      @NonNull LinearLayout layoutIrsaliye, @NonNull TextView tvDurakBadge,
      @NonNull TextView tvDurum, @NonNull TextView tvHedefSube, @NonNull TextView tvIrsaliyeLabel,
      @NonNull TextView tvIrsaliyeNo, @NonNull TextView tvIsEmriId, @NonNull TextView tvMiktar,
      @NonNull TextView tvPelrelixNotu, @NonNull TextView tvUrunAdi, @NonNull TextView tvYuklemeYeri) {
    this.rootView = rootView;
    this.accentBar = accentBar;
    this.btnEvrakYukle = btnEvrakYukle;
    this.btnMesaj = btnMesaj;
    this.btnMola = btnMola;
    this.btnNavigasyon = btnNavigasyon;
    this.btnPdf = btnPdf;
    this.btnSOS = btnSOS;
    this.btnTeslim = btnTeslim;
    this.btnYukleme = btnYukleme;
    this.layoutIrsaliye = layoutIrsaliye;
    this.tvDurakBadge = tvDurakBadge;
    this.tvDurum = tvDurum;
    this.tvHedefSube = tvHedefSube;
    this.tvIrsaliyeLabel = tvIrsaliyeLabel;
    this.tvIrsaliyeNo = tvIrsaliyeNo;
    this.tvIsEmriId = tvIsEmriId;
    this.tvMiktar = tvMiktar;
    this.tvPelrelixNotu = tvPelrelixNotu;
    this.tvUrunAdi = tvUrunAdi;
    this.tvYuklemeYeri = tvYuklemeYeri;
  }

  /**
   * Returning the MaterialCardView type narrows ViewBinding's View return, letting callers use
   * card methods on the root without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIsEmriBinding inflate(@NonNull LayoutInflater inflater) {
    // Safe with a null parent only because attachToParent is false, so addView is never reached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIsEmriBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root that bind casts to MaterialCardView; a
    // true attachToParent needs a non-null parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_is_emri, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemIsEmriBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order and the block exits at the first failure, so only one missing id
    // is ever reported; if both btnMola and tvDurum are absent, the message names btnMola because
    // it is checked first.
    missingId: {
      id = R.id.accentBar;
      View accentBar = ViewBindings.findChildViewById(rootView, id);
      if (accentBar == null) {
        break missingId;
      }

      id = R.id.btnEvrakYukle;
      MaterialButton btnEvrakYukle = ViewBindings.findChildViewById(rootView, id);
      if (btnEvrakYukle == null) {
        break missingId;
      }

      id = R.id.btnMesaj;
      MaterialButton btnMesaj = ViewBindings.findChildViewById(rootView, id);
      if (btnMesaj == null) {
        break missingId;
      }

      id = R.id.btnMola;
      MaterialButton btnMola = ViewBindings.findChildViewById(rootView, id);
      if (btnMola == null) {
        break missingId;
      }

      id = R.id.btnNavigasyon;
      MaterialButton btnNavigasyon = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigasyon == null) {
        break missingId;
      }

      id = R.id.btnPdf;
      MaterialButton btnPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnPdf == null) {
        break missingId;
      }

      id = R.id.btnSOS;
      MaterialButton btnSOS = ViewBindings.findChildViewById(rootView, id);
      if (btnSOS == null) {
        break missingId;
      }

      id = R.id.btnTeslim;
      MaterialButton btnTeslim = ViewBindings.findChildViewById(rootView, id);
      if (btnTeslim == null) {
        break missingId;
      }

      id = R.id.btnYukleme;
      MaterialButton btnYukleme = ViewBindings.findChildViewById(rootView, id);
      if (btnYukleme == null) {
        break missingId;
      }

      id = R.id.layoutIrsaliye;
      LinearLayout layoutIrsaliye = ViewBindings.findChildViewById(rootView, id);
      if (layoutIrsaliye == null) {
        break missingId;
      }

      id = R.id.tvDurakBadge;
      TextView tvDurakBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvDurakBadge == null) {
        break missingId;
      }

      id = R.id.tvDurum;
      TextView tvDurum = ViewBindings.findChildViewById(rootView, id);
      if (tvDurum == null) {
        break missingId;
      }

      id = R.id.tvHedefSube;
      TextView tvHedefSube = ViewBindings.findChildViewById(rootView, id);
      if (tvHedefSube == null) {
        break missingId;
      }

      id = R.id.tvIrsaliyeLabel;
      TextView tvIrsaliyeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvIrsaliyeLabel == null) {
        break missingId;
      }

      id = R.id.tvIrsaliyeNo;
      TextView tvIrsaliyeNo = ViewBindings.findChildViewById(rootView, id);
      if (tvIrsaliyeNo == null) {
        break missingId;
      }

      id = R.id.tvIsEmriId;
      TextView tvIsEmriId = ViewBindings.findChildViewById(rootView, id);
      if (tvIsEmriId == null) {
        break missingId;
      }

      id = R.id.tvMiktar;
      TextView tvMiktar = ViewBindings.findChildViewById(rootView, id);
      if (tvMiktar == null) {
        break missingId;
      }

      id = R.id.tvPelrelixNotu;
      TextView tvPelrelixNotu = ViewBindings.findChildViewById(rootView, id);
      if (tvPelrelixNotu == null) {
        break missingId;
      }

      id = R.id.tvUrunAdi;
      TextView tvUrunAdi = ViewBindings.findChildViewById(rootView, id);
      if (tvUrunAdi == null) {
        break missingId;
      }

      id = R.id.tvYuklemeYeri;
      TextView tvYuklemeYeri = ViewBindings.findChildViewById(rootView, id);
      if (tvYuklemeYeri == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView; another root type throws
      // ClassCastException here instead of at first use.
      return new ItemIsEmriBinding((MaterialCardView) rootView, accentBar, btnEvrakYukle, btnMesaj,
          btnMola, btnNavigasyon, btnPdf, btnSOS, btnTeslim, btnYukleme, layoutIrsaliye,
          tvDurakBadge, tvDurum, tvHedefSube, tvIrsaliyeLabel, tvIrsaliyeNo, tvIsEmriId, tvMiktar,
          tvPelrelixNotu, tvUrunAdi, tvYuklemeYeri);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a layout missing any of the twenty ids stops the bind call immediately,
    // rather than leaving a null field to fail later when a caller touches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
