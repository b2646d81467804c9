/*
 * Province, city and county names, city code and coordinates, starting empty or zero.
 */
package com.example.haoduofang.ui.pojo;

// 经纬度逆地理编码得到的位置
public class LocationInfo {
    public String provinceName = "";
    public String cityName = "";
    public String countyName = "";
    public String cityCode = "";
    public double lat = 0;
    public double lon = 0;
}
