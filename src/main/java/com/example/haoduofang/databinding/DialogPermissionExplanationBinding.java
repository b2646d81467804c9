/*
 * Wraps the dialog_permission_explanation layout, whose LinearLayout root must contain a TextView
 * with id explanation_text, and exposes that text view as a final field. inflate creates the
 * layout and bind looks up the one child, throwing if it is absent.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;

/**
 * ViewBinding类
 */
public final class DialogPermissionExplanationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always non-null on any instance, since bind throws before construction when the lookup fails.
   */
  @NonNull
  public final TextView explanationText;

  private DialogPermissionExplanationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView explanationText) {
    this.rootView = rootView;
    this.explanationText = explanationText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionExplanationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false; when attachToParent is true the root is added below, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_permission_explanation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionExplanationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.explanation_text;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
        break missingId;
      }

      // The root is cast only here, so a non-LinearLayout root fails with ClassCastException after
      // the text view was found.
      return new DialogPermissionExplanationBinding((LinearLayout) rootView, explanationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
