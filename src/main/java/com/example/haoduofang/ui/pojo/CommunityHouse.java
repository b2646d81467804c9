/*
 * Name, coordinates and listing count, each starting at zero or empty.
 */
package com.example.haoduofang.ui.pojo;

// 地图中显示的有房源的小区
public class CommunityHouse {
    public String name = "";
    public double latitude = 0;
    public double longitude = 0;
    public int count = 0;           // 房源数量
}
