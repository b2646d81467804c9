/*
 * Screen that spends the user's points on a click promotion for one listing. onCreate shows the
 * listing title and the current balance from MainActivity.instance.userInfo. On the start button,
 * onClick checks the entered amount and net_addAdClick posts it with the login token on an OkHttp
 * background thread. The reply returns to the main thread in handleAddAdClick, which lowers the
 * balance, sets the result and closes the screen. A missing extra is replaced by an empty
 * ArticleBaseInfo so the screen still opens.
 */
package com.example.haoduofang.ui.my.Ad;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts a click promotion for one listing ("articleBaseInfo" extra): the user puts in points,
 * and each view of the listing by someone else uses one. On success the listing's id goes back
 * as "articleid".
 */
public class ArticleAdClickActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ArticleAdClickActivity";
    ArticleBaseInfo mArticleBaseInfo;
    EditText etPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_article_ad_click);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        etPoint = findViewById(R.id.et_point);
        mArticleBaseInfo = (ArticleBaseInfo) getIntent().getSerializableExtra("articleBaseInfo");
        if (mArticleBaseInfo == null) mArticleBaseInfo = new ArticleBaseInfo();
        ((TextView) findViewById(R.id.tv_title)).setText(mArticleBaseInfo.title);
        showPointCount();

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void showPointCount() {
        ((TextView) findViewById(R.id.tv_pointcount)).setText("我的积分：" + MainActivity.instance.userInfo.pointcount);
    }

    public void net_addAdClick(int point) {
        // When warningLogin returns true, no request is built.
        if (MainActivity.instance.warningLogin(this)) return;
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("articleid", String.valueOf(mArticleBaseInfo.id))
                .add("point", String.valueOf(point))
                .build();
        Request request = new Request.Builder()
                .url("https://app.service.example:8443/article/addadclick")
                .addHeader("Authorization", MainActivity.instance.getToken())
                .post(body)
                .build();
        Dialog dialog = MainActivity.instance.showNetWaiting(this);
        // A null dialog stops the call before it is queued, so no request goes out and nothing
        // changes.
        if (dialog == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.e(TAG, "net_addAdClick onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 only closes the dialog and logs; the balance and the
                // screen stay unchanged.
                if (response.code() != 200) {
                    dialog.dismiss();
                    Log.e(TAG, "net_addAdClick onResponse -> result 失败: " + response);
                    return;
                }
                // The body is read on the OkHttp thread, and all UI work, including
                // handleAddAdClick, is posted to the main looper. That work is skipped if the
                // activity is finishing or destroyed by then, so no toast or result reaches a
                // closed screen.
                final String result = response.body().string();
                Log.v(TAG, "net_addAdClick onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            handleAddAdClick(point, result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void handleAddAdClick(int point, String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        // A "code" of "1" marks a refusal: its message is shown, the activity stays open and the
        // points are unchanged.
        if (jo.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, jo.getString("message"));
            return;
        }
        // The server has taken the points; the local count follows.
        MainActivity.instance.userInfo.pointcount -= point;
        MainActivity.instance.showToast(this, "点击推广已开始");
        Intent intent = new Intent();
        intent.putExtra("articleid", mArticleBaseInfo.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_start) {
            int point = 0;
            try {
                // Blank or non-numeric input, or a number outside the int range, throws and is
                // treated as 0, so it fails the "请填写推广积分" check below.
                point = Integer.parseInt(etPoint.getText().toString().trim());
            } catch (NumberFormatException e) {
                point = 0;
            }
            if (point <= 0) {
                MainActivity.instance.showToastShort(this, "请填写推广积分");
                return;
            }
            // The amount is checked against the local balance before any request. With 500 points,
            // 600 is refused here, while 120 goes to the server and, on success, leaves 380.
            if (point > MainActivity.instance.userInfo.pointcount) {
                MainActivity.instance.showToastShort(this, "积分不足，请先购买积分");
                return;
            }
            net_addAdClick(point);
        }
    }
}
