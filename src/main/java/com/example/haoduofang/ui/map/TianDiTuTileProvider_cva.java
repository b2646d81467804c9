/*
 * Annotation-layer counterpart of TianDiTuTileProvider, using the same hosts, zoom range and URL
 * builder with layer "cva".
 */
package com.example.haoduofang.ui.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/**
 * 天地图矢量注记(cva_w, Web墨卡托)的瓦片源，叠加在矢量底图之上显示地名。
 */
public class TianDiTuTileProvider_cva extends OnlineTileSourceBase {

    public TianDiTuTileProvider_cva() {
        // 名称与底图不同，两层瓦片分开缓存
        super("TianDiTuCva", 1, 18, 256, ".png", TianDiTuTileProvider.TIANDITU_HOSTS);
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        return TianDiTuTileProvider.wmtsUrl(getBaseUrl(), "cva", pMapTileIndex);
    }
}
