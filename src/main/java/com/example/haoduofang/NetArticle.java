package com.example.haoduofang;

import android.content.Context;
import android.util.Log;

import com.example.haoduofang.ui.pojo.ArticleInfo;

public class NetArticle {
    private static final String TAG = "NetArticle";

    // 新增或更新房源：url 为 /article/add 或 /article/update，bAdd 表示新增
    public static void net_Article(Context context, String url, ArticleInfo articleInfo, int draft, boolean bAdd,
                                   boolean bFlag2, boolean bFlag3, int nValue1, int nValue2, int nValue3){
        Log.v(TAG, "net_Article() url=" + url + " draft=" + draft + " bAdd=" + bAdd);
    }
}
