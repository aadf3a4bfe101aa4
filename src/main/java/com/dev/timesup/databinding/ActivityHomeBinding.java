/*
 * Inflates or wraps activity_home and holds its list (appListRV) and search field (searchEDT) as
 * final fields. Both fields are found once in bind and kept for the binding's life. Both inflate
 * overloads end in bind, which throws if either child is absent, so a binding never holds a null
 * view.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;

/**
 * Binding for activity_home, whose required children are appListRV, searchEDT.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView appListRV;

  @NonNull
  public final AppCompatEditText searchEDT;

  private ActivityHomeBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView appListRV, @NonNull AppCompatEditText searchEDT) {
    this.rootView = rootView;
    this.appListRV = appListRV;
    this.searchEDT = searchEDT;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root parent's layout params. The manual
    // addView below then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this block leaves id naming the view
    // that was not found. The checks run in order, so if both views are missing, the message names
    // appListRV.
    missingId: {
      id = R.id.appListRV;
      RecyclerView appListRV = ViewBindings.findChildViewById(rootView, id);
      if (appListRV == null) {
        break missingId;
      }

      id = R.id.searchEDT;
      AppCompatEditText searchEDT = ViewBindings.findChildViewById(rootView, id);
      if (searchEDT == null) {
        break missingId;
      }

      return new ActivityHomeBinding((ConstraintLayout) rootView, appListRV, searchEDT);
    }
    // getResourceName gives the package:type/entry form, for example com.dev.timesup:id/searchEDT,
    // which is appended to the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
