/*
 * Shows the users the signed-in user has exchanged messages with. Tapping a row opens the
 * conversation, and a long press deletes the whole conversation after confirmation. Each onResume
 * registers the screen with the main activity's web socket, clears the new-message flag and
 * reloads the list through net_sendListSender. That method first switches between a login prompt
 * and the list, depending on login state. A confirmed deletion is shown by
 * handleDeleteAllTalkMsgByUserId, which removes the row from the adapter without reloading.
 */
package com.example.haoduofang.ui.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.chat.msdlg.MsgDlgActivity;
import com.example.haoduofang.ui.pojo.MsgSenderInfo;
import com.example.haoduofang.util.NetHandle;

import java.util.List;

/** 消息列表（各页面的消息图标打开） */
public class TalkSenderActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TalkSenderActivity";

    ListView lvSenderList;
    MsgSenderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_sender);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        lvSenderList = findViewById(R.id.lv_senderlist);
        adapter = new MsgSenderAdapter(this);
        lvSenderList.setAdapter(adapter);
        lvSenderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TalkSenderActivity.this, MsgDlgActivity.class);
                // The tapped row's userid is passed as the UserId extra, which MsgDlgActivity
                // reads with a default of 0.
                intent.putExtra("UserId", adapter.getItem(position).userid);
                startActivity(intent);
            }
        });
        lvSenderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) return false;   // 管理员不可删除
                MsgSenderInfo info = adapter.getItem(position);
                new AlertDialog.Builder(TalkSenderActivity.this).setMessage("确定删除与【" + info.nickname + "】的全部消息吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // info is captured from the long-pressed row, so the deletion
                                // targets that user even if the adapter changes before the button
                                // is pressed.
                                NetHandle.net_deleteAllTalkMsgByUserId(TalkSenderActivity.this, info.userid);
                            }
                        })
                        .setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so the normal item click does not also
                // open the conversation.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.instance.setWebSocketParam(this, null);
        MainActivity.instance.clearNewMsgFlag();
        // Running on every resume means the list is also refreshed after coming back from a
        // conversation where messages were sent or deleted.
        net_sendListSender();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_login) {
            MainActivity.instance.login(this);
        }
    }

    public void net_sendListSender() {
        boolean bLogin = MainActivity.instance.getIsLogin();
        // When logged out, only the login area is visible, the empty-result text is hidden too,
        // and no request is made.
        findViewById(R.id.ll_login).setVisibility(bLogin ? View.GONE : View.VISIBLE);
        lvSenderList.setVisibility(bLogin ? View.VISIBLE : View.GONE);
        if (!bLogin) {
            findViewById(R.id.tv_noresult).setVisibility(View.GONE);
            return;
        }
        NetHandle.net_sendListSenderAll(this, ChatFragment.URL_LIST_SENDER);
    }

    public void handleGetListSenderAll(List<MsgSenderInfo> list) {
        adapter.setList(list);
        // Row 0 is the administrator entry, so a list with one row still counts as empty: size 1
        // shows the text, size 2 hides it.
        findViewById(R.id.tv_noresult).setVisibility(list.size() <= 1 ? View.VISIBLE : View.GONE);
    }

    /** 收到新消息时刷新列表 */
    public void showSendUserIdList(List<String> senderUserIdList) {
        Log.v(TAG, "新消息来自: " + senderUserIdList);
        // The sender ids are only logged; the whole list is reloaded rather than patched.
        net_sendListSender();
    }

    public void handleDeleteAllTalkMsgByUserId(long otherUserid) {
        adapter.removeByUserId(otherUserid);
        MainActivity.instance.showToastShort(this, "已删除全部消息");
    }
}
