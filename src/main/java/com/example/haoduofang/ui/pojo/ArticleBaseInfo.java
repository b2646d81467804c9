/*
 * One listing row; UserPageActivity hands lists of these to SearchResultListAdapter. All fields
 * are public and start at zero or an empty string, so a row built with defaults has no null text.
 * Being Serializable, a row or a serializable list of rows can be put in an Intent extra or Bundle
 * as it is.
 */
package com.example.haoduofang.ui.pojo;

import java.io.Serializable;

// 房源列表项(首页、搜索、我的发布等列表共用)
public class ArticleBaseInfo implements Serializable {
    public long id = 0;
    public int type = 0;            // 0-房源, 其它-非文章项(title为网页地址)
    public String title = "";
    public String keywords = "";
    public long userid = 0;
    public String username = "";
    public String nickname = "";
    public String userpicurl = "";
    public int renttypeid = 0;
    public String renttype = "";
    public int housetypeid = 0;
    public String housetype = "";
    /**
     * The price is stored as a number, and priceyuan holds separate text beside it; neither field
     * is derived from the other here.
     */
    public double price = 0;
    public String priceyuan = "";
    public double housesize = 0;
    public String houseface = "";   // 朝向
    public String floor = "";       // 楼层
    public String city = "";
    public String county = "";
    public String community = "";
    public String address = "";
    public double lat = 0;
    public double lon = 0;
    public String metro = "";
    public String metrostation = "";
    public String picturethumb = "";
    public int hasvideo = 0;
    public int videowidth = 0;
    public int videoheight = 0;
    /**
     * Stored as a long like the other times in these records.
     */
    public long ordertime = 0;
    public int issu = 0;
    public int adclickvalid = 0;
    public int insertadvert = 0;
    public int showphoneflag = 0;
    public long othertableid = 0;
    public String accusedreason = "";     // 被投诉原因
    public String violationreason = "";   // 违规原因

    /**
     * The eight getters cover only part of the fields. The rest are public and have no accessor,
     * so code reads them directly.
     */
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKeywords() {
        return keywords;
    }

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpicurl() {
        return userpicurl;
    }

    public String getAccusedreason() {
        return accusedreason;
    }

    public String getViolationreason() {
        return violationreason;
    }
}
