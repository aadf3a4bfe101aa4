/*
 * Inflates or wraps one adapter_app_list item and exposes its image (appIV) and two text views
 * (appNameTV, statusTV). All three are resolved once in bind and then reused through the final
 * fields. Both inflate overloads end in bind, which throws a NullPointerException naming the first
 * missing id, so a binding never carries a null view.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;

/**
 * Binding for adapter_app_list, whose required children are appIV, appNameTV, statusTV.
 */
public final class AdapterAppListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView appIV;

  @NonNull
  public final AppCompatTextView appNameTV;

  @NonNull
  public final AppCompatTextView statusTV;

  private AdapterAppListBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView appIV, @NonNull AppCompatTextView appNameTV, @NonNull AppCompatTextView statusTV) {
    this.rootView = rootView;
    this.appIV = appIV;
    this.appNameTV = appNameTV;
    this.statusTV = statusTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterAppListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterAppListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes parent's layout params without being attached. With attachToParent true it is
    // added by hand, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.adapter_app_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterAppListBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in the order appIV, appNameTV, statusTV, and each assigns id first. A break
    // therefore leaves id at the first view not found: if appNameTV and statusTV are both missing,
    // the message names appNameTV.
    missingId: {
      id = R.id.appIV;
      AppCompatImageView appIV = ViewBindings.findChildViewById(rootView, id);
      if (appIV == null) {
        break missingId;
      }

      id = R.id.appNameTV;
      AppCompatTextView appNameTV = ViewBindings.findChildViewById(rootView, id);
      if (appNameTV == null) {
        break missingId;
      }

      id = R.id.statusTV;
      AppCompatTextView statusTV = ViewBindings.findChildViewById(rootView, id);
      if (statusTV == null) {
        break missingId;
      }

      // The constructor runs only once all three views were found. The root must be a
      // ConstraintLayout, or the cast throws ClassCastException.
      return new AdapterAppListBinding((ConstraintLayout) rootView, appIV, appNameTV, statusTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
