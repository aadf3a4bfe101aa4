/*
 * Inflates or wraps dialog_lockout, whose root is a CardView, and exposes a Google Mobile Ads
 * AdView, a cancel button and a counter text view. All three are resolved once in bind. Both
 * inflate overloads return only a binding with every view present, or throw a NullPointerException
 * naming the first missing id.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

/**
 * Binding for dialog_lockout, whose required children are adView, cancelBTN, counterTV.
 */
public final class DialogLockoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final MaterialButton cancelBTN;

  @NonNull
  public final AppCompatTextView counterTV;

  private DialogLockoutBinding(@NonNull CardView rootView, @NonNull AdView adView, @NonNull MaterialButton cancelBTN, @NonNull AppCompatTextView counterTV) {
    this.rootView = rootView;
    this.adView = adView;
    this.cancelBTN = cancelBTN;
    this.counterTV = counterTV;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLockoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLockoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the card parent's layout params. The manual
    // addView needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_lockout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLockoutBinding bind(@NonNull View rootView) {
    int id;
    // Checks run as adView, cancelBTN, counterTV, with id assigned before each lookup. If adView
    // is missing, it is reported even when the others are missing too.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.cancelBTN;
      MaterialButton cancelBTN = ViewBindings.findChildViewById(rootView, id);
      if (cancelBTN == null) {
        break missingId;
      }

      id = R.id.counterTV;
      AppCompatTextView counterTV = ViewBindings.findChildViewById(rootView, id);
      if (counterTV == null) {
        break missingId;
      }

      // The root is cast to CardView here, so a layout whose root has another type throws
      // ClassCastException.
      return new DialogLockoutBinding((CardView) rootView, adView, cancelBTN, counterTV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
