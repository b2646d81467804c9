/*
 * Draws a filled, outlined circle of a fixed radius in metres around a given geographic point on
 * an osmdroid map. Each draw converts the centre to screen pixels and the radius to pixels for the
 * current zoom and latitude, so the circle keeps its ground size as the map zooms.
 */
package com.example.haoduofang.ui.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * 地图中心点周围的圆形范围：半径以米计，随缩放改变大小，填充色加边框。
 */
public class CenterCircleOverlay extends Overlay {
    /**
     * Ground radius; its pixel size is recomputed on every draw.
     */
    private final int radiusMeters;
    private final GeoPoint center;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CenterCircleOverlay(int radiusMeters, int fillColor, int borderColor, int borderWidth, GeoPoint center) {
        this.radiusMeters = radiusMeters;
        this.center = center;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // osmdroid calls draw once for the shadow pass and once normally; drawing only in the
        // normal pass avoids painting twice, and a null centre draws nothing.
        if (shadow || center == null) {
            return;
        }
        Projection projection = mapView.getProjection();
        Point point = projection.toPixels(center, null);
        // 米换算成当前缩放级别下的像素
        float radiusPixels = projection.metersToPixels(radiusMeters, center.getLatitude(), projection.getZoomLevel());
        // Fill is drawn before the border so the outline stays visible on top of it.
        canvas.drawCircle(point.x, point.y, radiusPixels, fillPaint);
        canvas.drawCircle(point.x, point.y, radiusPixels, borderPaint);
    }
}
