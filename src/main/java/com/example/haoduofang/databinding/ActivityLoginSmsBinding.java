/*
 * Links the SMS login screen's layout to typed view references, including the phone and code
 * fields. inflate builds the views from the layout resource and always passes the root to bind.
 * bind finds each required child by id in a fixed order and calls the private constructor only
 * when all were found. Fields are final, so the holder never changes after creation, and getRoot
 * gives back the top LinearLayout.
 */
package com.example.haoduofang.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
 * Instances come only from bind, so each public field refers to a real view inside the root's
 * tree.
 */
public final class ActivityLoginSmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btGetSms;

  @NonNull
  public final Button btUsernameLogin;

  @NonNull
  public final Button btWechatLogin;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etSms;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final Button loginButton;

  /**
   * Same object as the private root, because bind casts rootView instead of looking it up.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final CheckBox privacyCheckbox;

  @NonNull
  public final TextView privacyTextview;

  @NonNull
  public final TextView sloganTextview;

  @NonNull
  public final TextView tvRegiste;

  /**
   * Private and purely storing; all checks happen in bind before this runs.
   */
  private ActivityLoginSmsBinding(@NonNull LinearLayout rootView, @NonNull Button btGetSms,
      @NonNull Button btUsernameLogin, @NonNull Button btWechatLogin, @NonNull EditText etPhone,
      @NonNull EditText etSms, @NonNull ImageView ivBack, @NonNull Button loginButton,
      @NonNull LinearLayout main, @NonNull CheckBox privacyCheckbox,
      @NonNull TextView privacyTextview, @NonNull TextView sloganTextview,
      @NonNull TextView tvRegiste) {
    this.rootView = rootView;
    this.btGetSms = btGetSms;
    this.btUsernameLogin = btUsernameLogin;
    this.btWechatLogin = btWechatLogin;
    this.etPhone = etPhone;
    this.etSms = etSms;
    this.ivBack = ivBack;
    this.loginButton = loginButton;
    this.main = main;
    this.privacyCheckbox = privacyCheckbox;
    this.privacyTextview = privacyTextview;
    this.sloganTextview = sloganTextview;
    this.tvRegiste = tvRegiste;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginSmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the full form with a null parent and no attachment, leaving the root without layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginSmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout's own root; the parent
    // only shapes its layout params.
    View root = inflater.inflate(R.layout.activity_login_sms, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginSmsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id.
    int id;
    // Any break leaves this block early and skips the return, landing on the throw with id still
    // set to the view that was not found.
    missingId: {
      // id is assigned before each lookup, so the first absent view in this order is the one
      // reported, even if later ones are missing too.
      id = R.id.bt_get_sms;
      Button btGetSms = ViewBindings.findChildViewById(rootView, id);
      if (btGetSms == null) {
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

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_sms;
      EditText etSms = ViewBindings.findChildViewById(rootView, id);
      if (etSms == null) {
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

      // The root is used directly, with no lookup and no update to id. It must be a LinearLayout,
      // or the cast throws ClassCastException.
      LinearLayout main = (LinearLayout) rootView;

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

      id = R.id.tv_registe;
      TextView tvRegiste = ViewBindings.findChildViewById(rootView, id);
      if (tvRegiste == null) {
        break missingId;
      }

      // Reached only when all eleven child lookups succeeded. rootView fills both the private root
      // and main.
      return new ActivityLoginSmsBinding((LinearLayout) rootView, btGetSms, btUsernameLogin,
          btWechatLogin, etPhone, etSms, ivBack, loginButton, main, privacyCheckbox,
          privacyTextview, sloganTextview, tvRegiste);
    }
    // Resolves the failed numeric id to its resource name. If et_sms were missing, the message
    // would end with that id's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
