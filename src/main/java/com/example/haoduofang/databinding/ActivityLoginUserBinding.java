/*
 * Binds the username login screen's layout to typed references for its inputs, buttons and texts.
 * inflate turns the layout resource into views and hands the root to bind. bind fetches each
 * required child by id and builds the holder through the private constructor. The fields are final
 * and non-null on every instance, and getRoot returns the top LinearLayout.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;

/**
 * Only bind constructs this class, and only after every required view was found.
 */
public final class ActivityLoginUserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btSmsLogin;

  @NonNull
  public final Button btWechatLogin;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final Button loginButton;

  /**
   * Points at the root itself rather than a child, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView sloganTextview;

  @NonNull
  public final TextView tvRegiste;

  /**
   * Stores what bind found and does nothing else.
   */
  private ActivityLoginUserBinding(@NonNull LinearLayout rootView, @NonNull Button btSmsLogin,
      @NonNull Button btWechatLogin, @NonNull EditText etPassword, @NonNull EditText etPhone,
      @NonNull ImageView ivBack, @NonNull Button loginButton, @NonNull LinearLayout main,
      @NonNull TextView sloganTextview, @NonNull TextView tvRegiste) {
    this.rootView = rootView;
    this.btSmsLogin = btSmsLogin;
    this.btWechatLogin = btWechatLogin;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.ivBack = ivBack;
    this.loginButton = loginButton;
    this.main = main;
    this.sloganTextview = sloganTextview;
    this.tvRegiste = tvRegiste;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginUserBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root has no container layout params yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params. Attaching is left to the step below, so the returned
    // view is the layout root.
    View root = inflater.inflate(R.layout.activity_login_user, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null, addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginUserBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    // A break anywhere in this block skips the return and goes straight to the throw, with id
    // naming the failed lookup.
    missingId: {
      id = R.id.bt_sms_login;
      Button btSmsLogin = ViewBindings.findChildViewById(rootView, id);
      if (btSmsLogin == null) {
        break missingId;
      }

      id = R.id.bt_wechat_login;
      Button btWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btWechatLogin == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // The root is cast with no lookup and id left as is. A root of another type throws
      // ClassCastException here.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.slogan_textview;
      TextView sloganTextview = ViewBindings.findChildViewById(rootView, id);
      if (sloganTextview == null) {
        break missingId;
      }

      id = R.id.tv_registe;
      TextView tvRegiste = ViewBindings.findChildViewById(rootView, id);
      if (tvRegiste == null) {
        break missingId;
      }

      // Reached only when all eight child lookups succeeded. rootView is passed both as the
      // private root and as main.
      return new ActivityLoginUserBinding((LinearLayout) rootView, btSmsLogin, btWechatLogin,
          etPassword, etPhone, ivBack, loginButton, main, sloganTextview, tvRegiste);
    }
    // Turns the failed id into its resource name for the message; an absent et_password, for
    // instance, is reported by that id's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
