/*
 * Lists the communities the user has saved; a tap opens that community's page with its
 * CommunityBase as an extra, and a long press asks to remove it. Each onResume refetches the list
 * through CommunityActivity.net_getMyCommunity, and the reply goes to handleGetMyCommunity, which
 * replaces mCommunityBaseList and builds a new adapter over it. After a confirmed delete,
 * handleSetMyCommunity drops the row by id through the adapter. The click handlers read rows
 * through the adapter field at click time, so they use whichever adapter was set last.
 */
package com.example.haoduofang.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.community.CommunityActivity;
import com.example.haoduofang.ui.community.CommunityBaseAdapter;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的小区：点击进入小区主页，长按删除
 */
public class MyCommunityListActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MyCommunityListActivity";
    ListView lvCommunityList;
    TextView tvNoResult;
    CommunityBaseAdapter adapter;
    List<CommunityBase> mCommunityBaseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, so the insets listener below pads the root view
        // by their sizes to keep the controls clear of them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_community_list);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvNoResult = findViewById(R.id.tv_noresult);
        lvCommunityList = findViewById(R.id.lv_communitylist);
        lvCommunityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCommunityListActivity.this, CommunityActivity.class);
                intent.putExtra("CommunityBase", adapter.getDataList().get(position));
                startActivity(intent);
            }
        });
        lvCommunityList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteMyCommunity(adapter.getDataList().get(position));
                // Returning true consumes the long press, so the row's ordinary click does not
                // also open the community page.
                return true;
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从小区主页返回时，收藏可能已改变
        net_getMyCommunity();
    }

    public void net_getMyCommunity() {
        // handleGetMyCommunity is passed as the callback for the reply.
        CommunityActivity.net_getMyCommunity(TAG, this::handleGetMyCommunity);
    }

    public void handleGetMyCommunity(String result) throws JSONException {
        JSONObject object = new JSONObject(result);
        // A code of "1" shows the server message and leaves the current list unchanged.
        if (object.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, object.getString("message"));
            return;
        }
        // An activity that is closing is skipped so that views being torn down are not touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        List<CommunityBase> list = ParseResult.parse_CommunityBaseList(result);
        // A null parse result becomes an empty list, so the empty-state text shows and isEmpty
        // does not fail.
        mCommunityBaseList = list == null ? new ArrayList<>() : list;
        showCommunityList();
    }

    public void showCommunityList() {
        // A fresh adapter is built for every reply over the new list object, and the field is
        // replaced so the click and delete handlers use it.
        adapter = new CommunityBaseAdapter(this, mCommunityBaseList, true);
        adapter.setShowType(true);
        lvCommunityList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tvNoResult.setVisibility(mCommunityBaseList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void deleteMyCommunity(CommunityBase communityBase) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要删除收藏的小区[" + communityBase.name + "]吗？").setTitle("提示");
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Sends the community id with 0 as the last argument; the row is removed later, in
                // handleSetMyCommunity.
                NetHandle.net_sendSetMyCommunity(MyCommunityListActivity.this, communityBase.id, 0);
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

    // 删除成功
    public void handleSetMyCommunity(long id) {
        // Rows are removed by data id through the adapter, not by position, so a list that a
        // refetch has reordered still loses the right row.
        adapter.delDatabyDataId(id);
        adapter.notifyDataSetChanged();
        tvNoResult.setVisibility(mCommunityBaseList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
