/*
 * Chat tab listing the users with whom messages were exchanged. Each resume registers this
 * fragment as MainActivity's current fragment and clears the new-message mark. When logged in, it
 * asks NetHandle for the sender list; when logged out, only the login prompt shows.
 * handleGetListSenderAll fills the list from a fetched result, and handleDeleteAllTalkMsgByUserId
 * drops one sender's entries. The first entry is treated as the administrator: it opens on the
 * first visit and cannot be deleted.
 */
package com.example.haoduofang.ui.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.chat.msdlg.MsgDlgActivity;
import com.example.haoduofang.ui.pojo.MsgSenderInfo;
import com.example.haoduofang.util.NetHandle;

import java.util.List;

public class ChatFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ChatFragment";
    /** 查询和我有过消息往来的用户 */
    public static final String URL_LIST_SENDER = "https://app.service.example:8443/talkmessage/listsender";

    View root;
    ListView lvSenderList;
    MsgSenderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here and again in onResume, so MainActivity can reach this fragment as soon as its
        // view exists.
        MainActivity.instance.currentFragment = this;
        root = inflater.inflate(R.layout.fragment_chat, container, false);
        root.findViewById(R.id.btn_login).setOnClickListener(this);
        lvSenderList = root.findViewById(R.id.lv_senderlist);
        adapter = new MsgSenderAdapter(getContext());
        lvSenderList.setAdapter(adapter);
        lvSenderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startMsgDlg(adapter.getItem(position));
            }
        });
        lvSenderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) return false;   // 管理员不可删除
                // Returning true consumes the long press so no click follows; for position 0,
                // returning false lets the press fall through.
                askDeleteAllTalkMsg(adapter.getItem(position));
                return true;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.instance.currentFragment = this;
        // 进入聊天页，清除新消息提示
        MainActivity.instance.setActivitingNewMsgFlag(true);
        // Fetched again on every resume, e.g. after coming back from a conversation, so last
        // messages and unread marks are current.
        net_sendListSender();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            MainActivity.instance.login(MainActivity.instance);
        }
    }

    public void net_sendListSender() {
        // root is null until onCreateView runs, so an earlier call does nothing;
        // handleGetListSenderAll guards the same way.
        if (root == null) return;
        boolean bLogin = MainActivity.instance.getIsLogin();
        root.findViewById(R.id.ll_login).setVisibility(bLogin ? View.GONE : View.VISIBLE);
        lvSenderList.setVisibility(bLogin ? View.VISIBLE : View.GONE);
        if (!bLogin) {
            // The no-result notice is hidden as well, so a logged-out user sees only the login
            // prompt.
            root.findViewById(R.id.tv_noresult).setVisibility(View.GONE);
            return;
        }
        NetHandle.net_sendListSenderAll(MainActivity.instance, URL_LIST_SENDER);
    }

    public void handleGetListSenderAll(List<MsgSenderInfo> list) {
        if (root == null) return;
        adapter.setList(list);
        // One entry or none counts as no result, since the first entry is the administrator; e.g.
        // a list holding only that entry still shows the notice.
        root.findViewById(R.id.tv_noresult).setVisibility(list.size() <= 1 ? View.VISIBLE : View.GONE);
        // 首次进入聊天页，打开和管理员的会话
        if (MainActivity.instance.firstmsgdlg && !list.isEmpty()) {
            MainActivity.instance.saveFirstMsgDlg(false);
            startMsgDlg(list.get(0));
        }
    }

    /** 收到新消息时刷新列表 */
    public void showSendUserIdList(List<String> senderUserIdList) {
        Log.v(TAG, "新消息来自: " + senderUserIdList);
        // The ids are only logged; the whole list is fetched again rather than updated per sender.
        net_sendListSender();
    }

    public void handleDeleteAllTalkMsgByUserId(long otherUserid) {
        // adapter is null before onCreateView, and then the delete result is dropped.
        if (adapter == null) return;
        adapter.removeByUserId(otherUserid);
        MainActivity.instance.showToastShort(MainActivity.instance, "已删除全部消息");
    }

    void startMsgDlg(MsgSenderInfo info) {
        Intent intent = new Intent(getContext(), MsgDlgActivity.class);
        intent.putExtra("UserId", info.userid);
        startActivity(intent);
    }

    void askDeleteAllTalkMsg(MsgSenderInfo info) {
        new AlertDialog.Builder(getContext()).setMessage("确定删除与【" + info.nickname + "】的全部消息吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only sends the request; the list itself changes only in
                        // handleDeleteAllTalkMsgByUserId.
                        NetHandle.net_deleteAllTalkMsgByUserId(MainActivity.instance, info.userid);
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
