/*
 * Inflates or wraps one adapter_time_slot item, whose root is a LinearLayout, and exposes its text
 * view timeTV. The view is found once in bind and held in a final field. Both inflate overloads
 * end in bind, which throws naming the id when timeTV is absent.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;

/**
 * Binding for adapter_time_slot, whose required children are timeTV.
 */
public final class AdapterTimeSlotBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView timeTV;

  private AdapterTimeSlotBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView timeTV) {
    this.rootView = rootView;
    this.timeTV = timeTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterTimeSlotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterTimeSlotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while not attaching lets the root take parent's layout params. attachToParent
    // true then requires a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.adapter_time_slot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterTimeSlotBinding bind(@NonNull View rootView) {
    int id;
    // Storing id before the lookup lets the code after this block report which view was missing.
    missingId: {
      id = R.id.timeTV;
      AppCompatTextView timeTV = ViewBindings.findChildViewById(rootView, id);
      if (timeTV == null) {
        break missingId;
      }

      // Unlike the screen layouts, this root is cast to LinearLayout. A different root type throws
      // ClassCastException.
      return new AdapterTimeSlotBinding((LinearLayout) rootView, timeTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
