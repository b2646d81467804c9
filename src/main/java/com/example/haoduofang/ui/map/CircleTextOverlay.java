/*
 * Marks a place on an osmdroid map with a circle labelled by text, either filled with white text
 * or outlined with text in the circle colour. The radius is computed once from screen density and
 * the label width, and both draw and the tap hit test use it at the geo point's current pixel
 * position. A single tap inside the circle passes the label to the registered OnTextClickListener
 * and consumes the tap.
 */
package com.example.haoduofang.ui.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * 地图上一个区县的圆形标记，圆心在区县中心，圆内写区县名。点击圆时把区县名交给 OnTextClickListener。
 */
public class CircleTextOverlay extends Overlay {

    /**
     * Receives the label of the circle that was tapped.
     */
    public interface OnTextClickListener {
        void onTextClick(String text);
    }

    private final GeoPoint geoPoint;
    private final String text;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel radius fixed at construction, so the circle keeps its screen size at every zoom level.
     */
    private final float radius;
    private OnTextClickListener onTextClickListener;

    // bFill 为 true 时实心圆、白字，否则只画圆边、字用圆的颜色
    public CircleTextOverlay(MapView mapView, GeoPoint geoPoint, int color, String text, boolean bFill) {
        this.geoPoint = geoPoint;
        this.text = text;
        // Sizes scale with density. Example at density 3: text size 39px, border 6px, minimum
        // radius 90px; a label 120px wide needs 60 + 24 = 84px, so the radius stays 90.
        float density = mapView.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(13 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(bFill ? Color.WHITE : color);
        circlePaint.setColor(color);
        circlePaint.setStyle(bFill ? Paint.Style.FILL : Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        // 圆的大小能放下区县名
        radius = Math.max(30 * density, textPaint.measureText(text) / 2 + 8 * density);
    }

    public double getLat() {
        return geoPoint.getLatitude();
    }

    public double getLon() {
        return geoPoint.getLongitude();
    }

    public String getText() {
        return text;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        onTextClickListener = listener;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point point = mapView.getProjection().toPixels(geoPoint, null);
        canvas.drawCircle(point.x, point.y, radius, circlePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // until the text is vertically centred on the point.
        canvas.drawText(text, point.x, point.y - (fm.ascent + fm.descent) / 2, textPaint);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // With no listener the tap is not consumed and passes to other overlays.
        if (onTextClickListener == null) {
            return false;
        }
        Point point = mapView.getProjection().toPixels(geoPoint, null);
        float dx = e.getX() - point.x;
        float dy = e.getY() - point.y;
        // Compares squared distances to avoid a square root; a tap exactly on the edge counts as
        // inside.
        if (dx * dx + dy * dy <= radius * radius) {
            onTextClickListener.onTextClick(text);
            return true;
        }
        return false;
    }
}
