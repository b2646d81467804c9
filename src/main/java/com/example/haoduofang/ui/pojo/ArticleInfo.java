package com.example.haoduofang.ui.pojo;

import java.io.Serializable;

// 发布/编辑的房源内容
public class ArticleInfo implements Serializable {
    public long id = 0;
    public String title = "";
    public int renttypeid = 0;
    public int housetypeid = 0;
    public String city = "";
    public String community = "";
    public double price = 0;
}
