/*
 * Changes the account password using the phone number, an SMS code and a new password. The
 * get-code button sends the phone through NetHandle.net_sendGetSms, and the modify button checks
 * all three fields are non-empty before sending them through NetHandle.net_sendMofityPassword.
 * handleMofityPassword receives the result and, on success, stores the phone number and the
 * returned hash in MainActivity.instance.userInfo and saves it through savePassowrdMd5.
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
 * 修改密码: 手机号+验证码+新密码(NetHandle.net_sendMofityPassword), 结果回到 handleMofityPassword,
 * 成功时服务器返回新密码的 passwordMd5, 保存后下次启动用它自动登录.
 */
public class ModifyPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ModifyPasswordActivity";
    EditText etPhone, etSms, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_modify_password);

        etPhone = findViewById(R.id.et_phone);
        etSms = findViewById(R.id.et_sms);
        etPassword = findViewById(R.id.et_password);
        // Starts with the current username from MainActivity; the user may edit it.
        etPhone.setText(MainActivity.instance.getUsername());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_get_sms).setOnClickListener(this);
        findViewById(R.id.bt_modify_password).setOnClickListener(this);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String phone = etPhone.getText().toString().trim();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.bt_get_sms) {
            if (phone.isEmpty()) {
                MainActivity.instance.showToast(this, "请输入手机号码");
                return;
            }
            // Uses the same code request as registration.
            NetHandle.net_sendGetSms(this, phone);
        } else if (id == R.id.bt_modify_password) {
            String code = etSms.getText().toString().trim();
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
                MainActivity.instance.showToast(this, "请输入新密码");
                return;
            }
            // Field checks run in order phone, code, new password, and only the first missing one
            // is reported.
            NetHandle.net_sendMofityPassword(this, phone, password, code);
        }
    }

    /**
     * On failure clears only the code and stays open. On success the username saved is the phone
     * field's content at the moment the reply arrives, together with the hash from the reply, and
     * savePassowrdMd5 persists them before the screen closes.
     */
    public void handleMofityPassword(String passwordMd5, boolean bSucc) {
        Log.v(TAG, "handleMofityPassword : " + bSucc);
        if (!bSucc) {
            etSms.setText("");
            return;
        }
        MainActivity.instance.userInfo.username = etPhone.getText().toString().trim();
        MainActivity.instance.userInfo.passwordMd5 = passwordMd5;
        MainActivity.instance.savePassowrdMd5();
        MainActivity.instance.showToast(this, "密码修改成功");
        finish();
    }
}
