/*
 * Searches communities or buildings by name within the user's city, province or the whole country,
 * and shows the matches in a list. It also has a nearby mode, used when a CommunityBase extra is
 * passed in, and a return mode, where the chosen entry is handed back to the caller. A typed
 * keyword or a tapped history tag goes through handleSearch: it moves the key to the front of
 * mySearchList, redraws the tags, empties the result list, then startSearch saves the history and
 * sends a GET request. The response is handled on the main thread by handleSearchCommunity, which
 * fills mCommunityBaseList and rebuilds the adapter. Tapping a row either finishes with a result
 * or opens CommunityActivity.
 */
package com.example.haoduofang.ui.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.example.haoduofang.ui.flowlayout.FlowLayout;
import com.example.haoduofang.ui.flowlayout.TagAdapter;
import com.example.haoduofang.ui.flowlayout.TagFlowLayout;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.util.FileUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;
import com.example.haoduofang.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySearchActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    EditText etSearch;
    /**
     * Current search keyword, set from the edit box or a tapped tag before handleSearch runs;
     * startSearch skips the request while it is empty.
     */
    String mKey = "";
    LinearLayout llSearchHistory;
    ListView lvCommunityBaseList;
    List<CommunityBase> mCommunityBaseList;
    CommunityBaseAdapter adapter;
    /**
     * Non-null switches the screen to nearby mode: search inputs and history are hidden, results
     * are requested through NetHandle, and opening a community also finishes this screen.
     */
    CommunityBase mCommunityBase;// 附近小区界面使用
    /**
     * Read only when the map button is clicked, and that button stays visible only in return mode;
     * the value "写字楼" selects building picking instead of community picking.
     */
    String housetype;
    private TagFlowLayout flowLayoutMySearch;
    TextView tvNoSearchResult;
    /**
     * Sent as the "type" query parameter; set by the radio group, and forced to 0 in return mode
     * where the range selector is hidden.
     */
    int nSearchType = 0; // 0 城市 1 省份 2 全国
    /**
     * Search history, newest first; showSearchname(List) can replace this reference with the
     * caller's list.
     */
    public List<String> mySearchList = new ArrayList<>();
    RadioGroup rgSearchRange;
    RadioButton rbSearchMyCity;
    RadioButton rbSearchMyProvince;
    RadioButton rbSearchMyCountry;
    /**
     * Coordinates forwarded to the map picker; they stay 0 when no extras are passed.
     */
    double lat;
    double lon;
    boolean bNeedReturn = false;
    /**
     * Empty or null province triggers the fallback to MainActivity's location in onCreate.
     */
    String province = "";
    String city = "";
    private static final String TAG = "CommunitySearchActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_community_search);
        View view = findViewById(R.id.main);
        view.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        if (!MainActivity.instance.supportChat) {
            findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        }

        // getSerializableExtra gives null when the extra is absent, which selects normal search
        // mode instead of nearby mode.
        mCommunityBase = (CommunityBase) getIntent().getSerializableExtra("CommunityBase");

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            bNeedReturn = extras.getBoolean("needreturn");
            province = extras.getString("province");
            city = extras.getString("city");
            lat = extras.getDouble("lat");
            lon = extras.getDouble("lon");
            housetype = extras.getString("housetype");
        }
        // Both province and city are replaced together, so a caller-supplied city is dropped when
        // the province is missing.
        if (province == null || province.isEmpty()) {
            province = MainActivity.instance.getProvinceName();
            city = MainActivity.instance.getCityName();
        }

        // Return mode pins the search to the city and hides the range choice; other modes hide the
        // map button, so map picking only happens when a result is expected.
        if (bNeedReturn) {
            findViewById(R.id.ll_search_range).setVisibility(View.GONE);
            nSearchType = 0;
        } else {
            findViewById(R.id.btn_search_map).setVisibility(View.GONE);
        }

        llSearchHistory = findViewById(R.id.ll_search_history);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.btn_search_map).setOnClickListener(this);
        findViewById(R.id.iv_cleanall).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);

        lvCommunityBaseList = findViewById(R.id.lv_communitybase_list);
        etSearch = findViewById(R.id.et_searchname);
        // Send, Go and Done all trigger a search. Returning true consumes the action even for
        // rejected input, so the keyboard action does nothing else.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    mKey = etSearch.getText().toString();
                    // Whitespace-only input is ignored without a message; keys longer than 16
                    // characters get a toast instead of a search.
                    if(mKey.isEmpty() || mKey.isBlank()) {
                        return true;
                    }
                    if(mKey.length() > 16) {
                        MainActivity.instance.showToast(MainActivity.instance, "搜索小区的名称太长了");
                        return true;
                    }

                    handleSearch();
                    return true;
                }
                return false;
            }
        });

        tvNoSearchResult = findViewById(R.id.tv_nosearchresult);
        tvNoSearchResult.setVisibility(View.GONE);
        flowLayoutMySearch = findViewById(R.id.id_search_flowlayout);
        rgSearchRange = findViewById(R.id.rg_search_range);
        rbSearchMyCity = findViewById(R.id.rb_search_mycity);
        rbSearchMyProvince = findViewById(R.id.rb_search_myprovince);
        rbSearchMyCountry = findViewById(R.id.rb_search_mycountry);
        // The city button is checked before the listener is registered, so this initial check does
        // not start a search.
        rbSearchMyCity.setChecked(true);
        rgSearchRange.setOnCheckedChangeListener(this);

        if (mCommunityBase != null) {
            // Bumps a counter kept in MainActivity, then requests the nearby communities for
            // mCommunityBase with argument 1.
            MainActivity.instance.mCommunitySearchActivityCount++; // 表示有同一个Activity在运行
            NetHandle.net_sendGetNearCommunity(this, mCommunityBase, 1);

            findViewById(R.id.ll_search).setVisibility(View.GONE);
            findViewById(R.id.iv_search).setVisibility(View.GONE);
            findViewById(R.id.ll_search_history).setVisibility(View.GONE);
            findViewById(R.id.ll_search_range).setVisibility(View.GONE);
            llSearchHistory.setVisibility(View.GONE);

            String s;
            if (mCommunityBase.type.equals("大厦")) {
                s = "办公楼/大厦";
            } else {
                s = "住宅/小区";
            }
            // Example: a base named "A" of type "大厦" gives the title "[A]附近1000米左右办公楼/大厦"; any
            // other type ends with "住宅/小区".
            s = "[" + mCommunityBase.name + "]附近1000米左右" + s;
            TextView tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(s);
        } else {
            findViewById(R.id.tv_title).setVisibility(View.GONE);
        }

        // Only one history source runs: the local file is read when logged out, and the server
        // request is made only when logged in.
        if (mCommunityBase == null) {
            // 读取本地的我的历史搜索记录
            readLocalSearchCommunityHistory();
            // 从服务器获取我的搜索记录
            net_getMySearchCommunity();
        }

        // EdgeToEdge lets content draw behind the system bars, so the root view is padded by their
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (view1, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view1.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    /**
     * Local history is used only for logged-out users. The file holds one key per line, and an
     * empty file adds nothing.
     */
    public void readLocalSearchCommunityHistory() {
        if (MainActivity.instance.getIsLogin()) {
            return;
        }
        // 读取本地的历史搜索记录
        String content = FileUtil.readInternalTextFile(this,  "my_files/searchcommunity.txt");
        if (content.isEmpty()) {
            return;
        }

        // Lines are appended to whatever the list already holds rather than replacing it.
        mySearchList.addAll(Arrays.asList(content.split("\n")));
        showSearchname(mySearchList);
    }

    /**
     * Saves the whole history joined with newlines; startSearch calls this for every search,
     * whether or not the user is logged in.
     */
    public void writeLocalSearchCommunityHistory() {
        if (mySearchList == null) {
            return;
        }
        String content = String.join("\n", mySearchList);
        FileUtil.writeInternalTextFile(this, "my_files/searchcommunity.txt", content);
    }

    public void net_getMySearchCommunity() {
        if(!MainActivity.instance.getIsLogin()){
            return;
        }
        NetHandle.net_getSearchName(this, 1);
    }

    // 当手指触摸屏幕时确定焦点
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, ViewUtil decides whether the tap falls outside the focused input;
        // if so the keyboard is hidden, then the event is dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //计算点的是否在EditText的区域内，这里还包含了是否有焦点
            View v = getCurrentFocus();
            if (ViewUtil.isShouldHideInput(v, ev)) { //收起键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Clears the history in memory, empties the tag layout, and overwrites the local file with
     * empty content.
     */
    public void cleanAllSearchname() {
        mySearchList.clear();
        showSearchname(flowLayoutMySearch, mySearchList);
        writeLocalSearchCommunityHistory();
    }

    /**
     * Keeps the given list itself, so later handleSearch edits modify the caller's list object.
     */
    public void showSearchname(List<String> stringList) {
        mySearchList = stringList;
        showSearchname(flowLayoutMySearch, stringList);
    }

    // 查看history
    public void showSearchname(TagFlowLayout flowLayout, List<String> stringList) {
        // An empty list only removes the tag views and returns; the old adapter and click listener
        // are left unchanged.
        if(stringList.isEmpty()) {
            flowLayout.removeAllViews();
            return;
        }
        //初始化
        LayoutInflater mInflater = LayoutInflater.from(this);
        flowLayout.setMaxSelectCount(1);// 单选
        //设置Adapter
        TagAdapter adapter = new TagAdapter<String>(stringList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.search_textview, flowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        flowLayout.setAdapter(adapter);

        //可根据自己需求给Flowlayout设置点击事件，类似于ListView
        flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int positionText, FlowLayout parent) {
                // The tapped text becomes the key and is searched again, which also moves that tag
                // to the front of the history.
                mKey = stringList.get(positionText);
                etSearch.setText(mKey);
                handleSearch();
                return true;
            }
        });
    }

    // 上下滑动Listview时，搜索历史等在显示和隐藏之间移动，此变量表示当前状态
    boolean isAVisible = false;
    /**
     * Created without a Looper, so it posts to the thread that builds the activity, the main
     * thread.
     */
    Handler handler = new Handler();
    int mFirstVisibleItem = -1;
    int lastFirstVisibleItem = -1;

    /**
     * Runs after scrolling has paused for 300 ms. At the top of the list it shows the history and
     * resets the selection to row 0; anywhere else it hides the history.
     */
    private final Runnable showHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFirstVisibleItem == 0) {
                if (!isAVisible) {
                    llSearchHistory.setVisibility(View.VISIBLE);
                    lvCommunityBaseList.setSelection(0);
                    isAVisible = true;
                }
            } else {
                if (isAVisible) {
                    llSearchHistory.setVisibility(View.GONE);
                    isAVisible = false;
                }
            }
        }
    };

    // 小区列表滑动，需要显示/隐藏搜索历史
    public void Listview_listen_scroll() {
        lvCommunityBaseList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //静止不动
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mFirstVisibleItem == 0) {
                        llSearchHistory.setVisibility(View.VISIBLE);
                    } else {
                        llSearchHistory.setVisibility(View.GONE);
                    }
                    lvCommunityBaseList.requestLayout();
                }
            }

            // 当List滑动导致改变FirstVisibleItem时，触发，如果拖着滚滚到不动，FirstVisibleItem=0时，可能不会触发
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Empty lists are ignored. Each change of the first row cancels and reschedules
                // the runnable: scrolling from 0 to 3 to 5 within 300 ms runs it once, with row 5,
                // and hides the history.
                if (totalItemCount > 0) {
                    mFirstVisibleItem = firstVisibleItem;
                    // 延时去除handler中的MyRunnable,重复滑动时，会调用此方法，每次都remove
                    if (firstVisibleItem != lastFirstVisibleItem) {
                        handler.removeCallbacks(showHideRunnable);
                        handler.postDelayed(showHideRunnable, 300);
                        lastFirstVisibleItem = firstVisibleItem;
                    }
                }
            }
        });
    }

    /**
     * Hides any earlier no-result notice, then saves the history and queries the server only when
     * a key is present.
     */
    public void startSearch() {
        tvNoSearchResult.setVisibility(View.GONE);
        if (mKey.isEmpty()) {
            return;
        }
        writeLocalSearchCommunityHistory();
        net_startSearch();
    }

    /**
     * Builds a GET request whose query holds user, city, province, key and range type, appended by
     * UrlUtil. A wait dialog is shown first; if MainActivity cannot create one, no request is
     * sent.
     */
    public void net_startSearch() {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> map = new HashMap<>();
        map.put("userid", MainActivity.instance.getUserId_2());
        map.put("usercity", MainActivity.instance.cityname);
        map.put("province", province);
        map.put("city", city);
        map.put("key", mKey);
        map.put("type", nSearchType); // 0 城市 1 省份 2 全国
        String url = "https://app.example:8443/community/list";
        String newUrl = UrlUtil.attachParamsObject(url, map);
        @SuppressWarnings("ConstantConditions") final Request request = new Request.Builder()
                .url(newUrl)
                .method("GET", null)
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        Dialog dlg = MainActivity.instance.showNetWaiting(this);
        if(dlg == null) {
            Log.e(TAG, "前一个Activity已销毁");
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures and non-200 replies only dismiss the dialog and log; the user sees no
                // message.
                dlg.dismiss();
                Log.e(TAG, "net_startSearch onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() != 200) {
                    dlg.dismiss();
                    Log.e(TAG, "net_startSearch onResponse -> result 失败: " + response);
                    // The response is closed on this early return, since its body is never read
                    // here.
                    response.close();
                    return;
                }
                // The body is read on OkHttp's worker thread, and all view updates are posted to
                // the main looper.
                String result = response.body().string();
                Log.v(TAG, "net_startSearch -> onResponse -> result : " + result);
                Handler handler1 = new Handler(Looper.getMainLooper());
                handler1.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dlg.dismiss();
                            // A JSON parse error in the reply shows a generic network toast after
                            // the dialog is already dismissed.
                            handleSearchCommunity(result);
                        } catch (JSONException e) {
                            Log.e(TAG, "net_startSearch -> onResponse -> result : " + e);
                            MainActivity.instance.showToast(MainActivity.instance, "网络错误");
                        }
                    }
                });
            }
        });
    }

    /**
     * Code "1" means the server found no match; its message is shown and the current list is kept.
     * Any other code is parsed into the list and redrawn.
     */
    public void handleSearchCommunity(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        String code = object.getString("code");
        if (code.equals("1")) {  // 查找小区名失败
            MainActivity.instance.showToast(MainActivity.instance, object.getString("message"));
            return;
        }
        mCommunityBaseList = ParseResult.parse_CommunityBaseList(result);
        showCommunityBaseList();
        // An empty or unparsed result swaps the list for the no-result text. Example: 5 entries
        // show the toast "为您找到5个小区".
        if (mCommunityBaseList == null || mCommunityBaseList.isEmpty()) {
            tvNoSearchResult.setVisibility(View.VISIBLE);
            lvCommunityBaseList.setVisibility(View.GONE);
            MainActivity.instance.showToast(MainActivity.instance, "没有找到对应的小区，您可以在地图上直接选取或返回上级创建一个小区");
        } else {
            tvNoSearchResult.setVisibility(View.GONE);
            lvCommunityBaseList.setVisibility(View.VISIBLE);
            String s = String.format("为您找到%d个小区", mCommunityBaseList.size());
            MainActivity.instance.showToast(MainActivity.instance, s);
        }
    }

    /**
     * Rebuilds the adapter from mCommunityBaseList on every call and does nothing when the list is
     * null. The third adapter argument is true only in search mode.
     */
    public void showCommunityBaseList() {
        if (mCommunityBaseList == null) {
            return;
        }

        if (mCommunityBase == null) {
            Listview_listen_scroll();
        }

        // The label always states a 100-entry cap; the number shown is the actual list size.
        String s = "搜索结果(最多显示100条)：" + mCommunityBaseList.size() + "条";
        TextView tvCommunitycount = findViewById(R.id.tv_communitycount);
        tvCommunitycount.setText(s);

        adapter = new CommunityBaseAdapter(this, mCommunityBaseList, mCommunityBase == null);
        adapter.setCenterLatLon(0, 0);
        adapter.setShowType(true);
        lvCommunityBaseList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lvCommunityBaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read from the adapter's list, so the index matches what is displayed.
                List<CommunityBase> lst = adapter.getDataList();
                // Return mode hands back the whole CommunityBase along with its address, name and
                // coordinates, then closes; otherwise the community page opens.
                if (bNeedReturn) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    setResult(RESULT_OK, intent);
                    bundle.putSerializable("CommunityBase", lst.get(position));
                    bundle.putString("Address", lst.get(position).address);
                    bundle.putString("Community", lst.get(position).name);
                    bundle.putDouble("lat", lst.get(position).latitude);
                    bundle.putDouble("lon", lst.get(position).longitude);
                    intent.putExtras(bundle);
                    finish();
                } else {
                    startCommunityActivity(lst.get(position));
                }
            }
        });
    }

    /**
     * Replaces the current results and redraws them; the same display path serves nearby results.
     */
    public void setCommunityBaseList(List<CommunityBase> base) {
        mCommunityBaseList = base;
        showCommunityBaseList();
    }

    /**
     * Focus moves to the list and the keyboard is closed before the new screen opens. In nearby
     * mode this screen finishes, so Back skips it.
     */
    public void startCommunityActivity(CommunityBase communityBaseIn) {
        lvCommunityBaseList.requestFocus();
        ViewUtil.hideOneInputMethod(this, etSearch); // 收起键盘
        Intent intent = new Intent(this, CommunityActivity.class);
        intent.putExtra("CommunityBase", communityBaseIn);
        startActivity(intent);
        if (mCommunityBase != null) {  // 这里是通过附近的小区进入的
            finish();        // 所以要关闭此活动
        }
    }

    public void onClick_ClearAll() {
        // No dialog is shown when the history is already empty. Confirming clears the history on
        // the server through NetHandle and then locally.
        if (mySearchList.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要全部清除小区搜索记录吗？\n删除后无法恢复！！！").setTitle("提示");
        // 对builder控件设置
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 确定按钮要做的事
                NetHandle.net_cleanAllSearchName(CommunitySearchActivity.this, 1);
                cleanAllSearchname();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // 取消
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 记录搜索词并开始搜索
    public void handleSearch() {
        mySearchList.remove(mKey);
        mySearchList.add(0, mKey);
        showSearchname(flowLayoutMySearch, mySearchList);
        mCommunityBaseList = new ArrayList<>();
        showCommunityBaseList();
        startSearch();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_message) {
            Intent intent = new Intent(this, TalkSenderActivity.class);
            startActivity(intent);
        }else if(id == R.id.iv_search) {
            mKey = etSearch.getText().toString();
            if(mKey.isEmpty() || mKey.isBlank()) {
                return;
            }
            if(mKey.length() > 16) {
                MainActivity.instance.showToast(this, "搜索小区的名称太长了");
                return;
            }

            handleSearch();
        }else if(id == R.id.btn_search_map) {
            // The request code equals the selection type, which lets onActivityResult accept only
            // these two codes.
            int mapSelectType = MainActivity.SELECT_TYPE_COMMUNITY;
            if (housetype.equals("写字楼")) {
                mapSelectType = MainActivity.SELECT_TYPE_BUILDING;
            }

            Intent intent = new Intent(this, MapSelectActivity.class);
            intent.putExtra("SelectType", mapSelectType);
            intent.putExtra("HaveMetro", false);
            intent.putExtra("lat", lat);
            intent.putExtra("lon", lon);
            intent.putExtra("Selection", "");
            startActivityForResult(intent, mapSelectType);
        }else if (id == R.id.iv_cleanall) {
            onClick_ClearAll();
        }else if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the map picker with data is handled; anything else leaves
        // this screen open.
        if ((requestCode != MainActivity.SELECT_TYPE_COMMUNITY && requestCode != MainActivity.SELECT_TYPE_BUILDING)
                || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }

        // The map choice is passed back as this screen's result. Unlike a row tap, it carries no
        // CommunityBase, only name, address and coordinates.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        setResult(RESULT_OK, intent);
        bundle.putString("Community", extras.getString("Community"));
        bundle.putString("Address", extras.getString("Address"));
        bundle.putDouble("lat", extras.getDouble("lat"));
        bundle.putDouble("lon", extras.getDouble("lon"));
        intent.putExtras(bundle);
        finish();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to 0, 1 or 2, clears the results and repeats the search with the
        // current key; an empty key leaves only the cleared list.
        if(rbSearchMyCity.isChecked()) {
            nSearchType = 0;
        }else if(rbSearchMyProvince.isChecked()) {
            nSearchType = 1;
        }else if(rbSearchMyCountry.isChecked()){
            nSearchType = 2;
        }
        mCommunityBaseList = new ArrayList<>();
        showCommunityBaseList();
        startSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen loses the foreground.
        ViewUtil.hideOneInputMethod(this, etSearch); // 收起键盘
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView ivLogo = findViewById(R.id.iv_message);
        // Hands the message icon view to MainActivity each time the screen resumes.
        MainActivity.instance.setWebSocketParam(null, ivLogo);
    }
}
