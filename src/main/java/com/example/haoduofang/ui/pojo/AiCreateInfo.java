/*
 * Public-field record of title, content and time, none null by default.
 */
package com.example.haoduofang.ui.pojo;

// 用户的AI创建记录
public class AiCreateInfo {
    public long id = 0;
    public String title = "";
    public String content = "";
    public long createtime = 0;
}
