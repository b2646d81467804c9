/*
 * Icon resource id, title and id, set through the only constructor; the fields have no defaults.
 */
package com.example.haoduofang.ui.pojo;

public class IconTitle {
    public int iconId;
    public String strTitle;
    public int id;

    public IconTitle(int iconId, String strTitle, int id) {
        this.iconId = iconId;
        this.strTitle = strTitle;
        this.id = id;
    }
}
