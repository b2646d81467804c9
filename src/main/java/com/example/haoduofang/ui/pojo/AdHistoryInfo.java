/*
 * Public-field record whose fields all default to zero or empty, never null.
 */
package com.example.haoduofang.ui.pojo;

// 广告点击/关键字命中的历史记录
public class AdHistoryInfo {
    public long id = 0;
    public long adid = 0;
    public long userid = 0;
    public String nickname = "";
    public String keyword = "";
    public int point = 0;
    public long createtime = 0;
}
