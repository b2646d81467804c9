/*
 * Draws one map label for a CommunityHouse as a coloured box holding "name(count套)", with a small
 * triangle whose tip sits on the community's map point, and reports taps on that box. labelRect
 * turns the GeoPoint into screen pixels on every call, so draw and onSingleTapConfirmed both
 * follow panning and zooming without storing coordinates. startAnimation records a start time that
 * draw turns into a growing scale, redrawing until the label reaches full size. show clears that
 * time so the label appears at once.
 */
package com.example.haoduofang.ui.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.haoduofang.ui.pojo.CommunityHouse;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * 地图上一个有房源的小区的名字标签："小区名(n套)"，带背景色，下方小三角指向小区位置。
 * 点击标签时把标签文字交给 OnTextClickListener。
 */
public class TextOverlay extends Overlay {
    private static final long ANIMATION_MS = 300;   // 出现动画时长

    public interface OnTextClickListener {
        void onTextClick(String text);
    }

    private final int backgroundColor;
    private final int padding;
    private final boolean bRound;
    private final CommunityHouse communityHouse;
    private final GeoPoint geoPoint;
    private final String label;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTextClickListener onTextClickListener;
    private long animationStart = 0;     // 0 表示不做动画，直接完整显示

    public TextOverlay(int textColor, int textSize, int backgroundColor, int padding, boolean bRound, CommunityHouse communityHouse) {
        this.backgroundColor = backgroundColor;
        this.padding = padding;
        this.bRound = bRound;
        this.communityHouse = communityHouse;
        geoPoint = new GeoPoint(communityHouse.latitude, communityHouse.longitude);
        // The label with the count suffix is what gets drawn and what the click listener receives;
        // getText gives only the name.
        label = communityHouse.name + "(" + communityHouse.count + "套)";
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    public CommunityHouse getCommunityHouse() {
        return communityHouse;
    }

    // 小区名(不含套数)
    public String getText() {
        return communityHouse.name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        onTextClickListener = listener;
    }

    // 从小到大弹出显示
    public void startAnimation(MapView mapView) {
        animationStart = SystemClock.uptimeMillis();
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    // 不做动画，直接显示
    public void show(MapView mapView) {
        animationStart = 0;
        if (mapView != null) {
            mapView.postInvalidate();
        }
    }

    // 标签背景在屏幕上的位置：水平居中于小区位置，底边在小区位置上方 padding 处
    private RectF labelRect(MapView mapView) {
        Point point = mapView.getProjection().toPixels(geoPoint, null);
        float textWidth = textPaint.measureText(label);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Example with padding 10, text 100 px wide, ascent -30 and descent 8: width is 120 and
        // height is 58, because ascent is negative and descent - ascent is the full line height.
        // For a point at (x, y) the box spans x-60..x+60 and y-68..y-10, which leaves a
        // padding-high gap for the triangle.
        float width = textWidth + padding * 2;
        float height = fm.descent - fm.ascent + padding * 2;
        return new RectF(point.x - width / 2, point.y - padding - height, point.x + width / 2, point.y - padding);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        float scale = 1f;
        if (animationStart != 0) {
            // The scale is elapsed time over 300 ms, so 150 ms gives 0.5. Below 1, another frame
            // is requested in 16 ms. At 1 or more, the scale is clamped and animationStart is
            // reset to 0, which ends the redraw loop.
            scale = (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_MS;
            if (scale >= 1f) {
                scale = 1f;
                animationStart = 0;
            } else {
                mapView.postInvalidateDelayed(16);
            }
        }
        RectF rect = labelRect(mapView);
        int count = canvas.save();
        // The pivot is the triangle's tip, which is the community's own pixel, so the label grows
        // out of the point it marks. restoreToCount later undoes the scale for the overlays drawn
        // after this one.
        canvas.scale(scale, scale, rect.centerX(), rect.bottom + padding);
        if (bRound) {
            // A radius of half the height turns both short ends into semicircles.
            float radius = rect.height() / 2;
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        } else {
            canvas.drawRect(rect, backgroundPaint);
        }
        // 指向小区位置的小三角
        Path path = new Path();
        path.moveTo(rect.centerX() - padding, rect.bottom);
        path.lineTo(rect.centerX() + padding, rect.bottom);
        path.lineTo(rect.centerX(), rect.bottom + padding);
        path.close();
        canvas.drawPath(path, backgroundPaint);
        // A baseline of top + padding - ascent puts the top of the text exactly padding below the
        // top of the box.
        canvas.drawText(label, rect.left + padding, rect.top + padding - textPaint.getFontMetrics().ascent, textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // The hit test uses the unscaled box, so during the pop-in animation a tap anywhere on the
        // full-size area counts. Returning true marks the tap as handled.
        if (onTextClickListener != null && labelRect(mapView).contains(e.getX(), e.getY())) {
            onTextClickListener.onTextClick(label);
            return true;
        }
        return false;
    }
}
