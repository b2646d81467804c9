/*
 * Serializable community record with name, place text and coordinates. Its coordinates are named
 * latitude and longitude, not lat and lon.
 */
package com.example.haoduofang.ui.pojo;

import java.io.Serializable;

public class CommunityBase implements Serializable {
    public long id = 0;
    public String name = "";
    public String type = "";        // 小区、大厦等
    public String city = "";
    public String county = "";
    public String address = "";
    public double latitude = 0;
    public double longitude = 0;
}
