/*
 * A listing as entered for publishing or editing, carrying the full house details rather than the
 * list summary held by ArticleBaseInfo. Fields are public and start at zero or empty strings.
 * bedroom, livingroom and washroom are strings rather than counts, and several text fields pack
 * space-separated values. It is Serializable, so it can be put in an Intent or Bundle.
 */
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
    public String priceyuan = "";       // 价格单位
    public double housesize = 0;        // 面积 m²
    public String bedroom = "";         // 室
    public String livingroom = "";      // 厅
    public String washroom = "";        // 卫
    public String houseface = "";       // 朝向
    public String floor = "";           // 楼层
    public String decoration = "";      // 装修
    public String lift = "";            // 电梯
    public String parkinglot = "";      // 车位
    public String seehouse = "";        // 看房时间
    public String keywords = "";        // 亮点和关键词, 以空格分隔
    public String description = "";
    public String province = "";
    public String county = "";
    public String street = "";
    public String village = "";
    /**
     * Numeric community id, kept beside the community name text in community.
     */
    public long communityid = 0;
    public String address = "";
    public double lat = 0;
    public double lon = 0;
    public String school = "";          // 学校, 以空格分隔
    public String surrounding = "";     // 周边, 以空格分隔
    public String metro = "";           // 地铁线路
    public String metrostation = "";    // 地铁站
}
