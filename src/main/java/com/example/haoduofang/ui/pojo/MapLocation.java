/*
 * Named place with address and coordinates, defaulting to empty and zero.
 */
package com.example.haoduofang.ui.pojo;

public class MapLocation {
    public String name = "";
    public String address = "";
    public double lat = 0;
    public double lon = 0;
}
