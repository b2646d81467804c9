/*
 * focusblack holds the current tab and drives each step. showTab restyles the two tab labels and
 * calls net_getMyFocusBlack, which sends a GET with that number, keeps a progress dialog up, and
 * hands the reply body to setUserList on the main thread. setUserList swaps in a new mUserList,
 * which the inner adapter reads on every call, and handleSetMyFocusBlack removes one user by id. A
 * reply is dropped if the tab changed while it was in flight.
 */
package com.example.haoduofang.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.example.haoduofang.ui.pojo.UserMiddleInfo;
import com.example.haoduofang.util.BitmapUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The users one follows (focusblack 1) and blocks (2), in two tabs ("focusblack" extra picks the
 * first shown). A row opens the user's page; 删除 stops following or blocking that user.
 */
public class MyFocusBlackActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MyFocusBlackActivity";
    /**
     * Current tab, only ever 1 or 2; it is sent as the query value and passed along with each
     * delete.
     */
    int focusblack = 1;
    List<UserMiddleInfo> mUserList = new ArrayList<>();
    UserAdapter adapter;
    ListView lvUserList;
    TextView tvNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_focus_black);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_focus).setOnClickListener(this);
        findViewById(R.id.tv_black).setOnClickListener(this);
        tvNoResult = findViewById(R.id.tv_noresult);
        lvUserList = findViewById(R.id.lv_userlist);
        adapter = new UserAdapter();
        lvUserList.setAdapter(adapter);
        // Any extra other than 2 falls back to 1, so an extra of 5 or a missing extra both open
        // the first tab.
        focusblack = getIntent().getIntExtra("focusblack", 1) == 2 ? 2 : 1;
        // showTab also starts the first fetch, so onCreate needs no separate load call.
        showTab();

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void showTab() {
        TextView tvFocus = findViewById(R.id.tv_focus);
        TextView tvBlack = findViewById(R.id.tv_black);
        tvFocus.setTextColor(ContextCompat.getColor(this, focusblack == 1 ? R.color.listing_selected : R.color.listing_text));
        tvBlack.setTextColor(ContextCompat.getColor(this, focusblack == 2 ? R.color.listing_selected : R.color.listing_text));
        // Fake bold is set on the Paint directly, which does not request a redraw, hence the
        // invalidate calls below.
        tvFocus.getPaint().setFakeBoldText(focusblack == 1);
        tvBlack.getPaint().setFakeBoldText(focusblack == 2);
        tvFocus.invalidate();
        tvBlack.invalidate();
        net_getMyFocusBlack();
    }

    public void net_getMyFocusBlack() {
        // Without a login the fetch is skipped and the shown list stays as it was.
        if (MainActivity.instance.warningLogin(this)) return;
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("focusblack", focusblack);
        // UrlUtil attaches the tab number to the URL as the focusblack parameter.
        String url = UrlUtil.attachParamsObject("https://app.service.example:8443/user/getmyfocusblack", paramsMap);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dialog = MainActivity.instance.showNetWaiting(this);
        // A null dialog ends the call before anything is sent, so no request runs without a dialog
        // to dismiss.
        if (dialog == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        // The tab is captured at send time so the reply can be checked against the tab shown when
        // it arrives.
        final int requested = focusblack;
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only dismisses the dialog and logs; the list is left unchanged.
                dialog.dismiss();
                Log.e(TAG, "net_getMyFocusBlack onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    dialog.dismiss();
                    Log.e(TAG, "net_getMyFocusBlack onResponse -> result 失败: " + response);
                    return;
                }
                // The body is read here on OkHttp's worker thread, and views are touched only
                // after posting to the main looper below.
                final String result = response.body().string();
                Log.v(TAG, "net_getMyFocusBlack onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        // A reply for the tab that is no longer shown is dropped.
                        if (isFinishing() || isDestroyed() || requested != focusblack) return;
                        try {
                            setUserList(result);
                        } catch (JSONException e) {
                            // A JSON parse error is rethrown as an unchecked exception on the main
                            // thread.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void setUserList(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        // A code of "1" shows the server message and keeps the previous list on screen.
        if (jo.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, jo.getString("message"));
            return;
        }
        // Each array element is read as a string and parsed on its own into a freshly built list,
        // so the old list is not changed in place here.
        JSONArray items = jo.getJSONObject("data").getJSONArray("items");
        mUserList = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            mUserList.add(ParseResult.parse_UserMiddleInfo(items.getString(i)));
        }
        showList();
    }

    public void showList() {
        // With zero users the no-result text appears.
        tvNoResult.setVisibility(mUserList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * The server has taken the user off the shown list.
     */
    public void handleSetMyFocusBlack(long id) {
        // Only the first user with that id is removed; an id not in the list leaves it unchanged,
        // but the redraw and the toast still run.
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i).id == id) {
                mUserList.remove(i);
                break;
            }
        }
        showList();
        // The toast wording follows the tab shown now, not the tab the delete was sent from.
        MainActivity.instance.showToastShort(this, focusblack == 1 ? "已取消关注" : "已取消屏蔽");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_focus) {
            // Tapping the tab already shown does nothing, so no duplicate fetch is sent.
            if (focusblack == 1) return;
            focusblack = 1;
            showTab();
        } else if (id == R.id.tv_black) {
            if (focusblack == 2) return;
            focusblack = 2;
            showTab();
        }
    }

    class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id; user ids are read from the row data instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MyFocusBlackActivity.this).inflate(R.layout.item_focus_black, parent, false);
            }
            UserMiddleInfo info = mUserList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(info.nickname);
            ((TextView) convertView.findViewById(R.id.tv_level)).setText(info.levelname);
            ImageView ivUserpic = convertView.findViewById(R.id.iv_userpic);
            // Only values starting with "http" are loaded as images; anything else gets the
            // default picture, which also replaces a picture left on a recycled row.
            if (info.userpic.startsWith("http")) {
                BitmapUtil.GlideDraw(MyFocusBlackActivity.this, ivUserpic, info.userpic, "", "", 0, true);
            } else {
                ivUserpic.setImageResource(R.drawable.listing_user);
            }
            // Both listeners are set on every bind so that a recycled row acts on the user it
            // shows now.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(MyFocusBlackActivity.this, UserPageActivity.class);
                intent.putExtra("userid", info.id);
                intent.putExtra("nickname", info.nickname);
                intent.putExtra("userpicurl", info.userpic);
                startActivity(intent);
            });
            // Sends the user id with the current tab and 0; the row stays until
            // handleSetMyFocusBlack removes it.
            convertView.findViewById(R.id.btn_delete).setOnClickListener(v ->
                    NetHandle.net_sendSetMyFocusBlack(MyFocusBlackActivity.this, info.id, focusblack, 0));
            return convertView;
        }
    }
}
