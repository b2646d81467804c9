/*
 * Holds typed references to the views of the activity_my_article_list layout so a screen can reach
 * them without its own findViewById calls. Callers either use inflate, which builds the layout and
 * passes its root to bind, or hand an existing root straight to bind. bind looks up every required
 * child in a fixed order and either builds the holder or throws naming the first view it could not
 * find; all fields are final and set once.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.swipemenulistview.SwipeMenuListView;

/**
 * ViewBinding类
 */
public final class ActivityMyArticleListBinding implements ViewBinding {
  /**
   * Same object as main; bind passes the root cast to LinearLayout for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final LinearLayout llCategoryone;

  @NonNull
  public final SwipeMenuListView lvArticlelist;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RecyclerView rvCategoryone;

  @NonNull
  public final RecyclerView rvHousetype;

  @NonNull
  public final TextView tvNoresult;

  @NonNull
  public final TextView tvPagetitle;

  private ActivityMyArticleListBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivMessage, @NonNull LinearLayout llCategoryone,
      @NonNull SwipeMenuListView lvArticlelist, @NonNull LinearLayout main,
      @NonNull RecyclerView rvCategoryone, @NonNull RecyclerView rvHousetype,
      @NonNull TextView tvNoresult, @NonNull TextView tvPagetitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivMessage = ivMessage;
    this.llCategoryone = llCategoryone;
    this.lvArticlelist = lvArticlelist;
    this.main = main;
    this.rvCategoryone = rvCategoryone;
    this.rvHousetype = rvHousetype;
    this.tvNoresult = tvNoresult;
    this.tvPagetitle = tvPagetitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyArticleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyArticleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters for the
    // root; attaching happens below as a separate step.
    View root = inflater.inflate(R.layout.activity_my_article_list, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyArticleListBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block with id still set to the view that was missing,
    // skipping the constructor and reaching the throw below.
    missingId: {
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

      id = R.id.ll_categoryone;
      LinearLayout llCategoryone = ViewBindings.findChildViewById(rootView, id);
      if (llCategoryone == null) {
        break missingId;
      }

      id = R.id.lv_articlelist;
      SwipeMenuListView lvArticlelist = ViewBindings.findChildViewById(rootView, id);
      if (lvArticlelist == null) {
        break missingId;
      }

      // The root is not looked up but cast; a root that is not a LinearLayout throws
      // ClassCastException here, after the four lookups above succeed.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rv_categoryone;
      RecyclerView rvCategoryone = ViewBindings.findChildViewById(rootView, id);
      if (rvCategoryone == null) {
        break missingId;
      }

      id = R.id.rv_housetype;
      RecyclerView rvHousetype = ViewBindings.findChildViewById(rootView, id);
      if (rvHousetype == null) {
        break missingId;
      }

      id = R.id.tv_noresult;
      TextView tvNoresult = ViewBindings.findChildViewById(rootView, id);
      if (tvNoresult == null) {
        break missingId;
      }

      id = R.id.tv_pagetitle;
      TextView tvPagetitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPagetitle == null) {
        break missingId;
      }

      return new ActivityMyArticleListBinding((LinearLayout) rootView, ivBack, ivMessage,
          llCategoryone, lvArticlelist, main, rvCategoryone, rvHousetype, tvNoresult, tvPagetitle);
    }
    // Example: iv_back found but iv_message missing leaves id as R.id.iv_message, so the message
    // carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
