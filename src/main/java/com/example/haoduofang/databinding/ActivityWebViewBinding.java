/*
 * Binds the activity_web_view layout to final fields holding a WebView, a ProgressBar, two image
 * views and a title text view, so a screen can use them directly. inflate creates the layout and
 * bind resolves the children in order, throwing with the first missing id's name if any is absent.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;

/**
 * ViewBinding类
 */
public final class ActivityWebViewBinding implements ViewBinding {
  /**
   * Also handed out as main; both fields hold the same LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivMessage;

  @NonNull
  public final LinearLayout main;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvPagetitle;

  @NonNull
  public final WebView wvWebcontent;

  private ActivityWebViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBack,
      @NonNull ImageView ivMessage, @NonNull LinearLayout main, @NonNull ProgressBar progressBar,
      @NonNull TextView tvPagetitle, @NonNull WebView wvWebcontent) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivMessage = ivMessage;
    this.main = main;
    this.progressBar = progressBar;
    this.tvPagetitle = tvPagetitle;
    this.wvWebcontent = wvWebcontent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout parameters here; the root is added to the parent
    // below only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebViewBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks out of this block with id left at that child's id, which the throw
    // below turns into a resource name.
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

      // Cast of the root, not a lookup; a root of any other type throws ClassCastException here
      // after iv_back and iv_message are found.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_pagetitle;
      TextView tvPagetitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPagetitle == null) {
        break missingId;
      }

      id = R.id.wv_webcontent;
      WebView wvWebcontent = ViewBindings.findChildViewById(rootView, id);
      if (wvWebcontent == null) {
        break missingId;
      }

      return new ActivityWebViewBinding((LinearLayout) rootView, ivBack, ivMessage, main,
          progressBar, tvPagetitle, wvWebcontent);
    }
    // Example: if only wv_webcontent is absent, the first four lookups pass and the message names
    // R.id.wv_webcontent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
