/*
 * Public-field promotion record tied to a listing by articleid and renttypeid, with each field
 * starting at zero or an empty string.
 */
package com.example.haoduofang.ui.pojo;

// 房源的推广广告(点击推广或关键字推广)
public class ArticleAdInfo {
    public long id = 0;
    public long articleid = 0;
    public String title = "";
    public int renttypeid = 0;
    public int clickorkey = 0;
    public String keyword = "";
    public int point = 0;
    public int count = 0;
    public int valid = 0;
    public long createtime = 0;
}
