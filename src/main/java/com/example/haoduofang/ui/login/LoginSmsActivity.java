/*
 * Logs in with a phone number and an SMS code, and also links to password login, WeChat login,
 * registration and the privacy policy text. Every click reads the phone field first, then
 * dispatches on which bound view was tapped. Requesting a code, logging in by code and WeChat
 * login are allowed only when the privacy checkbox is ticked. The login result arrives in
 * handleSmsLogin, and onResume closes the screen once MainActivity reports a logged-in state,
 * which covers logins completed on other screens.
 */
package com.example.haoduofang.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.databinding.ActivityLoginSmsBinding;
import com.example.haoduofang.util.NetHandle;

/**
 * 短信验证码登录: 获取验证码(NetHandle.net_sendGetSms2), 用验证码登录(NetHandle.net_sendSmsLogin),
 * 结果回到 handleSmsLogin. 须先勾选同意隐私保护政策.
 */
public class LoginSmsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginSmsActivity";
    private ActivityLoginSmsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityLoginSmsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Pre-fills the phone field with the username held by MainActivity.
        binding.etPhone.setText(MainActivity.instance.getUsername());
        binding.ivBack.setOnClickListener(this);
        binding.btGetSms.setOnClickListener(this);
        binding.loginButton.setOnClickListener(this);
        binding.btUsernameLogin.setOnClickListener(this);
        binding.btWechatLogin.setOnClickListener(this);
        binding.tvRegiste.setOnClickListener(this);
        binding.privacyTextview.setOnClickListener(this);

        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * onResume also runs on first display and when the user returns from registration or WeChat
     * login, which is when the check below takes effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在注册或微信登录等其它窗口已登录成功，本窗口不再需要
        if (MainActivity.instance.getIsLogin()) {
            finish();
        }
    }

    /**
     * Shows a toast and returns false when the privacy box is unticked; callers return at once on
     * false.
     */
    private boolean checkPrivacy() {
        if (!binding.privacyCheckbox.isChecked()) {
            MainActivity.instance.showToast(this, "请先阅读并勾选同意《隐私保护政策》");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Read for every click, including the buttons that do not use it.
        String phone = binding.etPhone.getText().toString().trim();
        // Dispatch compares view identity against the binding fields instead of resource ids.
        if (v == binding.ivBack) {
            finish();
        } else if (v == binding.btGetSms) {
            if (phone.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入手机号码");
                return;
            }
            // The empty-phone check comes first, so an unticked box is reported only after a phone
            // number is present.
            if (!checkPrivacy()) return;
            NetHandle.net_sendGetSms2(this, phone);
        } else if (v == binding.loginButton) {
            String code = binding.etSms.getText().toString().trim();
            if (phone.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入手机号码");
                return;
            }
            if (code.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入验证码");
                return;
            }
            if (!checkPrivacy()) return;
            NetHandle.net_sendSmsLogin(this, phone, code);
        } else if (v == binding.btUsernameLogin) {
            // Switches to password login and finishes this screen, so the two login screens
            // replace each other instead of stacking.
            startActivity(new Intent(this, LoginUserActivity.class));
            finish();
        } else if (v == binding.btWechatLogin) {
            // WeChat login needs the privacy consent but no phone number.
            if (!checkPrivacy()) return;
            MainActivity.instance.lunchLoginWithWeChat(this);
        } else if (v == binding.tvRegiste) {
            // This screen stays open under registration; after a successful registration onResume
            // finishes it.
            startActivity(new Intent(this, LoginRegisteActivity.class));
        } else if (v == binding.privacyTextview) {
            // Requests the privacy policy text through MainActivity by title and info type.
            MainActivity.instance.net_getSystemInfoType("隐私保护政策", MainActivity.INFO_PRIVACY);
        }
    }

    /**
     * Result of the SMS login request: on success a toast and close; on failure only the code is
     * cleared so the phone number stays.
     */
    public void handleSmsLogin(boolean bSucc) {
        Log.v(TAG, "handleSmsLogin : " + bSucc);
        if (bSucc) {
            MainActivity.instance.showToast(this, "登录成功");
            finish();
        } else {
            binding.etSms.setText("");
        }
    }
}
