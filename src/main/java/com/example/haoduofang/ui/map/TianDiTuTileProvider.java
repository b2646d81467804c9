/*
 * Supplies osmdroid with Web Mercator vector base-map tiles from the TianDiTu WMTS service, as
 * 256-pixel PNG tiles for zoom 1 to 18, served from the hosts in TIANDITU_HOSTS. wmtsUrl is shared
 * with TianDiTuTileProvider_cva, which differs only in the layer name it passes.
 */
package com.example.haoduofang.ui.map;

import com.example.haoduofang.MainActivity;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * 天地图矢量底图(vec_w, Web墨卡托)的瓦片源，瓦片地址带上 MainActivity 取得的天地图 key。
 */
public class TianDiTuTileProvider extends OnlineTileSourceBase {

    // 天地图的 8 个瓦片服务器 t0..t7，按请求轮流使用
    static final String[] TIANDITU_HOSTS = {
            "https://t0.tianditu.gov.cn/", "https://t1.tianditu.gov.cn/",
            "https://t2.tianditu.gov.cn/", "https://t3.tianditu.gov.cn/",
            "https://t4.tianditu.gov.cn/", "https://t5.tianditu.gov.cn/",
            "https://t6.tianditu.gov.cn/", "https://t7.tianditu.gov.cn/"
    };

    public TianDiTuTileProvider() {
        super("TianDiTuVec", 1, 18, 256, ".png", TIANDITU_HOSTS);
    }

    // WMTS GetTile 请求：TILEMATRIX 是缩放级别，TILEROW/TILECOL 是瓦片的行(y)和列(x)
    static String wmtsUrl(String baseUrl, String layer, long pMapTileIndex) {
        // For layer "vec" and a tile at zoom 10, x 843, y 388, the path is vec_w/wmts with
        // TILEMATRIX=10, TILEROW=388 and TILECOL=843. The key is read from MainActivity.instance
        // on every call, so that instance must exist before any tile is requested.
        return baseUrl + layer + "_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0"
                + "&LAYER=" + layer + "&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles"
                + "&TILEMATRIX=" + MapTileIndex.getZoom(pMapTileIndex)
                + "&TILEROW=" + MapTileIndex.getY(pMapTileIndex)
                + "&TILECOL=" + MapTileIndex.getX(pMapTileIndex)
                + "&tk=" + MainActivity.instance.API_KEY;
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        return wmtsUrl(getBaseUrl(), "vec", pMapTileIndex);
    }
}
