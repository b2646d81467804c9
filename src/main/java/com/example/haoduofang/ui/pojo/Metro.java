/*
 * One line-station pair; SearchActivity matches search terms against stationname, then linename.
 */
package com.example.haoduofang.ui.pojo;

// 地铁站点
public class Metro {
    public String linename = "";
    public String stationname = "";
    public double lat = 0;
    public double lon = 0;
}
