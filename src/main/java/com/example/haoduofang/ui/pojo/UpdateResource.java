/*
 * Update and data-version values from the server, all kept as strings, including the version code.
 * ResetString passes each field through the shared reset helper, so a null or the text "null"
 * becomes an empty string.
 */
package com.example.haoduofang.ui.pojo;

public class UpdateResource {
    public String appurl = "";
    public String appversioncode = "";
    public String appversionname = "";
    public String appversionnote = "";
    public String geographyversion = "";
    public String metroversion = "";
    public String highlightsversion = "";

    // 服务器返回的 JSON null 被 getString 读成 "null"，视为空串
    public void ResetString() {
        // All seven fields go through reset, so none is null after this call.
        appurl = reset(appurl);
        appversioncode = reset(appversioncode);
        appversionname = reset(appversionname);
        appversionnote = reset(appversionnote);
        geographyversion = reset(geographyversion);
        metroversion = reset(metroversion);
        highlightsversion = reset(highlightsversion);
    }

    private static String reset(String s) {
        return (s == null || s.equals("null")) ? "" : s;
    }
}
