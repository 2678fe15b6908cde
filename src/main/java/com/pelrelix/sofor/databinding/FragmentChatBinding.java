package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.pelrelix.sofor.R;

/**
 * The type Fragment chat binding.
 */
public final class FragmentChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The Btn chat gonder.
   */
  @NonNull
  public final MaterialButton btnChatGonder;

  /**
   * The Et chat mesaj.
   */
  @NonNull
  public final EditText etChatMesaj;

  /**
   * The Rv chat mesajlar.
   */
  @NonNull
  public final RecyclerView rvChatMesajlar;

  /**
   * The Tv chat bos.
   */
  @NonNull
  public final TextView tvChatBos;

  /**
   * Private so that instances come only from bind, after every required view was found.
   */
  private FragmentChatBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnChatGonder, @NonNull EditText etChatMesaj,
      @NonNull RecyclerView rvChatMesajlar, @NonNull TextView tvChatBos) {
    this.rootView = rootView;
    this.btnChatGonder = btnChatGonder;
    this.etChatMesaj = etChatMesaj;
    this.rvChatMesajlar = rvChatMesajlar;
    this.tvChatBos = tvChatBos;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate fragment chat binding.
   *
   * @param inflater the inflater
   * @return the fragment chat binding
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate fragment chat binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the fragment chat binding
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind always gets the layout root itself; attachToParent with a
    // null parent throws on addView.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind fragment chat binding.
   *
   * @param rootView the root view
   * @return the fragment chat binding
   */
  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in a fixed order and the first one not found ends the block, so later
    // views are never looked up.
    missingId: {
      id = R.id.btnChatGonder;
      MaterialButton btnChatGonder = ViewBindings.findChildViewById(rootView, id);
      if (btnChatGonder == null) {
        break missingId;
      }

      id = R.id.etChatMesaj;
      EditText etChatMesaj = ViewBindings.findChildViewById(rootView, id);
      if (etChatMesaj == null) {
        break missingId;
      }

      id = R.id.rvChatMesajlar;
      RecyclerView rvChatMesajlar = ViewBindings.findChildViewById(rootView, id);
      if (rvChatMesajlar == null) {
        break missingId;
      }

      id = R.id.tvChatBos;
      TextView tvChatBos = ViewBindings.findChildViewById(rootView, id);
      if (tvChatBos == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new FragmentChatBinding((LinearLayout) rootView, btnChatGonder, etChatMesaj,
          rvChatMesajlar, tvChatBos);
    }
    // Only a break reaches here; the exception names the first missing view's resource id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
