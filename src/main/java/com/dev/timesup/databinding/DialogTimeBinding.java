/*
 * Holds typed references to the views of the dialog_time layout: a card root, an ad banner, cancel
 * and continue buttons, a logo image, a text view and a recycler list. Both inflate overloads
 * build the view tree and hand it to bind. bind resolves each child by id, starting with the ad
 * view, and gives up at the first one missing, throwing an error naming that id. Because
 * construction happens only after all six lookups succeed, every public field is non-null.
 */
package com.dev.timesup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;

public final class DialogTimeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final MaterialButton cancelBTN;

  @NonNull
  public final MaterialButton continueBTN;

  @NonNull
  public final AppCompatImageView logoIV;

  @NonNull
  public final AppCompatTextView spendTimeTV;

  @NonNull
  public final RecyclerView timeSlotRV;

  private DialogTimeBinding(@NonNull CardView rootView, @NonNull AdView adView,
      @NonNull MaterialButton cancelBTN, @NonNull MaterialButton continueBTN,
      @NonNull AppCompatImageView logoIV, @NonNull AppCompatTextView spendTimeTV,
      @NonNull RecyclerView timeSlotRV) {
    this.rootView = rootView;
    this.adView = adView;
    this.cancelBTN = cancelBTN;
    this.continueBTN = continueBTN;
    this.logoIV = logoIV;
    this.spendTimeTV = spendTimeTV;
    this.timeSlotRV = timeSlotRV;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root has no container-derived layout params and
    // must be added to a view hierarchy by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always receives the layout root itself; when
    // attachToParent is true, parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.dialog_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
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

      id = R.id.continueBTN;
      MaterialButton continueBTN = ViewBindings.findChildViewById(rootView, id);
      if (continueBTN == null) {
        break missingId;
      }

      id = R.id.logoIV;
      AppCompatImageView logoIV = ViewBindings.findChildViewById(rootView, id);
      if (logoIV == null) {
        break missingId;
      }

      id = R.id.spendTimeTV;
      AppCompatTextView spendTimeTV = ViewBindings.findChildViewById(rootView, id);
      if (spendTimeTV == null) {
        break missingId;
      }

      id = R.id.timeSlotRV;
      RecyclerView timeSlotRV = ViewBindings.findChildViewById(rootView, id);
      if (timeSlotRV == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView, or it throws ClassCastException.
      return new DialogTimeBinding((CardView) rootView, adView, cancelBTN, continueBTN, logoIV,
          spendTimeTV, timeSlotRV);
    }
    // id keeps the value of the failed lookup; for example, if adView is absent, no later lookup
    // runs and the message names adView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
