/*
 * Points package with buy and bonus counts and a price held as a double.
 */
package com.example.haoduofang.ui.pojo;

// 积分套餐, name 是格式串(如 "购买%d积分，赠送%d积分")
public class UserBuyPointType {
    public long id = 0;
    public String name = "";
    public int buypoint = 0;
    public int givepoint = 0;
    public double money = 0;
}
