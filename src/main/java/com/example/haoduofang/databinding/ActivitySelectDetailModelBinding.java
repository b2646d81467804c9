/*
 * Exposes the views of the activity_select_detail_model layout, including three buttons, a
 * RecyclerView and two text views, as final fields for a screen to use directly. inflate creates
 * the layout and bind resolves each child id one by one, returning a holder only when all eight
 * were found and otherwise throwing with the name of the first missing id.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;

/**
 * ViewBinding类
 */
public final class ActivitySelectDetailModelBinding implements ViewBinding {
  /**
   * Points to the same view as main, since bind passes the cast root for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCreateModel;

  @NonNull
  public final Button btnDeleteModel;

  @NonNull
  public final Button btnModifyModel;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RecyclerView rvDetaillist;

  @NonNull
  public final TextView tvPagetitle;

  @NonNull
  public final TextView tvSwithNote;

  /**
   * Only bind calls this, after each argument has come from a successful lookup.
   */
  private ActivitySelectDetailModelBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCreateModel, @NonNull Button btnDeleteModel, @NonNull Button btnModifyModel,
      @NonNull ImageView ivBack, @NonNull ImageView ivMessage, @NonNull LinearLayout main,
      @NonNull RecyclerView rvDetaillist, @NonNull TextView tvPagetitle,
      @NonNull TextView tvSwithNote) {
    this.rootView = rootView;
    this.btnCreateModel = btnCreateModel;
    this.btnDeleteModel = btnDeleteModel;
    this.btnModifyModel = btnModifyModel;
    this.ivBack = ivBack;
    this.ivMessage = ivMessage;
    this.main = main;
    this.rvDetaillist = rvDetaillist;
    this.tvPagetitle = tvPagetitle;
    this.tvSwithNote = tvSwithNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectDetailModelBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectDetailModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflation only uses the parent for layout parameters; adding to the
    // parent is left to the check below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_select_detail_model, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectDetailModelBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out here, bypassing the constructor; id then still holds the
    // id of that lookup.
    missingId: {
      id = R.id.btn_create_model;
      Button btnCreateModel = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateModel == null) {
        break missingId;
      }

      id = R.id.btn_delete_model;
      Button btnDeleteModel = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteModel == null) {
        break missingId;
      }

      id = R.id.btn_modify_model;
      Button btnModifyModel = ViewBindings.findChildViewById(rootView, id);
      if (btnModifyModel == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_message;
      ImageView ivMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivMessage == null) {
        break missingId;
      }

      // main is the root itself, not a child; the cast fails with ClassCastException for a
      // non-LinearLayout root once the five lookups above have passed.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rv_detaillist;
      RecyclerView rvDetaillist = ViewBindings.findChildViewById(rootView, id);
      if (rvDetaillist == null) {
        break missingId;
      }

      id = R.id.tv_pagetitle;
      TextView tvPagetitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPagetitle == null) {
        break missingId;
      }

      id = R.id.tv_swith_note;
      TextView tvSwithNote = ViewBindings.findChildViewById(rootView, id);
      if (tvSwithNote == null) {
        break missingId;
      }

      return new ActivitySelectDetailModelBinding((LinearLayout) rootView, btnCreateModel,
          btnDeleteModel, btnModifyModel, ivBack, ivMessage, main, rvDetaillist, tvPagetitle,
          tvSwithNote);
    }
    // Example: with the three buttons present but iv_back missing, id was last set to
    // R.id.iv_back, so that resource name ends up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
