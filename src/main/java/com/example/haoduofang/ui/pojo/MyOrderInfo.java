/*
 * Order record whose two strings can be normalised by ResetString after parsing.
 */
package com.example.haoduofang.ui.pojo;

public class MyOrderInfo {
    public long userid = 0;
    public long tradeTime = 0;
    public String orderNo = "";
    public String orderInfo = "";

    // 服务器返回的 JSON null 被 getString 读成 "null"，视为空串
    public void ResetString() {
        // Both null and the text "null" become empty, so later string calls need no null check.
        if (orderNo == null || orderNo.equals("null")) orderNo = "";
        if (orderInfo == null || orderInfo.equals("null")) orderInfo = "";
    }
}
