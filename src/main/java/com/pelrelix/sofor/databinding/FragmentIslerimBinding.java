/*
 * Binds the fragment_islerim layout to typed references for its views. Either inflate overload
 * builds the view tree from the layout resource and can attach it to a parent; both hand the root
 * to bind. bind looks up ten required views by ID and throws a NullPointerException naming the
 * first one it cannot find. The resulting object only holds these references, with getRoot
 * returning the CoordinatorLayout at the top of the tree.
 */
package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelrelix.sofor.R;

/**
 * The type Fragment islerim binding.
 */
public final class FragmentIslerimBinding implements ViewBinding {
  /**
   * Top of the inflated tree; bind casts whatever root it receives to this type, so the layout's
   * root element must be a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The Btn mesaj fragment.
   */
  @NonNull
  public final MaterialButton btnMesajFragment;

  /**
   * The Btn mola fragment.
   */
  @NonNull
  public final MaterialButton btnMolaFragment;

  /**
   * The Empty state.
   */
  @NonNull
  public final LinearLayout emptyState;

  /**
   * The Fab SOS.
   */
  @NonNull
  public final FloatingActionButton fabSOS;

  /**
   * The Progress bar.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * The Rv islerim.
   */
  @NonNull
  public final RecyclerView rvIslerim;

  /**
   * The Swipe refresh.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * The Tv aktif is.
   */
  @NonNull
  public final TextView tvAktifIs;

  /**
   * The Tv isler baslik.
   */
  @NonNull
  public final TextView tvIslerBaslik;

  /**
   * The Tv tamamlanan.
   */
  @NonNull
  public final TextView tvTamamlanan;

  /**
   * Only bind calls this, after confirming every argument is non-null; the fields are final, so
   * the references stay fixed for the life of the binding even though the views themselves can
   * change.
   */
  private FragmentIslerimBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnMesajFragment, @NonNull MaterialButton btnMolaFragment,
      @NonNull LinearLayout emptyState, @NonNull FloatingActionButton fabSOS,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvIslerim,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvAktifIs,
      @NonNull TextView tvIslerBaslik, @NonNull TextView tvTamamlanan) {
    this.rootView = rootView;
    this.btnMesajFragment = btnMesajFragment;
    this.btnMolaFragment = btnMolaFragment;
    this.emptyState = emptyState;
    this.fabSOS = fabSOS;
    this.progressBar = progressBar;
    this.rvIslerim = rvIslerim;
    this.swipeRefresh = swipeRefresh;
    this.tvAktifIs = tvAktifIs;
    this.tvIslerBaslik = tvIslerBaslik;
    this.tvTamamlanan = tvTamamlanan;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate fragment islerim binding.
   *
   * @param inflater the inflater
   * @return the fragment islerim binding
   */
  @NonNull
  public static FragmentIslerimBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root, so its
    // layout_ attributes are not applied; use the three-argument overload when they matter.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate fragment islerim binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the fragment islerim binding
   */
  @NonNull
  public static FragmentIslerimBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater create layout params suited to the parent's type
    // without adding the view; the add, if wanted, is done by hand just below.
    View root = inflater.inflate(R.layout.fragment_islerim, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind fragment islerim binding.
   *
   * @param rootView the root view
   * @return the fragment islerim binding
   */
  @NonNull
  public static FragmentIslerimBinding bind(@NonNull View rootView) {
    // id always holds the ID being checked, so after a break it still names the view that was
    // missing, which the message below reports.
    int id;
    missingId: {
      // Lookups run in alphabetical order of field name and ViewBindings.findChildViewById
      // searches the root's children, not the root itself; if both btnMolaFragment and
      // tvTamamlanan are missing, only btnMolaFragment is reported because the first failure
      // leaves the block.
      id = R.id.btnMesajFragment;
      // The result is assigned to its declared type, so a view of another class under this ID
      // throws a ClassCastException here rather than giving null.
      MaterialButton btnMesajFragment = ViewBindings.findChildViewById(rootView, id);
      if (btnMesajFragment == null) {
        break missingId;
      }

      id = R.id.btnMolaFragment;
      MaterialButton btnMolaFragment = ViewBindings.findChildViewById(rootView, id);
      if (btnMolaFragment == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.fabSOS;
      FloatingActionButton fabSOS = ViewBindings.findChildViewById(rootView, id);
      if (fabSOS == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvIslerim;
      RecyclerView rvIslerim = ViewBindings.findChildViewById(rootView, id);
      if (rvIslerim == null) {
        break missingId;
      }

      // Unlike the root, swipeRefresh is looked up as a child, so the layout must nest a
      // SwipeRefreshLayout under the CoordinatorLayout.
      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvAktifIs;
      TextView tvAktifIs = ViewBindings.findChildViewById(rootView, id);
      if (tvAktifIs == null) {
        break missingId;
      }

      id = R.id.tvIslerBaslik;
      TextView tvIslerBaslik = ViewBindings.findChildViewById(rootView, id);
      if (tvIslerBaslik == null) {
        break missingId;
      }

      id = R.id.tvTamamlanan;
      TextView tvTamamlanan = ViewBindings.findChildViewById(rootView, id);
      if (tvTamamlanan == null) {
        break missingId;
      }

      // The root cast is checked only at run time; a root of another type throws a
      // ClassCastException even after every lookup has succeeded.
      return new FragmentIslerimBinding((CoordinatorLayout) rootView, btnMesajFragment,
          btnMolaFragment, emptyState, fabSOS, progressBar, rvIslerim, swipeRefresh, tvAktifIs,
          tvIslerBaslik, tvTamamlanan);
    }
    // getResourceName turns the numeric ID into its package:type/entry name so the exception
    // message names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
