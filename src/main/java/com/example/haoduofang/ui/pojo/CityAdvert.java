/*
 * Advert text, icon and link for a city, each an empty string by default.
 */
package com.example.haoduofang.ui.pojo;

public class CityAdvert {
    public String advert = "";
    public String adverticon = "";
    public String adverturl = "";
}
