/*
 * Inflates or wraps bottom_dialog_permission, a LinearLayout holding a title, a message and two
 * buttons. These are exposed as msgTV, titleTV, positiveBTN and negativeBTN. All four are found
 * once in bind, so both inflate overloads either return a binding with every view set or throw a
 * NullPointerException naming the first missing id.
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
import com.google.android.material.button.MaterialButton;

/**
 * Binding for bottom_dialog_permission, whose required children are msgTV, negativeBTN, positiveBTN, titleTV.
 */
public final class BottomDialogPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView msgTV;

  @NonNull
  public final MaterialButton negativeBTN;

  @NonNull
  public final MaterialButton positiveBTN;

  @NonNull
  public final AppCompatTextView titleTV;

  private BottomDialogPermissionBinding(@NonNull LinearLayout rootView, @NonNull AppCompatTextView msgTV, @NonNull MaterialButton negativeBTN, @NonNull MaterialButton positiveBTN, @NonNull AppCompatTextView titleTV) {
    this.rootView = rootView;
    this.msgTV = msgTV;
    this.negativeBTN = negativeBTN;
    this.positiveBTN = positiveBTN;
    this.titleTV = titleTV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomDialogPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomDialogPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root gets parent's layout params without being attached. If attachToParent is true, it
    // is added below, so parent must not be null then.
    View root = inflater.inflate(R.layout.bottom_dialog_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomDialogPermissionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run as msgTV, negativeBTN, positiveBTN, titleTV, each setting id first, so the first
    // one not found is the one reported. For example, with both buttons missing, the message names
    // negativeBTN.
    missingId: {
      id = R.id.msgTV;
      AppCompatTextView msgTV = ViewBindings.findChildViewById(rootView, id);
      if (msgTV == null) {
        break missingId;
      }

      id = R.id.negativeBTN;
      MaterialButton negativeBTN = ViewBindings.findChildViewById(rootView, id);
      if (negativeBTN == null) {
        break missingId;
      }

      id = R.id.positiveBTN;
      MaterialButton positiveBTN = ViewBindings.findChildViewById(rootView, id);
      if (positiveBTN == null) {
        break missingId;
      }

      id = R.id.titleTV;
      AppCompatTextView titleTV = ViewBindings.findChildViewById(rootView, id);
      if (titleTV == null) {
        break missingId;
      }

      // Reached only when all four views were found. The root must be a LinearLayout, or the cast
      // throws.
      return new BottomDialogPermissionBinding((LinearLayout) rootView, msgTV, negativeBTN, positiveBTN, titleTV);
    }
    // id still holds the value from the failed lookup, and getResourceName turns it into a
    // readable package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
