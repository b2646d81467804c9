/*
 * Runs a search screen with a text box and a tag list of past searches. Every search goes through
 * handleSearch, which moves the term to the front of mySearchList, redraws the tags, writes the
 * list to the local file and opens the result screen. startSearchResultActivity classifies the
 * term as metro, area or plain keyword using lists held on MainActivity.instance, then adds the
 * city and a position. In onCreate, guests load history from the local file, while for logged-in
 * users the file read does nothing and a server request is sent instead. Clearing asks for
 * confirmation, then sends the server clear and empties the local list and file.
 */
package com.example.haoduofang.ui.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.chat.TalkSenderActivity;
import com.example.haoduofang.ui.flowlayout.FlowLayout;
import com.example.haoduofang.ui.flowlayout.TagAdapter;
import com.example.haoduofang.ui.flowlayout.TagFlowLayout;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.Metro;
import com.example.haoduofang.util.FileUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keyword search entry: a keyword, a metro station or line, a county or street of the current
 * city opens SearchResultActivity. History is a local file for guests and the server's list for
 * logged-in users (keyOrCommunity 0).
 */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SearchActivity";
    EditText etSearch;
    /**
     * The term of the current search; it is set from the box or from a history tag before
     * handleSearch reads it.
     */
    String mKey = "";
    private TagFlowLayout flowLayoutMySearch;
    /**
     * Newest first. showSearchname replaces this reference with whatever list it is given, so
     * later edits and saves go to that list.
     */
    public List<String> mySearchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_search);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        if (!MainActivity.instance.supportChat) {
            findViewById(R.id.iv_message).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_message).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.iv_cleanall).setOnClickListener(this);
        flowLayoutMySearch = findViewById(R.id.id_search_flowlayout);

        etSearch = findViewById(R.id.et_searchname);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Go and Done each start a search. Other actions return false and are left
                // to the editor.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearchKey();
                    return true;
                }
                return false;
            }
        });

        // 读取本地的历史搜索记录（游客）
        readLocalSearchKeyHistory();
        // 从服务器获取我的搜索记录（登录用户）
        if (MainActivity.instance.getIsLogin()) {
            NetHandle.net_getSearchName(this, 0);
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void readLocalSearchKeyHistory() {
        // Logged-in users skip the file entirely.
        if (MainActivity.instance.getIsLogin()) {
            return;
        }
        String content = FileUtil.readInternalTextFile(this, MainActivity.LOCAL_SEARCH_KEY_HISTORY);
        // Empty content adds no tags. Otherwise each line is one term, appended after any terms
        // already in the list.
        if (content.isEmpty()) {
            return;
        }
        mySearchList.addAll(Arrays.asList(content.split("\n")));
        showSearchname(mySearchList);
    }

    public void writeLocalSearchKeyHistory() {
        // Writes one term per line, the format readLocalSearchKeyHistory splits on. An empty list
        // writes an empty string.
        String content = String.join("\n", mySearchList);
        FileUtil.writeInternalTextFile(this, MainActivity.LOCAL_SEARCH_KEY_HISTORY, content);
    }

    // 输入框的搜索
    public void onSearchKey() {
        // Input that is only whitespace counts as empty and shows a toast instead of searching.
        mKey = etSearch.getText().toString().trim();
        if (mKey.isEmpty()) {
            MainActivity.instance.showToast(this, "请输入搜索内容");
            return;
        }
        handleSearch();
    }

    public void showSearchname(List<String> stringList) {
        mySearchList = stringList;
        // An empty list removes the tags and sets no adapter or listener.
        if (stringList.isEmpty()) {
            flowLayoutMySearch.removeAllViews();
            return;
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        // At most one tag can be selected, and a tag click searches at once.
        flowLayoutMySearch.setMaxSelectCount(1);
        flowLayoutMySearch.setAdapter(new TagAdapter<String>(stringList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.search_textview, flowLayoutMySearch, false);
                tv.setText(s);
                return tv;
            }
        });
        flowLayoutMySearch.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mKey = stringList.get(position);
                // The tapped term is copied into the box, so the box shows what was searched.
                etSearch.setText(mKey);
                handleSearch();
                return true;
            }
        });
    }

    public void cleanAllSearchname() {
        // Uses a new empty list rather than clear(), then writes the now-empty file.
        mySearchList = new ArrayList<>();
        showSearchname(mySearchList);
        writeLocalSearchKeyHistory();
    }

    // 记录搜索词并打开搜索结果
    public void handleSearch() {
        // Removing and then adding at 0 keeps one copy and moves a repeated term to the front:
        // searching b in [a, b, c] gives [b, a, c].
        mySearchList.remove(mKey);
        mySearchList.add(0, mKey);
        showSearchname(mySearchList);
        // The file is written whether or not the user is logged in.
        writeLocalSearchKeyHistory();
        startSearchResultActivity(mKey);
    }

    /**
     * A metro station ("line-station") or line, a county ("county") or street ("county-street")
     * of the current city is passed as such; anything else is a keyword.
     */
    public void startSearchResultActivity(String key) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        // Both lookups run, but metro wins: a term that is both a station and a street is sent as
        // searchmetro.
        String searchmetro = findMetro(key);
        String searchstreet = findStreet(key);
        if (!searchmetro.isEmpty()) {
            intent.putExtra("searchmetro", searchmetro);
        } else if (!searchstreet.isEmpty()) {
            intent.putExtra("searchstreet", searchstreet);
        } else {
            intent.putExtra("searchname", key);
        }
        intent.putExtra("city", MainActivity.instance.getCityName());
        // The current location is used only when its city name equals MainActivity's cityname. A
        // null location or a different city falls back to the city's stored coordinates.
        if (MainActivity.instance.mCurrentLocationInfo != null
                && MainActivity.instance.mCurrentLocationInfo.cityName.equals(MainActivity.instance.cityname)) {
            intent.putExtra("lat", MainActivity.instance.mCurrentLocationInfo.lat);
            intent.putExtra("lon", MainActivity.instance.mCurrentLocationInfo.lon);
        } else {
            intent.putExtra("lat", MainActivity.instance.cityLat);
            intent.putExtra("lon", MainActivity.instance.cityLon);
        }
        intent.putExtra("FindInMap", false);
        intent.putExtra("type", MainActivity.GET_MY_SEARCH);
        Log.v(TAG, "search:" + key);
        startActivity(intent);
    }

    // 地铁站 -> "线路-站名"，地铁线 -> "线路"
    public String findMetro(String key) {
        List<Metro> metroList = MainActivity.instance.metroList;
        if (metroList == null) {
            return "";
        }
        // Stations are checked over the whole list before lines, so a name that is both gets the
        // "line-station" form. The first matching station decides the line. A null list or no
        // match returns empty.
        for (int i = 0; i < metroList.size(); i++) {
            if (metroList.get(i).stationname.equals(key)) {
                return metroList.get(i).linename + "-" + key;
            }
        }
        for (int i = 0; i < metroList.size(); i++) {
            if (metroList.get(i).linename.equals(key)) {
                return key;
            }
        }
        return "";
    }

    // 区县 -> "区县"，街道 -> "区县-街道"
    public String findStreet(String key) {
        List<Category> areaList = MainActivity.instance.mycityAreaList;
        List<Category> streetList = MainActivity.instance.streetAllList;
        // A null county list returns empty even when the street list holds the term.
        if (areaList == null) {
            return "";
        }
        // A county name is returned as it is, before streets are checked.
        for (int i = 0; i < areaList.size(); i++) {
            if (areaList.get(i).name.equals(key)) {
                return key;
            }
        }
        if (streetList == null) {
            return "";
        }
        for (int n = 0; n < streetList.size(); n++) {
            if (!streetList.get(n).name.equals(key)) {
                continue;
            }
            for (int i = 0; i < areaList.size(); i++) {
                // A street belongs to a county when its categoryid divided by 1000 equals the
                // county's: street 12007 gives 12, which matches county 12. A street with no
                // matching county moves on to later streets of the same name.
                if (streetList.get(n).categoryid / 1000 == areaList.get(i).categoryid) {
                    return areaList.get(i).name + "-" + key;
                }
            }
        }
        return "";
    }

    public void onClick_ClearAll() {
        // An empty history shows no dialog.
        if (mySearchList.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要全部清除搜索记录吗？\n删除后无法恢复！！！").setTitle("提示");
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Sends the server clear with the same 0 argument used when loading, with no login
                // check, then empties the local list and file.
                NetHandle.net_cleanAllSearchName(SearchActivity.this, 0);
                cleanAllSearchname();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_message) {
            startActivity(new Intent(this, TalkSenderActivity.class));
        } else if (id == R.id.iv_search) {
            onSearchKey();
        } else if (id == R.id.iv_cleanall) {
            onClick_ClearAll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard for the search box when the page pauses.
        ViewUtil.hideOneInputMethod(this, etSearch);
    }

    @Override
    public void onResume() {
        super.onResume();
        ImageView ivMessage = findViewById(R.id.iv_message);
        // Hands this page's message icon to MainActivity on each resume, with null as the first
        // argument.
        MainActivity.instance.setWebSocketParam(null, ivMessage);
    }
}
