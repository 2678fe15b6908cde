package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.pelrelix.sofor.R;
import com.pelrelix.sofor.ui.SignatureView;

/**
 * The type Dialog signature binding.
 */
public final class DialogSignatureBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The Btn cancel signature.
   */
  @NonNull
  public final Button btnCancelSignature;

  /**
   * The Btn clear signature.
   */
  @NonNull
  public final ImageButton btnClearSignature;

  /**
   * The Btn save signature.
   */
  @NonNull
  public final Button btnSaveSignature;

  /**
   * The Edt teslim alan adi.
   */
  @NonNull
  public final TextInputEditText edtTeslimAlanAdi;

  /**
   * The Signature view.
   */
  @NonNull
  public final SignatureView signatureView;

  /**
   * Only bind creates instances, so every field is non-null once a binding exists.
   */
  private DialogSignatureBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelSignature, @NonNull ImageButton btnClearSignature,
      @NonNull Button btnSaveSignature, @NonNull TextInputEditText edtTeslimAlanAdi,
      @NonNull SignatureView signatureView) {
    this.rootView = rootView;
    this.btnCancelSignature = btnCancelSignature;
    this.btnClearSignature = btnClearSignature;
    this.btnSaveSignature = btnSaveSignature;
    this.edtTeslimAlanAdi = edtTeslimAlanAdi;
    this.signatureView = signatureView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflate dialog signature binding.
   *
   * @param inflater the inflater
   * @return the dialog signature binding
   */
  @NonNull
  public static DialogSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attach, so the root keeps no parent layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate dialog signature binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the dialog signature binding
   */
  @NonNull
  public static DialogSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached so its own root layout params are kept; attaching is
    // done by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind dialog signature binding.
   *
   * @param rootView the root view
   * @return the dialog signature binding
   */
  @NonNull
  public static DialogSignatureBinding bind(@NonNull View rootView) {
    // Holds the id of the view being looked up, so after a break it names the first view that was
    // not found.
    int id;
    // Each lookup breaks out of this block on the first missing view; only when all five are found
    // does the method return a binding.
    missingId: {
      id = R.id.btnCancelSignature;
      Button btnCancelSignature = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSignature == null) {
        break missingId;
      }

      id = R.id.btnClearSignature;
      ImageButton btnClearSignature = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSignature == null) {
        break missingId;
      }

      id = R.id.btnSaveSignature;
      Button btnSaveSignature = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSignature == null) {
        break missingId;
      }

      id = R.id.edtTeslimAlanAdi;
      TextInputEditText edtTeslimAlanAdi = ViewBindings.findChildViewById(rootView, id);
      if (edtTeslimAlanAdi == null) {
        break missingId;
      }

      id = R.id.signatureView;
      SignatureView signatureView = ViewBindings.findChildViewById(rootView, id);
      if (signatureView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the given root is not a ScrollView, even when
      // every child id is present.
      return new DialogSignatureBinding((ScrollView) rootView, btnCancelSignature,
          btnClearSignature, btnSaveSignature, edtTeslimAlanAdi, signatureView);
    }
    // Reached only through a break; the message carries the resource name of the first missing id,
    // not a list of all of them.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
