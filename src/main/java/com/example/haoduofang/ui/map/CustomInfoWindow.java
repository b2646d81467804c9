/*
 * Info window for markers in the point-picking map: opening it shows the marker title and wires
 * the "select" view to pass that title to MapSelectActivity.locationMapToSelection.
 */
package com.example.haoduofang.ui.map;

import android.widget.TextView;

import com.example.haoduofang.R;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

/**
 * 选点地图中标记的信息窗：显示地点名，点"选择"把这个地点加入选中区。
 */
public class CustomInfoWindow extends InfoWindow {
    private final MapSelectActivity activity;

    public CustomInfoWindow(MapSelectActivity activity, MapView mapView) {
        super(R.layout.custom_info_window, mapView);
        this.activity = activity;
    }

    @Override
    public void onOpen(Object item) {
        // Assumes the item passed to open is a Marker; another type would throw a
        // ClassCastException.
        Marker marker = (Marker) item;
        ((TextView) mView.findViewById(R.id.tv_title)).setText(marker.getTitle());
        // The title is the only key handed back, so the activity must find the place by name.
        mView.findViewById(R.id.tv_select).setOnClickListener(v -> activity.locationMapToSelection(marker.getTitle()));
    }

    @Override
    public void onClose() {
    }
}
