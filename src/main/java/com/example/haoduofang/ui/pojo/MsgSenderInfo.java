/*
 * Per-sender conversation summary: identity, last message, its time and unread count.
 */
package com.example.haoduofang.ui.pojo;

// 消息发送者(列表第一项固定为系统管理员)
public class MsgSenderInfo {
    public long userid = 0;
    public String nickname = "";
    public String userpic = "";
    public String lastmsg = "";
    public long lasttime = 0;
    public int unreadcount = 0;
}
