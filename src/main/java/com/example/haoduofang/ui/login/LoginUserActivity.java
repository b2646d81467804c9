/*
 * Logs in with a username (the phone number) and a password, and links to SMS login, WeChat login
 * and registration. The login button checks both fields are non-empty and sends them through
 * NetHandle.net_sendLoginNormal; the outcome arrives in handleNormalLogin. onResume closes this
 * screen whenever MainActivity already reports a logged-in state, so a login finished in
 * registration or WeChat login also dismisses it.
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
import com.example.haoduofang.databinding.ActivityLoginUserBinding;
import com.example.haoduofang.util.NetHandle;

/**
 * 账号密码登录: 用户名(手机号)和密码经 NetHandle.net_sendLoginNormal 登录, 结果回到 handleNormalLogin.
 */
public class LoginUserActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginUserActivity";
    private ActivityLoginUserBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityLoginUserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Pre-fills the username from MainActivity so a returning user only types the password.
        binding.etPhone.setText(MainActivity.instance.getUsername());
        binding.ivBack.setOnClickListener(this);
        binding.loginButton.setOnClickListener(this);
        binding.btSmsLogin.setOnClickListener(this);
        binding.btWechatLogin.setOnClickListener(this);
        binding.tvRegiste.setOnClickListener(this);

        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Runs on first display and on return from registration or WeChat login, where the login check
     * takes effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在注册或微信登录等其它窗口已登录成功，本窗口不再需要
        if (MainActivity.instance.getIsLogin()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == binding.ivBack) {
            finish();
        } else if (v == binding.loginButton) {
            // The username is trimmed but the password is sent as typed, spaces included.
            String username = binding.etPhone.getText().toString().trim();
            String password = binding.etPassword.getText().toString();
            if (username.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入手机号码");
                return;
            }
            if (password.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入密码");
                return;
            }
            NetHandle.net_sendLoginNormal(this, username, password);
        } else if (v == binding.btSmsLogin) {
            // Switches to SMS login and closes this screen, so the two login screens swap instead
            // of stacking.
            startActivity(new Intent(this, LoginSmsActivity.class));
            finish();
        } else if (v == binding.btWechatLogin) {
            // Unlike the SMS login screen, no privacy checkbox is checked before WeChat login
            // here.
            MainActivity.instance.lunchLoginWithWeChat(this);
        } else if (v == binding.tvRegiste) {
            // Registration opens on top of this screen; onResume closes this one if registration
            // logs the user in.
            startActivity(new Intent(this, LoginRegisteActivity.class));
        }
    }

    /**
     * On success shows a toast and closes; on failure clears only the password so the username
     * stays filled.
     */
    public void handleNormalLogin(boolean bSucc) {
        Log.v(TAG, "handleNormalLogin : " + bSucc);
        if (bSucc) {
            MainActivity.instance.showToast(this, "登录成功");
            finish();
        } else {
            binding.etPassword.setText("");
        }
    }
}
