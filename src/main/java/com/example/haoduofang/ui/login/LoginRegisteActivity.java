/*
 * Registers a new account from a phone number, an SMS code and a password. The get-code button
 * sends the phone number through NetHandle.net_sendGetSms, and the register button sends all three
 * values through NetHandle.net_sendSmsRegiste after checking each one is non-empty. The outcome
 * arrives in handleSmsRegiste, which closes the screen on success or clears the code field on
 * failure.
 */
package com.example.haoduofang.ui.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.util.NetHandle;

/**
 * 手机号注册: 获取验证码(NetHandle.net_sendGetSms), 手机号+验证码+密码注册(NetHandle.net_sendSmsRegiste),
 * 成功后即为登录状态, 结果回到 handleSmsRegiste.
 */
public class LoginRegisteActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginRegisteActivity";
    /**
     * Looked up once in onCreate; onClick and handleSmsRegiste read and clear them afterwards.
     */
    EditText etPhone, etSms, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_login_registe);

        etPhone = findViewById(R.id.et_phone);
        etSms = findViewById(R.id.et_sms);
        etPassword = findViewById(R.id.et_password);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_get_sms).setOnClickListener(this);
        findViewById(R.id.bt_registe).setOnClickListener(this);

        // With edge-to-edge drawing on, this pads the root view by the system bar insets so
        // content is not hidden under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read before the branch because both the get-code and register paths need it; the back
        // button ignores it.
        String phone = etPhone.getText().toString().trim();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.bt_get_sms) {
            if (phone.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入手机号码");
                return;
            }
            NetHandle.net_sendGetSms(this, phone);
        } else if (id == R.id.bt_registe) {
            String code = etSms.getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces are sent as part of it,
            // and a password of only spaces passes the empty check.
            String password = etPassword.getText().toString();
            if (phone.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入手机号码");
                return;
            }
            if (code.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入验证码");
                return;
            }
            if (password.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入密码");
                return;
            }
            // Checks run in order phone, code, password, so only the first missing field is
            // reported.
            NetHandle.net_sendSmsRegiste(this, phone, password, code);
        }
    }

    /**
     * Result of the registration request. Success means the user is logged in, so the screen
     * closes; on failure only the code is cleared, keeping phone and password for a retry with a
     * new code.
     */
    public void handleSmsRegiste(boolean bSucc) {
        Log.v(TAG, "handleSmsRegiste : " + bSucc);
        if (bSucc) {
            MainActivity.instance.showToast(this, "注册成功，已登录");
            finish();
        } else {
            etSms.setText("");
        }
    }
}
