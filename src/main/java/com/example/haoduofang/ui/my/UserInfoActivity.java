/*
 * Shows account details held by MainActivity and offers password change, WeChat binding and
 * logout. onCreate only wires the buttons and insets; all text is filled in onResume, so it is
 * drawn again each time the user comes back, for example after changing the password or binding
 * WeChat.
 */
package com.example.haoduofang.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.login.ModifyPasswordActivity;

/**
 * 账号信息: 昵称、手机号、微信绑定(showBindWechat), 修改密码、绑定微信、退出登录.
 */
public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_user_info);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_bind_wechat).setOnClickListener(this);
        findViewById(R.id.bt_modify_password).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.tv_nickname)).setText("昵称：" + MainActivity.instance.getHidename());
        // An empty user name is shown as 未设置.
        String phone = MainActivity.instance.getUsername();
        ((TextView) findViewById(R.id.tv_phone)).setText("手机号：" + (phone.isEmpty() ? "未设置" : phone));
        // The binding state comes from the stored user info, not from a fresh request.
        showBindWechat(MainActivity.instance.userInfo.openid, MainActivity.instance.userInfo.nickname, MainActivity.instance.userInfo.userpic);
    }

    public void showBindWechat(String openid, String nickname, String userpic) {
        TextView tvWechat = findViewById(R.id.tv_wechat);
        // A null or empty openid counts as unbound, and the bind button is shown again.
        if (openid == null || openid.isEmpty()) {
            tvWechat.setText("微信：未绑定");
            findViewById(R.id.bt_bind_wechat).setVisibility(View.VISIBLE);
            return;
        }
        tvWechat.setText("微信：已绑定【" + nickname + "】");
        // Once WeChat is bound, the bind button is hidden so binding is not offered a second time.
        findViewById(R.id.bt_bind_wechat).setVisibility(View.GONE);
        // The picture is loaded only when a URL is present; otherwise iv_userpic keeps whatever it
        // showed before.
        if (userpic != null && !userpic.isEmpty()) {
            Glide.with(this)
                    .load(userpic)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into((ImageView) findViewById(R.id.iv_userpic));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.bt_bind_wechat) {
            // Binding runs in MainActivity; this screen redraws the binding state in onResume.
            MainActivity.instance.bindingWeChat(this);
        } else if (id == R.id.bt_modify_password) {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        } else if (id == R.id.bt_logout) {
            // Logout is handed to MainActivity with false as its flag.
            MainActivity.instance.net_userLogout(this, false);
        }
    }
}
