package com.pelrelix.sofor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelrelix.sofor.R;

/**
 * The type Fragment gecmis binding.
 */
public final class FragmentGecmisBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * The Empty state gecmis.
   */
  @NonNull
  public final LinearLayout emptyStateGecmis;

  /**
   * The Progress bar gecmis.
   */
  @NonNull
  public final ProgressBar progressBarGecmis;

  /**
   * The Rv gecmis.
   */
  @NonNull
  public final RecyclerView rvGecmis;

  /**
   * The Swipe refresh gecmis.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshGecmis;

  private FragmentGecmisBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout emptyStateGecmis, @NonNull ProgressBar progressBarGecmis,
      @NonNull RecyclerView rvGecmis, @NonNull SwipeRefreshLayout swipeRefreshGecmis) {
    this.rootView = rootView;
    this.emptyStateGecmis = emptyStateGecmis;
    this.progressBarGecmis = progressBarGecmis;
    this.rvGecmis = rvGecmis;
    this.swipeRefreshGecmis = swipeRefreshGecmis;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate fragment gecmis binding.
   *
   * @param inflater the inflater
   * @return the fragment gecmis binding
   */
  @NonNull
  public static FragmentGecmisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflate fragment gecmis binding.
   *
   * @param inflater the inflater
   * @param parent   the parent
   * @param attachToParent the attach to parent
   * @return the fragment gecmis binding
   */
  @NonNull
  public static FragmentGecmisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand when asked; a null parent with attachToParent true
    // throws on addView.
    View root = inflater.inflate(R.layout.fragment_gecmis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind fragment gecmis binding.
   *
   * @param rootView the root view
   * @return the fragment gecmis binding
   */
  @NonNull
  public static FragmentGecmisBinding bind(@NonNull View rootView) {
    int id;
    // A break on any lookup skips the constructor and falls through to the error with the failing
    // id.
    missingId: {
      id = R.id.emptyStateGecmis;
      LinearLayout emptyStateGecmis = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateGecmis == null) {
        break missingId;
      }

      id = R.id.progressBarGecmis;
      ProgressBar progressBarGecmis = ViewBindings.findChildViewById(rootView, id);
      if (progressBarGecmis == null) {
        break missingId;
      }

      id = R.id.rvGecmis;
      RecyclerView rvGecmis = ViewBindings.findChildViewById(rootView, id);
      if (rvGecmis == null) {
        break missingId;
      }

      // The swipe refresh view is the root itself, not a child, so it is not looked up and needs
      // no null check; the same object is stored as both rootView and swipeRefreshGecmis.
      SwipeRefreshLayout swipeRefreshGecmis = (SwipeRefreshLayout) rootView;

      // Throws ClassCastException if the root of the layout is not a SwipeRefreshLayout.
      return new FragmentGecmisBinding((SwipeRefreshLayout) rootView, emptyStateGecmis,
          progressBarGecmis, rvGecmis, swipeRefreshGecmis);
    }
    // Only reached after a break, and names the first of the three child views that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
