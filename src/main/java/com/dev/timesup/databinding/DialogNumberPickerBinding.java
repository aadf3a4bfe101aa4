/*
 * Holds typed references to the views of the dialog_number_picker layout: a card root, cancel and
 * continue buttons, a logo image, a text view and a number picker. Both inflate overloads build
 * the view tree and pass it to bind. bind looks up each child by id in a fixed order and stops at
 * the first one that is absent, throwing an error that names that id. An instance is created only
 * after every lookup succeeds, so none of the public fields is null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dev.timesup.R;
import com.google.android.material.button.MaterialButton;
import com.shawnlin.numberpicker.NumberPicker;

public final class DialogNumberPickerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton cancelBTN;

  @NonNull
  public final MaterialButton continueBTN;

  @NonNull
  public final AppCompatImageView logoIV;

  @NonNull
  public final AppCompatTextView spendTimeTV;

  @NonNull
  public final NumberPicker timePicker;

  private DialogNumberPickerBinding(@NonNull CardView rootView, @NonNull MaterialButton cancelBTN,
      @NonNull MaterialButton continueBTN, @NonNull AppCompatImageView logoIV,
      @NonNull AppCompatTextView spendTimeTV, @NonNull NumberPicker timePicker) {
    this.rootView = rootView;
    this.cancelBTN = cancelBTN;
    this.continueBTN = continueBTN;
    this.logoIV = logoIV;
    this.spendTimeTV = spendTimeTV;
    this.timePicker = timePicker;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNumberPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNumberPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so attaching is done by hand below, while a non-null parent still supplies
    // layout params; attachToParent true requires a non-null parent, since addView is called on
    // it.
    View root = inflater.inflate(R.layout.dialog_number_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNumberPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the failure message can name the missing view.
    int id;
    missingId: {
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

      id = R.id.timePicker;
      NumberPicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CardView; any other root type throws
      // ClassCastException here.
      return new DialogNumberPickerBinding((CardView) rootView, cancelBTN, continueBTN, logoIV,
          spendTimeTV, timePicker);
    }
    // Reached only through a break, so id still holds the id of the lookup that returned null; for
    // example, if only continueBTN is absent, the message names continueBTN and not cancelBTN.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
