/*
 * The account, level and point state of one user. Unlike the other records, these fields have no
 * initialisers; the constructor calls init, which sets every field.
 */
package com.example.haoduofang.ui.pojo;

public class UserInfo {
    public long id;
    public String username;
    public String passwordMd5;
    public String token;
    public String nickname;
    public String userpic;
    public String openid;
    public String unionid;
    public String justnewuser;
    public int level;
    public String levelname;
    public int leveldiscount;
    public long levelexpiretime;
    public int canissucount;
    public int freeordercount;
    public int todayusecount;
    public int ordertimepay;
    public int pointcount;
    public int signcount;
    public int advertdiscount;
    public String advertname;
    public String adverturl;

    public UserInfo() {
        init();
    }

    /**
     * Sets strings to empty and numbers to 0, except the two discounts, so calling it later
     * returns the object to the state the constructor leaves.
     */
    public void init() {
        id = 0;
        username = "";
        passwordMd5 = "";
        token = "";
        nickname = "";
        userpic = "";
        openid = "";
        unionid = "";
        justnewuser = "";
        level = 0;
        levelname = "";
        // leveldiscount and advertdiscount start at 100, not 0.
        leveldiscount = 100;
        levelexpiretime = 0;
        canissucount = 0;
        freeordercount = 0;
        todayusecount = 0;
        ordertimepay = 0;
        pointcount = 0;
        signcount = 0;
        advertdiscount = 100;
        advertname = "";
        adverturl = "";
    }
}
