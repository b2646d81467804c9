/*
 * Overlay that watches raw map gestures without consuming them, so the map still pans and zooms.
 * It records the touch-down point, marks the gesture as a drag once movement exceeds the system
 * touch slop, and on release after a drag hands the current map centre to
 * MapSelectActivity.changeMapCenter. A confirmed single tap asks MapSelectActivity to toggle its
 * bottom list. Both callbacks act only when the context is a MapSelectActivity.
 */
package com.example.haoduofang.ui.map;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * 地图手势的接收者(放在其它图层之下，标记和图标先处理点击)。
 * 在选点地图(MapSelectActivity)中：拖动地图松手后以新的地图中心为中心点；单击空白处展开/收起底部列表。
 * 事件都不消费，地图自身照常移动和缩放。
 */
public class MyMapEventsReceiver extends Overlay {
    private static final String TAG = "MyMapEventsReceiver";

    private final Context context;
    /**
     * System distance in pixels a finger may move before the gesture counts as a drag, so small
     * jitter on a tap does not move the centre.
     */
    private final int touchSlop;
    private float downX, downY;
    /**
     * Set on a move beyond the slop, cleared on down and up, so each gesture is judged alone.
     */
    private boolean bDragged = false;

    public MyMapEventsReceiver(MapView mapView, Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                bDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is tested separately against the slop, not the diagonal distance.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    bDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (bDragged && context instanceof MapSelectActivity) {
                    // 拖动结束，新的地图中心成为选点中心
                    IGeoPoint center = mapView.getMapCenter();
                    Log.v(TAG, "drag end, center: " + center.getLatitude() + "," + center.getLongitude());
                    ((MapSelectActivity) context).changeMapCenter(new GeoPoint(center.getLatitude(), center.getLongitude()));
                }
                // Cleared after every release so a following tap is not taken as a drag.
                bDragged = false;
                break;
        }
        // Returning false leaves the event for the map's own scrolling and zooming.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        if (context instanceof MapSelectActivity) {
            ((MapSelectActivity) context).toggleShowBottomList();
        }
        return false;
    }
}
