/*
 * Lists the user's promotions of one listing and lets each one be opened or ended. onCreate reads
 * "articleid" and "clickorkey", sets the page title from the kind and, when warningLogin returns
 * false, asks NetHandle.net_getMyAd for the rows, which arrive in setArticleAdInfoList. Tapping a
 * row opens MyAdHistoryListActivity for that promotion. Its 删除 button goes through deleteAd's
 * confirmation to NetHandle.net_sendDeleteAd, and handleDeleteAd then drops the row, refreshes the
 * point balance and sets the result.
 */
package com.example.haoduofang.ui.my.Ad;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.example.haoduofang.ui.pojo.ArticleAdInfo;
import com.example.haoduofang.util.DateUtil;
import com.example.haoduofang.util.NetHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's promotions of one listing ("articleid", 0 for all) of one kind ("clickorkey": 0 click,
 * 1 keyword). A row opens its history; 删除 ends it, and the listing's id goes back as
 * "deletedarticleid".
 */
public class MyAdListActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MyAdListActivity";
    long articleid;
    int clickorkey;
    List<ArticleAdInfo> mAdList = new ArrayList<>();
    AdAdapter adapter;
    TextView tvNoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_ad_list);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvNoResult = findViewById(R.id.tv_noresult);
        articleid = getIntent().getLongExtra("articleid", 0);
        clickorkey = getIntent().getIntExtra("clickorkey", 0);
        ((TextView) findViewById(R.id.tv_pagetitle)).setText(clickorkey == 0 ? "点击推广" : "关键字推广");
        adapter = new AdAdapter();
        ListView lvAdList = findViewById(R.id.lv_adlist);
        lvAdList.setAdapter(adapter);
        if (!MainActivity.instance.warningLogin(this)) {
            NetHandle.net_getMyAd(this, articleid, clickorkey);
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void setArticleAdInfoList(List<ArticleAdInfo> list, int clickorkey) {
        // A null list counts as empty and shows tv_noresult. AdAdapter reads mAdList on every
        // call, so the swap plus notifyDataSetChanged redraws the list.
        mAdList = list == null ? new ArrayList<>() : list;
        tvNoResult.setVisibility(mAdList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void handleDeleteAd(long articleid, long adid, int clickorkey, int renttypeid) {
        // Only the first row with this promotion id is removed. If none matches, the list stays as
        // it is, but the toast, the balance refresh and the result still happen.
        for (int i = 0; i < mAdList.size(); i++) {
            if (mAdList.get(i).id == adid) {
                mAdList.remove(i);
                break;
            }
        }
        tvNoResult.setVisibility(mAdList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        MainActivity.instance.showToastShort(this, "推广已删除");
        // Ending a promotion returns its unused points, so the balance is fetched from the server
        // again.
        NetHandle.net_getUserPointCount();
        Intent intent = new Intent();
        intent.putExtra("deletedarticleid", articleid);
        // The activity stays open after a deletion. Each later deletion replaces this result, so
        // the caller gets the listing id of the last one.
        setResult(RESULT_OK, intent);
    }

    public void deleteAd(ArticleAdInfo info) {
        // The row's own article id, promotion id and renttypeid are sent along with this page's
        // clickorkey; nothing is sent if the user picks 返回.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定要删除此推广吗？未用完的积分将退回。")
                .setPositiveButton("确定", (dialog, which) ->
                        NetHandle.net_sendDeleteAd(this, info.articleid, info.id, clickorkey, info.renttypeid))
                .setNegativeButton("返回", null).show();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    class AdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAdList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAdList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MyAdListActivity.this).inflate(R.layout.item_my_ad, parent, false);
            }
            ArticleAdInfo info = mAdList.get(position);
            // A keyword promotion with an empty keyword shows just the title. keyword must be
            // non-null when clickorkey is 1, because isEmpty is called on it.
            String title = info.clickorkey == 1 && !info.keyword.isEmpty() ? info.title + "【" + info.keyword + "】" : info.title;
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(title);
            // The info line gives the creation date, the remaining points and the click count,
            // followed by 推广中 when valid is 1 and 已结束 otherwise, as in "… 剩余积分30  已点击12次  推广中".
            String adinfo = DateUtil.DateTimeToDate(info.createtime) + "  剩余积分" + info.point + "  已点击" + info.count + "次  "
                    + (info.valid == 1 ? "推广中" : "已结束");
            ((TextView) convertView.findViewById(R.id.tv_adinfo)).setText(adinfo);
            // Both listeners are set on every bind, so a recycled row acts on the ArticleAdInfo it
            // now shows, not the one it was created for.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(MyAdListActivity.this, MyAdHistoryListActivity.class);
                intent.putExtra("adid", info.id);
                intent.putExtra("clickorkey", info.clickorkey);
                startActivity(intent);
            });
            convertView.findViewById(R.id.btn_delete).setOnClickListener(v -> deleteAd(info));
            return convertView;
        }
    }
}
