/*
 * Inflates or wraps activity_splash and exposes its one text view, msgTV, found once in bind. Both
 * inflate overloads route through bind, which throws a NullPointerException naming the id when
 * msgTV is absent below the root.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;

/**
 * Binding for activity_splash, whose required children are msgTV.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView msgTV;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView msgTV) {
    this.rootView = rootView;
    this.msgTV = msgTV;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root parent's layout params. Attaching
    // happens below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // id is set before the lookup so that, after a break, it names the missing view for the
    // message below.
    missingId: {
      id = R.id.msgTV;
      AppCompatTextView msgTV = ViewBindings.findChildViewById(rootView, id);
      if (msgTV == null) {
        break missingId;
      }

      // Reached only when msgTV was found. The root must be a ConstraintLayout, or the cast
      // throws.
      return new ActivitySplashBinding((ConstraintLayout) rootView, msgTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
