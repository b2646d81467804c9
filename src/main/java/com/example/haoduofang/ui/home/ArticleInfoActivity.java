/*
 * Shows one listing at once from the data it was started with, then asks the server for the full
 * content and redraws with it. Only after that does it ask, through NetHandle, for the community
 * and the nearby listings, which come back through setCommunityBase and
 * setArticleBase_searchbylatlon. The favourite toggle posts to the server and redraws from the
 * state the server returns. Both requests show MainActivity's waiting dialog, read the body on the
 * network thread, and handle it on the main thread only if the page is still alive.
 */
package com.example.haoduofang.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.chat.msdlg.MsgDlgActivity;
import com.example.haoduofang.ui.my.UserPageActivity;
import com.example.haoduofang.ui.pojo.ArticleBaseInfo;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.search.SearchResultListAdapter;
import com.example.haoduofang.util.BitmapUtil;
import com.example.haoduofang.util.FormatUtil;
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
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail of one listing. Opened with the "ArticleBaseInfo" extra (lists) or with "id",
 * "userid", "username", "nickname", "userpicurl", "housetype", "videoWidth", "videoHeight" (Home);
 * "preview" shows a listing that is not public (a draft) without recording it. The rest of the
 * listing, and whether it is a favourite, come from /article/getcontent; then its community and
 * the listings nearby. A change of favourite is handed back as "id" and "favorites".
 */
public class ArticleInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ArticleInfoActivity";
    // How many nearby listings are asked for.
    private static final int NEAR_COUNT = 10;
    /**
     * Replaced by the parsed server copy once the content arrives, so later clicks use the
     * server's values.
     */
    ArticleBaseInfo mArticleBaseInfo;
    boolean bPreview = false;
    /**
     * 1 means the listing is a favourite; any other value shows as not.
     */
    int favorites = 0;
    /**
     * Filled only from the content response; empty until then.
     */
    String description = "";
    /**
     * Kept apart from the listing so that a size from the starting extras survives when the
     * content response has none.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    CommunityBase mCommunityBase;
    List<ArticleBaseInfo> mNearList = new ArrayList<>();
    SearchResultListAdapter nearAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_article_info);
        // Paired with the decrement in onDestroy; startUserPageActivity reads it to cap stacked
        // detail pages.
        MainActivity.instance.mArticleInfoActivityCount++;
        if (!MainActivity.instance.supportChat) {
            // INVISIBLE keeps the icon's space in the top bar, while GONE removes the contact
            // button from the bottom bar.
            findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_contact).setVisibility(View.GONE);
        }
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.ll_user).setOnClickListener(this);
        findViewById(R.id.ll_favorites).setOnClickListener(this);
        findViewById(R.id.btn_contact).setOnClickListener(this);

        Intent intent = getIntent();
        bPreview = intent.getBooleanExtra("preview", false);
        // A listing passed whole from a list wins. Otherwise one is assembled from single extras,
        // with strings defaulting to empty so that later isEmpty and startsWith calls have a
        // value.
        mArticleBaseInfo = (ArticleBaseInfo) intent.getSerializableExtra("ArticleBaseInfo");
        if (mArticleBaseInfo == null) {
            mArticleBaseInfo = new ArticleBaseInfo();
            mArticleBaseInfo.id = intent.getLongExtra("id", 0);
            mArticleBaseInfo.userid = intent.getLongExtra("userid", 0);
            mArticleBaseInfo.username = stringExtra(intent, "username");
            mArticleBaseInfo.nickname = stringExtra(intent, "nickname");
            mArticleBaseInfo.userpicurl = stringExtra(intent, "userpicurl");
            mArticleBaseInfo.housetype = stringExtra(intent, "housetype");
            mArticleBaseInfo.videowidth = intent.getIntExtra("videoWidth", 0);
            mArticleBaseInfo.videoheight = intent.getIntExtra("videoHeight", 0);
        }
        videoWidth = mArticleBaseInfo.videowidth;
        videoHeight = mArticleBaseInfo.videoheight;
        if (bPreview) {
            // A preview is one's own listing: nothing to keep or contact.
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }
        // Draws what is known now; parseArticleContent draws again after the request returns.
        showArticle();
        net_getArticleContent();

        // Padding the root by the system-bar insets keeps the content clear of the status and
        // navigation bars under edge-to-edge.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    private static String stringExtra(Intent intent, String name) {
        String s = intent.getStringExtra(name);
        return s == null ? "" : s;
    }

    /**
     * Reads only mArticleBaseInfo, description, the video size and favorites, so it can run again
     * whenever any of them changes.
     */
    public void showArticle() {
        ArticleBaseInfo info = mArticleBaseInfo;
        ((TextView) findViewById(R.id.tv_title)).setText(info.title);
        // An empty price string leaves the field blank rather than showing the unit alone.
        String price = FormatUtil.priceToString(info.price, 0);
        ((TextView) findViewById(R.id.tv_price)).setText(price.isEmpty() ? "" : price + info.priceyuan);
        List<ArticleBaseInfo> one = new ArrayList<>();
        one.add(info);
        ((TextView) findViewById(R.id.tv_param)).setText(FormatUtil.getBaseParam(one, 0));
        String type = info.renttype;
        // Rent type and house type are joined with " · ", and either one alone stands without the
        // separator.
        if (!info.housetype.isEmpty()) type = type.isEmpty() ? info.housetype : type + " · " + info.housetype;
        ((TextView) findViewById(R.id.tv_renttype)).setText(type);
        // Example: county "A", community "B" and address "C" give "A-B C"; with no county the text
        // is "B C".
        String region = info.county.isEmpty() ? info.community : info.county + "-" + info.community;
        ((TextView) findViewById(R.id.tv_address)).setText(region + " " + info.address);
        String metro = info.metro.isEmpty() ? "" : "地铁：" + info.metro + " " + info.metrostation;
        ((TextView) findViewById(R.id.tv_metro)).setText(metro);
        ((TextView) findViewById(R.id.tv_description)).setText(description);
        // With no nickname, the text falls back to FormatUtil.lastFour of the user name.
        String nickname = info.nickname.isEmpty() ? FormatUtil.lastFour(info.username) : info.nickname;
        ((TextView) findViewById(R.id.tv_nickname)).setText(nickname);
        ImageView ivPicture = findViewById(R.id.iv_picture);
        // A video listing keeps the video's proportions for its picture.
        if (videoWidth > 0 && videoHeight > 0) {
            ViewGroup.LayoutParams lp = ivPicture.getLayoutParams();
            // Multiplying before dividing keeps integer precision. Example: a screen 1080 wide and
            // a video 720 by 1280 give 1080 * 1280 / 720 = 1920.
            lp.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
            ivPicture.setLayoutParams(lp);
        }
        // Only values starting with "http" are loaded; anything else leaves the image view as it
        // is.
        if (info.picturethumb.startsWith("http")) {
            BitmapUtil.GlideDraw(this, ivPicture, info.picturethumb, "", "", info.hasvideo, true);
        }
        ImageView ivUserpic = findViewById(R.id.iv_userpic);
        if (info.userpicurl.startsWith("http")) {
            BitmapUtil.GlideDraw(this, ivUserpic, info.userpicurl, "", "", 0, true);
        }
        showFavorites();
    }

    public void showFavorites() {
        ((ImageView) findViewById(R.id.iv_favorites)).setImageResource(favorites == 1 ? R.drawable.listing_favorites_on : R.drawable.listing_favorites_off);
        ((TextView) findViewById(R.id.tv_favorites)).setText(favorites == 1 ? "已收藏" : "收藏");
    }

    /**
     * The listing's full content. The token tells the server who looks, so it records the visit
     * and says whether the listing is a favourite.
     */
    public void net_getArticleContent() {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", mArticleBaseInfo.id);
        // Sent as 1 or 0.
        paramsMap.put("preview", bPreview ? 1 : 0);
        String url = UrlUtil.attachParamsObject("https://app.service.example:8443/article/getcontent", paramsMap);
        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dialog = MainActivity.instance.showNetWaiting(this);
        // When no waiting dialog can be shown, the request is not sent at all.
        if (dialog == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.e(TAG, "net_getArticleContent onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any status other than 200 only dismisses the dialog and logs, so the page keeps
                // the starting data.
                if (response.code() != 200) {
                    dialog.dismiss();
                    Log.e(TAG, "net_getArticleContent onResponse -> result 失败: " + response);
                    return;
                }
                // The body is read here on OkHttp's thread; only the parsing and drawing move to
                // the main thread.
                final String result = response.body().string();
                Log.v(TAG, "net_getArticleContent onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        // The page may have closed while the request ran; in that case nothing is
                        // drawn.
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            parseArticleContent(result);
                        } catch (JSONException e) {
                            // A JSONException is rethrown unchecked on the main thread.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void parseArticleContent(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        // A code of "1" is the server's failure: its message is shown as a toast and nothing
        // changes.
        if (jo.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, jo.getString("message"));
            return;
        }
        JSONObject data = jo.getJSONObject("data");
        mArticleBaseInfo = ParseResult.parse_ItemResultToArticleBase(data.toString());
        favorites = data.optInt("favorites", 0);
        description = data.optString("description", "");
        // Only positive sizes from the server replace the ones already held.
        if (mArticleBaseInfo.videowidth > 0) videoWidth = mArticleBaseInfo.videowidth;
        if (mArticleBaseInfo.videoheight > 0) videoHeight = mArticleBaseInfo.videoheight;
        showArticle();
        // With no community name the community request is skipped. The nearby request is always
        // sent, with this listing's id and position and NEAR_COUNT.
        if (!mArticleBaseInfo.community.isEmpty()) {
            NetHandle.net_sendGetCommunityBase(this, mArticleBaseInfo.city, mArticleBaseInfo.community);
        }
        NetHandle.net_sendGetArticleBase_searchbylatlon(this, mArticleBaseInfo.id, mArticleBaseInfo.lat, mArticleBaseInfo.lon, NEAR_COUNT);
    }

    /**
     * Reported from the network thread, so the views change on the main thread.
     */
    public void setCommunityBase(CommunityBase communityBase) {
        runOnUiThread(() -> {
            mCommunityBase = communityBase;
            ((TextView) findViewById(R.id.tv_communityname)).setText(communityBase.name);
            ((TextView) findViewById(R.id.tv_communityaddress)).setText(communityBase.city + communityBase.county + " " + communityBase.address);
        });
    }

    /**
     * Nearby listings, each row opening its own detail (SearchResultListAdapter does that and
     * closes this page).
     */
    public void setArticleBase_searchbylatlon(List<ArticleBaseInfo> list) {
        // Null becomes an empty list, which empties the section.
        mNearList = list == null ? new ArrayList<>() : list;
        nearAdapter = new SearchResultListAdapter(this, mNearList);
        nearAdapter.setLowShow(true);
        LinearLayout llNearList = findViewById(R.id.ll_nearlist);
        // Rows from an earlier call are removed before the new ones are added.
        llNearList.removeAllViews();
        for (int i = 0; i < nearAdapter.getCount(); i++) {
            // Each row is built by the adapter with no recycled view and added straight into the
            // LinearLayout.
            llNearList.addView(nearAdapter.getView(i, null, llNearList));
        }
    }

    /**
     * Favourite on (1) or off (0); the result goes back to the caller as "id" and "favorites".
     */
    public void net_setFavorites(int param) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        // Sends the listing id as "articleid", a fixed "0" as "id" and the wanted state as
        // "param".
        FormBody body = new FormBody.Builder()
                .add("articleid", String.valueOf(mArticleBaseInfo.id))
                .add("id", "0")
                .add("param", String.valueOf(param))
                .build();
        Request request = new Request.Builder()
                .url("https://app.example:8443/article/addfavorites")
                .addHeader("Authorization", MainActivity.instance.getToken())
                .post(body)
                .build();
        Dialog dialog = MainActivity.instance.showNetWaiting(this);
        if (dialog == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dialog.dismiss();
                Log.e(TAG, "net_setFavorites onFailure -> result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    dialog.dismiss();
                    Log.e(TAG, "net_setFavorites onResponse -> result 失败: " + response);
                    return;
                }
                final String result = response.body().string();
                Log.v(TAG, "net_setFavorites onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        if (isFinishing() || isDestroyed()) return;
                        try {
                            handleSetFavorites(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void handleSetFavorites(String result) throws JSONException {
        JSONObject jo = new JSONObject(result);
        if (jo.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, jo.getString("message"));
            return;
        }
        // The state shown is the one the server echoes in data.param, not the one that was asked
        // for.
        favorites = jo.getJSONObject("data").getInt("param");
        showFavorites();
        MainActivity.instance.showToastShort(this, favorites == 1 ? "已收藏" : "已取消收藏");
        Intent intent = new Intent();
        intent.putExtra("id", mArticleBaseInfo.id);
        intent.putExtra("favorites", favorites);
        // Set on every success, so the caller receives the last toggle when the page closes.
        setResult(RESULT_OK, intent);
    }

    public void startUserPageActivity() {
        Intent intent = new Intent(this, UserPageActivity.class);
        intent.putExtra("userid", mArticleBaseInfo.userid);
        intent.putExtra("nickname", mArticleBaseInfo.nickname);
        intent.putExtra("userpicurl", mArticleBaseInfo.userpicurl);
        startActivity(intent);
        // Detail and user pages opened from each other are capped, as the lists do.
        if (MainActivity.instance.mArticleInfoActivityCount > 2 || MainActivity.instance.mUserPageActivityCount > 2) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_message) {
            startActivity(new Intent(this, TalkSenderActivity.class));
        } else if (id == R.id.ll_user) {
            // A userid of 0, as when the starting extras lacked it and the content has not
            // arrived, opens nothing.
            if (mArticleBaseInfo.userid == 0) return;
            startUserPageActivity();
        } else if (id == R.id.ll_favorites) {
            // If warningLogin returns true, the action stops here.
            if (MainActivity.instance.warningLogin(this)) return;
            // Asks for the opposite of the current state.
            net_setFavorites(favorites == 1 ? 0 : 1);
        } else if (id == R.id.btn_contact) {
            if (MainActivity.instance.warningLogin(this)) return;
            // Contacting one's own listing is refused with a toast.
            if (mArticleBaseInfo.userid == MainActivity.instance.getUserId_2()) {
                MainActivity.instance.showToastShort(this, "这是您自己发布的房源");
                return;
            }
            Intent intent = new Intent(this, MsgDlgActivity.class);
            intent.putExtra("UserId", mArticleBaseInfo.userid);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView ivRed = findViewById(R.id.iv_message);
        // Hands the message icon to MainActivity each time this page comes to the front.
        MainActivity.instance.setWebSocketParam(null, ivRed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.instance.mArticleInfoActivityCount--;
    }
}
