/*
 * ListView adapter over its own list of MsgSenderInfo. setList replaces the contents,
 * removeByUserId drops matching entries except the first, and getView fills nickname, last
 * message, last time and an unread marker. Each change calls notifyDataSetChanged, so the ListView
 * redraws at once.
 */
package com.example.haoduofang.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.haoduofang.R;
import com.example.haoduofang.ui.pojo.MsgSenderInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 消息发送者列表（聊天页和消息列表页共用） */
public class MsgSenderAdapter extends BaseAdapter {
    private final Context context;
    /**
     * setList copies the entries into this list, so later changes to the caller's list do not show
     * here.
     */
    private final List<MsgSenderInfo> list = new ArrayList<MsgSenderInfo>();

    public MsgSenderAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<MsgSenderInfo> newList) {
        list.clear();
        list.addAll(newList);
        notifyDataSetChanged();
    }

    public void removeByUserId(long userid) {
        // 第一项（管理员）固定保留
        for (int i = list.size() - 1; i > 0; i--) {
            if (list.get(i).userid == userid) {
                list.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MsgSenderInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user id doubles as the row id.
        return list.get(position).userid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field is set on each call, even an empty time, and nothing
        // from a previous row is left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_sender, parent, false);
        }
        MsgSenderInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_nickname)).setText(info.nickname);
        ((TextView) convertView.findViewById(R.id.tv_lastmsg)).setText(info.lastmsg);
        String strTime = "";
        // lasttime is taken as milliseconds since the epoch; 0 or less shows no time, otherwise
        // month-day hour:minute in the device's time zone.
        if (info.lasttime > 0) {
            strTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(info.lasttime));
        }
        ((TextView) convertView.findViewById(R.id.tv_lasttime)).setText(strTime);
        convertView.findViewById(R.id.tv_newmsg).setVisibility(info.unreadcount > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
