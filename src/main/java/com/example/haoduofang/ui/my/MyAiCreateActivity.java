/*
 * Shows the signed-in user's AI creation records as a list of rows, each with time, title, content
 * and a delete button. onCreate attaches an adapter that reads aiCreateInfoList directly, then
 * asks NetHandle for the records once login is in place. setAiCreateInfoList and
 * delAiCreateInfoList change that shared list and redraw it, and askDelete sends a delete request
 * only after the user confirms.
 */
package com.example.haoduofang.ui.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.AiCreateInfo;
import com.example.haoduofang.util.NetHandle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 我的AI创作记录 */
public class MyAiCreateActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MyAiCreateActivity";

    /**
     * One list object serves the activity's whole life; the adapter reads it on every call, so it
     * is changed in place rather than replaced.
     */
    List<AiCreateInfo> aiCreateInfoList = new ArrayList<AiCreateInfo>();
    AiCreateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ai_create);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ListView lvList = findViewById(R.id.lv_aicreatelist);
        adapter = new AiCreateAdapter();
        lvList.setAdapter(adapter);

        // When warningLogin returns true the activity closes without fetching anything.
        if (MainActivity.instance.warningLogin(this)) {
            finish();
            return;
        }
        NetHandle.net_sendGetMyAICreate(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    public void setAiCreateInfoList(List<AiCreateInfo> list) {
        // Clearing and refilling in place keeps the adapter bound to the same list; an empty input
        // leaves no rows and shows the no-result text.
        aiCreateInfoList.clear();
        aiCreateInfoList.addAll(list);
        adapter.notifyDataSetChanged();
        findViewById(R.id.tv_noresult).setVisibility(aiCreateInfoList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void delAiCreateInfoList(long id) {
        // Only the first row with a matching id is removed; with no match the list stays as it is,
        // but the redraw and the toast still run.
        for (int i = 0; i < aiCreateInfoList.size(); i++) {
            if (aiCreateInfoList.get(i).id == id) {
                aiCreateInfoList.remove(i);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        findViewById(R.id.tv_noresult).setVisibility(aiCreateInfoList.isEmpty() ? View.VISIBLE : View.GONE);
        MainActivity.instance.showToastShort(this, "已删除");
    }

    void askDelete(AiCreateInfo info) {
        new AlertDialog.Builder(this).setMessage("确定删除这条AI创作记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NetHandle.net_sendDeleteAiCreate(MyAiCreateActivity.this, info.id);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    class AiCreateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return aiCreateInfoList.size();
        }

        @Override
        public AiCreateInfo getItem(int position) {
            return aiCreateInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return aiCreateInfoList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MyAiCreateActivity.this).inflate(R.layout.item_ai_create, parent, false);
            }
            AiCreateInfo info = aiCreateInfoList.get(position);
            // createtime is taken as milliseconds since the epoch and is formatted in the device
            // time zone; Locale.CHINA only sets the formatting symbols.
            String strTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(info.createtime));
            ((TextView) convertView.findViewById(R.id.tv_createtime)).setText(strTime);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.title);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(info.content);
            // The listener is set on every bind because a recycled row view must delete the record
            // it shows now, not the one it showed before.
            convertView.findViewById(R.id.btn_delete).setOnClickListener(v -> askDelete(info));
            return convertView;
        }
    }
}
