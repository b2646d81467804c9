/*
 * Maps the first login screen's layout to typed references for its buttons, checkbox and texts.
 * inflate creates the view tree and always ends in bind, which finds each required child by id and
 * builds the holder through the private constructor. Every field is final and non-null once an
 * instance exists, and getRoot returns the LinearLayout at the top of the tree.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.haoduofang.R;

/**
 * bind is the only path that creates instances, so no holder exists with a view missing.
 */
public final class ActivityLoginOneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btSmsLogin;

  @NonNull
  public final Button btUsernameLogin;

  @NonNull
  public final Button btWechatLogin;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final Button loginButton;

  /**
   * The root itself, not a child, so it equals what getRoot returns.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView numberTextview;

  @NonNull
  public final CheckBox privacyCheckbox;

  @NonNull
  public final TextView privacyTextview;

  @NonNull
  public final TextView sloganTextview;

  /**
   * Only stores the references that bind has already found.
   */
  private ActivityLoginOneBinding(@NonNull LinearLayout rootView, @NonNull Button btSmsLogin,
      @NonNull Button btUsernameLogin, @NonNull Button btWechatLogin, @NonNull ImageView ivBack,
      @NonNull Button loginButton, @NonNull LinearLayout main, @NonNull TextView numberTextview,
      @NonNull CheckBox privacyCheckbox, @NonNull TextView privacyTextview,
      @NonNull TextView sloganTextview) {
    this.rootView = rootView;
    this.btSmsLogin = btSmsLogin;
    this.btUsernameLogin = btUsernameLogin;
    this.btWechatLogin = btWechatLogin;
    this.ivBack = ivBack;
    this.loginButton = loginButton;
    this.main = main;
    this.numberTextview = numberTextview;
    this.privacyCheckbox = privacyCheckbox;
    this.privacyTextview = privacyTextview;
    this.sloganTextview = sloganTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginOneBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container until the caller adds it to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout params can be built. Attaching is done below by hand,
    // which keeps the return value the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_login_one, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginOneBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    // Every break jumps past the return at the end of this block to the throw, with id naming the
    // lookup that failed.
    missingId: {
      id = R.id.bt_sms_login;
      Button btSmsLogin = ViewBindings.findChildViewById(rootView, id);
      if (btSmsLogin == null) {
        break missingId;
      }

      id = R.id.bt_username_login;
      Button btUsernameLogin = ViewBindings.findChildViewById(rootView, id);
      if (btUsernameLogin == null) {
        break missingId;
      }

      id = R.id.bt_wechat_login;
      Button btWechatLogin = ViewBindings.findChildViewById(rootView, id);
      if (btWechatLogin == null) {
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

      // A cast of the root, with no lookup and no change to id. A root that is not a LinearLayout
      // fails here with ClassCastException.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.number_textview;
      TextView numberTextview = ViewBindings.findChildViewById(rootView, id);
      if (numberTextview == null) {
        break missingId;
      }

      id = R.id.privacy_checkbox;
      CheckBox privacyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (privacyCheckbox == null) {
        break missingId;
      }

      id = R.id.privacy_textview;
      TextView privacyTextview = ViewBindings.findChildViewById(rootView, id);
      if (privacyTextview == null) {
        break missingId;
      }

      id = R.id.slogan_textview;
      TextView sloganTextview = ViewBindings.findChildViewById(rootView, id);
      if (sloganTextview == null) {
        break missingId;
      }

      // Reached only when all nine child lookups succeeded. rootView is passed both as the private
      // root and as main.
      return new ActivityLoginOneBinding((LinearLayout) rootView, btSmsLogin, btUsernameLogin,
          btWechatLogin, ivBack, loginButton, main, numberTextview, privacyCheckbox,
          privacyTextview, sloganTextview);
    }
    // Converts the failed numeric id into its resource name, so the message names the missing
    // entry; for example, an absent privacy_checkbox is reported by that id's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
