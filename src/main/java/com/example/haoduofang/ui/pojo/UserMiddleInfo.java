/*
 * Profile summary for a user page. isfocus and isblack hold 1 when set; UserPageActivity labels
 * its buttons from them and updates them in handleSetMyFocusBlack.
 */
package com.example.haoduofang.ui.pojo;

// 用户主页显示的用户信息
public class UserMiddleInfo {
    public long id = 0;
    public String nickname = "";
    public String userpic = "";
    public int level = 0;
    public String levelname = "";
    public int focuscount = 0;      // 关注数
    public int fanscount = 0;       // 粉丝数
    public int isfocus = 0;         // 我是否已关注
    public int isblack = 0;         // 我是否已屏蔽
}
