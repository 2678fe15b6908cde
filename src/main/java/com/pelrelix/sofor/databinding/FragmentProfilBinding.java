/*
 * Binds the fragment_profil layout to typed references for its views. inflate creates the tree
 * from the layout resource, optionally adds it to a parent, and passes the root to bind. bind
 * resolves eleven required views one after another and stops at the first absent one with a
 * NullPointerException naming its ID. Once built, the binding is just a holder; getRoot gives back
 * the ScrollView at the top.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

/**
 * The type Fragment profil binding.
 */
public final class FragmentProfilBinding implements ViewBinding {
  /**
   * bind casts its argument to ScrollView for this field, so the layout's root element has to be a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The Btn cikis profil.
   */
  @NonNull
  public final Button btnCikisProfil;

  /**
   * The Btn sifre degistir.
   */
  @NonNull
  public final Button btnSifreDegistir;

  /**
   * The Btn sifre toggle.
   */
  @NonNull
  public final LinearLayout btnSifreToggle;

  /**
   * The Et mevcut sifre.
   */
  @NonNull
  public final EditText etMevcutSifre;

  /**
   * The Et yeni sifre.
   */
  @NonNull
  public final EditText etYeniSifre;

  /**
   * The Layout sifre degistir.
   */
  @NonNull
  public final LinearLayout layoutSifreDegistir;

  /**
   * The Switch bildirim.
   */
  @NonNull
  public final SwitchCompat switchBildirim;

  /**
   * The Switch dark mode.
   */
  @NonNull
  public final SwitchCompat switchDarkMode;

  /**
   * The Tv profil avatar.
   */
  @NonNull
  public final TextView tvProfilAvatar;

  /**
   * The Tv profil isim.
   */
  @NonNull
  public final TextView tvProfilIsim;

  /**
   * The Tv profil plaka.
   */
  @NonNull
  public final TextView tvProfilPlaka;

  /**
   * Private so that instances come only from bind, which has already rejected any null view; every
   * field is final and set once here.
   */
  private FragmentProfilBinding(@NonNull ScrollView rootView, @NonNull Button btnCikisProfil,
      @NonNull Button btnSifreDegistir, @NonNull LinearLayout btnSifreToggle,
      @NonNull EditText etMevcutSifre, @NonNull EditText etYeniSifre,
      @NonNull LinearLayout layoutSifreDegistir, @NonNull SwitchCompat switchBildirim,
      @NonNull SwitchCompat switchDarkMode, @NonNull TextView tvProfilAvatar,
      @NonNull TextView tvProfilIsim, @NonNull TextView tvProfilPlaka) {
    this.rootView = rootView;
    this.btnCikisProfil = btnCikisProfil;
    this.btnSifreDegistir = btnSifreDegistir;
    this.btnSifreToggle = btnSifreToggle;
    this.etMevcutSifre = etMevcutSifre;
    this.etYeniSifre = etYeniSifre;
    this.layoutSifreDegistir = layoutSifreDegistir;
    this.switchBildirim = switchBildirim;
    this.switchDarkMode = switchDarkMode;
    this.tvProfilAvatar = tvProfilAvatar;
    this.tvProfilIsim = tvProfilIsim;
    this.tvProfilPlaka = tvProfilPlaka;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView every time; callers such as a fragment use it as the view they
    // display.
    return rootView;
  }

  /**
   * Inflate fragment profil binding.
   *
   * @param inflater the inflater
   * @return the fragment profil binding
   */
  @NonNull
  public static FragmentProfilBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the returned root has no layout params from a
    // container until someone adds it.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate fragment profil binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the fragment profil binding
   */
  @NonNull
  public static FragmentProfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to derive layout params; attaching is left to the next
    // step so that both paths end in bind.
    View root = inflater.inflate(R.layout.fragment_profil, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent here throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind fragment profil binding.
   *
   * @param rootView the root view
   * @return the fragment profil binding
   */
  @NonNull
  public static FragmentProfilBinding bind(@NonNull View rootView) {
    int id;
    // break missingId jumps past the return to the throw below, so the throw is reached only when
    // some lookup returned null.
    missingId: {
      // Checks follow alphabetical field order; with btnSifreDegistir and tvProfilPlaka both
      // absent, the exception names btnSifreDegistir, since it is checked first.
      id = R.id.btnCikisProfil;
      Button btnCikisProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnCikisProfil == null) {
        break missingId;
      }

      id = R.id.btnSifreDegistir;
      Button btnSifreDegistir = ViewBindings.findChildViewById(rootView, id);
      if (btnSifreDegistir == null) {
        break missingId;
      }

      id = R.id.btnSifreToggle;
      // This view is typed as a LinearLayout, so the layout's view under this ID must be a
      // LinearLayout or subclass, or a ClassCastException is thrown here.
      LinearLayout btnSifreToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnSifreToggle == null) {
        break missingId;
      }

      id = R.id.etMevcutSifre;
      // Any EditText subclass satisfies this assignment, so for example a TextInputEditText in the
      // layout binds without error.
      EditText etMevcutSifre = ViewBindings.findChildViewById(rootView, id);
      if (etMevcutSifre == null) {
        break missingId;
      }

      id = R.id.etYeniSifre;
      EditText etYeniSifre = ViewBindings.findChildViewById(rootView, id);
      if (etYeniSifre == null) {
        break missingId;
      }

      id = R.id.layoutSifreDegistir;
      LinearLayout layoutSifreDegistir = ViewBindings.findChildViewById(rootView, id);
      if (layoutSifreDegistir == null) {
        break missingId;
      }

      id = R.id.switchBildirim;
      // Both switches must be SwitchCompat instances; a plain platform Switch under these IDs
      // would fail the cast.
      SwitchCompat switchBildirim = ViewBindings.findChildViewById(rootView, id);
      if (switchBildirim == null) {
        break missingId;
      }

      id = R.id.switchDarkMode;
      SwitchCompat switchDarkMode = ViewBindings.findChildViewById(rootView, id);
      if (switchDarkMode == null) {
        break missingId;
      }

      id = R.id.tvProfilAvatar;
      TextView tvProfilAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilAvatar == null) {
        break missingId;
      }

      id = R.id.tvProfilIsim;
      TextView tvProfilIsim = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilIsim == null) {
        break missingId;
      }

      id = R.id.tvProfilPlaka;
      TextView tvProfilPlaka = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilPlaka == null) {
        break missingId;
      }

      // All eleven lookups have succeeded by this point; the last step that can still fail is the
      // cast of the root to ScrollView.
      return new FragmentProfilBinding((ScrollView) rootView, btnCikisProfil, btnSifreDegistir,
          btnSifreToggle, etMevcutSifre, etYeniSifre, layoutSifreDegistir, switchBildirim,
          switchDarkMode, tvProfilAvatar, tvProfilIsim, tvProfilPlaka);
    }
    // Converts the ID left in id by the failed lookup to its package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
