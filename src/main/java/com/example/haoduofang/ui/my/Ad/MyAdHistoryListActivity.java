/*
 * Lists the spending records of one promotion. onCreate reads "adid" and "clickorkey" (both
 * default to 0), attaches HistoryAdapter and, when warningLogin returns false, asks
 * NetHandle.net_sendGetAdHistoryList for the records. handleGetAdHistoryList swaps in the received
 * list and shows the empty-state text when it has no rows. HistoryAdapter reads the mHistoryList
 * field on every call, so replacing the reference and calling notifyDataSetChanged is enough to
 * refresh the list.
 */
package com.example.haoduofang.ui.my.Ad;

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
import com.example.haoduofang.ui.pojo.AdHistoryInfo;
import com.example.haoduofang.util.DateUtil;
import com.example.haoduofang.util.NetHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Who clicked one promotion ("adid"), or for a keyword promotion ("clickorkey" 1) which keyword
 * hit, and the points each used.
 */
public class MyAdHistoryListActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MyAdHistoryListActivity";
    long adid;
    int clickorkey;
    List<AdHistoryInfo> mHistoryList = new ArrayList<>();
    HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_my_ad_history_list);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));
        findViewById(R.id.iv_back).setOnClickListener(this);
        adid = getIntent().getLongExtra("adid", 0);
        clickorkey = getIntent().getIntExtra("clickorkey", 0);
        adapter = new HistoryAdapter();
        ListView lvHistoryList = findViewById(R.id.lv_historylist);
        lvHistoryList.setAdapter(adapter);
        if (!MainActivity.instance.warningLogin(this)) {
            NetHandle.net_sendGetAdHistoryList(this, adid, clickorkey);
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void handleGetAdHistoryList(List<AdHistoryInfo> list, int clickorkey) {
        // A null result is treated as an empty list, which clears the rows and shows tv_noresult.
        mHistoryList = list == null ? new ArrayList<>() : list;
        findViewById(R.id.tv_noresult).setVisibility(mHistoryList.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled without a holder, so each bind looks up the three text views
            // again and overwrites all of them.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyAdHistoryListActivity.this).inflate(R.layout.item_ad_history, parent, false);
            }
            AdHistoryInfo info = mHistoryList.get(position);
            // The row format depends on the clickorkey that opened this screen: 1 gives
            // "nickname【keyword】", and any other value gives just the nickname. The points used
            // are shown as negative, so a point of 5 reads "-5积分".
            String who = clickorkey == 1 ? info.nickname + "【" + info.keyword + "】" : info.nickname;
            ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(who);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil.DateTimeToDate(info.createtime));
            ((TextView) convertView.findViewById(R.id.tv_point)).setText("-" + info.point + "积分");
            return convertView;
        }
    }
}
