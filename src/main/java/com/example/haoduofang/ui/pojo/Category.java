/*
 * One category node with a public no-argument constructor and a full one. Parents and children are
 * matched by integer division of categoryid: Custom2Adapter divides item ids by 100, and
 * SearchActivity divides street ids by 1000.
 */
package com.example.haoduofang.ui.pojo;

// 分类: 出租出售类型(categoryid<100)、房屋类型、省市区县街道、亮点等
public class Category {
    public long id = 0;
    public long categoryid = 0;
    public String name = "";
    public String issuname = "";
    public String iconurl = "";

    public Category() {
    }

    public Category(long id, long categoryid, String name, String issuname, String iconurl) {
        this.id = id;
        this.categoryid = categoryid;
        this.name = name;
        this.issuname = issuname;
        this.iconurl = iconurl;
    }
}
