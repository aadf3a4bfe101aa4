/*
 * Wraps an inflated activity_blocked layout so callers get its root typed as a ConstraintLayout.
 * The layout has no child views to look up, so bind only casts the root and never reports a
 * missing view.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dev.timesup.R;

/**
 * Binding for activity_blocked, which has no child with an id.
 */
public final class ActivityBlockedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityBlockedBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlockedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlockedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply the root's layout params.
    // Attaching is then done by hand, so passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_blocked, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlockedBinding bind(@NonNull View rootView) {
    // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
    return new ActivityBlockedBinding((ConstraintLayout) rootView);
  }
}
