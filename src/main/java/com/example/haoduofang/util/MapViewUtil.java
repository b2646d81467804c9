/*
 * Sets up an osmdroid MapView with two stacked tile layers from TianDiTuTileProvider and
 * TianDiTuTileProvider_cva, then rotation, compass, scale-bar and tap-event overlays. It can also
 * add corner icons whose taps are passed back to the hosting activity, and it can measure the
 * visible east–west span. Overlays are drawn in the order they are added to getOverlays(), so
 * initMapView puts the base tiles first, the label tiles above them, and the controls after both.
 */
package com.example.haoduofang.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.map.MyMapEventsReceiver;
import com.example.haoduofang.ui.map.TianDiTuTileProvider;
import com.example.haoduofang.ui.map.TianDiTuTileProvider_cva;
import com.example.haoduofang.ui.search.SearchResultActivity;

import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

public class MapViewUtil {

	// 加载矢量图
	private static void loadTianDiTuLayer(Context context, MapView mMapView, String name, String noverName) {
		TianDiTuTileProvider tdtTileProvider = new TianDiTuTileProvider();
		// The provider is wrapped in a MapTileProviderBasic and shown through its own
		// TilesOverlay. The layer is drawn over the map's built-in tile layer and does not replace
		// it.
		TilesOverlay tilesOverlay = new TilesOverlay(new MapTileProviderBasic(context, tdtTileProvider), context);
		mMapView.getOverlays().add(tilesOverlay);
	}

	// 加载注记图
	private static void loadTianDiTuLayer_cva(Context context, MapView mMapView, String name, String noverName) {
		TianDiTuTileProvider_cva tdtTileProvider = new TianDiTuTileProvider_cva();
		TilesOverlay tilesOverlay = new TilesOverlay(new MapTileProviderBasic(context, tdtTileProvider), context);
		mMapView.getOverlays().add(tilesOverlay);
	}

	// 初始化地图控件
	public static void initMapView(Context context, MapView mapView, GeoPoint mapCenter, int startZoom) {
		// A null view makes the whole setup a no-op, so no overlays are added.
		if (mapView == null) {
			return;
		}

		// 天地图矢量图
		loadTianDiTuLayer(context, mapView, "天地图矢量", "vec_w");

		// 天地图注记图
		loadTianDiTuLayer_cva(context, mapView, "天地图注记", "cva_w");

		// 设置跟随分辨率
		mapView.setTilesScaledToDpi(true);

		// 设置用于显示地图的缩放级别
		mapView.getController().setZoom(startZoom);

		// 设置地图中心点
		if (mapCenter.getLatitude() == 0 && mapCenter.getLongitude() == 0 ) {
			// Exactly (0,0) is treated as "no center given" and replaced with the position held by
			// MainActivity.instance. That instance must already exist here, and mapCenter itself
			// must not be null.
			mapCenter = new GeoPoint(MainActivity.instance.getLat(), MainActivity.instance.getLon());
		}
		mapView.getController().setCenter(mapCenter);

		// 设置是否支持多点触屏
		mapView.setMultiTouchControls(true);

		// 启用地图瓦片图层
		mapView.getMapOverlay().setEnabled(true);

		// ---------------------------添加地图旋转控件----------------------------------
		RotationGestureOverlay mRotationGestureOverlay = new RotationGestureOverlay(mapView);
		// The rotation overlay is added but disabled, so two-finger rotation is ignored until it
		// is enabled.
		mRotationGestureOverlay.setEnabled(false);  // 是否有地图旋转控件

		mapView.getOverlays().add(mRotationGestureOverlay);

		// ---------------------------添加指南针----------------------------------
		// 添加指南针
		CompassOverlay mCompassOverlay = new CompassOverlay(context, new InternalCompassOrientationProvider(context), mapView);
		// enableCompass starts the InternalCompassOrientationProvider, which feeds device heading
		// into the compass overlay.
		mCompassOverlay.enableCompass();   // 是否有指南针控件
		mapView.getOverlays().add(mCompassOverlay);

		// ---------------------------添加比例尺----------------------------------
		ScaleBarOverlay mScaleBarOverlay = new ScaleBarOverlay(mapView);
		mScaleBarOverlay.setAlignBottom(true);
		// With setAlignBottom(true), the bar sits near the bottom edge, offset 100 px horizontally
		// and 10 px vertically.
		mScaleBarOverlay.setScaleBarOffset(100, 10);
		mapView.getOverlays().add(mScaleBarOverlay);


		//添加事件的感应者
		MyMapEventsReceiver mapEventsReceiver = new MyMapEventsReceiver(mapView, context);
		mapView.getOverlays().add(mapEventsReceiver);

		// The cast assumes the view's default tile provider is a MapTileProviderBasic. Allowing
		// the data connection lets it download tiles rather than rely only on cached ones.
		MapTileProviderBasic mapTileProviderBasic = (MapTileProviderBasic) mapView.getTileProvider();
		mapTileProviderBasic.setUseDataConnection(true);  // 使能地图从网络获取数据源
	}

    /**
     * Measures along the center latitude from the west edge to the east edge of the visible box,
     * in metres. A null view gives 0. For example, a box spanning longitude -1 to 1 at the equator
     * gives about 222 km.
     */
    public static double calculateMapViewWidthDistance(MapView mapView)
    {
        double mapviewDistance = 0.0;

        if (mapView == null)
            return mapviewDistance;

        BoundingBox boundingBox = mapView.getBoundingBox();
        double centerlatdegree = boundingBox.getCenterLatitude();
        GeoPoint left = new GeoPoint(centerlatdegree, boundingBox.getLonWest());
        GeoPoint right = new GeoPoint(centerlatdegree, boundingBox.getLonEast());
        mapviewDistance = left.distanceToAsDouble(right);

        return mapviewDistance;
    }

	// 画一个图标在地图右下角，点击含有一定的功能
	public static void drawIconInMap(Context contextIn, MapView mapView, GeoPoint location, int iconId, int offsetUp, String text) {
		if (mapView == null) {
			return ;
		}

		// The anonymous overlay captures context, location, iconId, offsetUp and text from the
		// call, so each call adds an independent icon.
		Overlay mapOverlay = new Overlay() {
			final Context context = contextIn;

			// Holds the icon bounds from the most recent draw. Before the first draw it is empty,
			// so no tap can hit it.
			private final RectF textBackgroundRect = new RectF();

			@Override
			public void draw(Canvas canvas, MapView mapView, boolean shadow) {
				super.draw(canvas, mapView, shadow);

				// Drawing happens only on the non-shadow pass, so the icon is not painted twice.
				if (shadow) {
					return;
				}

				// 1. 获取MapView的宽度和高度
				int mapViewWidth = mapView.getWidth();
				int mapViewHeight = mapView.getHeight();

				// 2. 加载要绘制的图片资源
				Bitmap image = BitmapFactory.decodeResource(context.getResources(), iconId);

				// 3. 定义图片在MapView中的位置
				int left = mapViewWidth - image.getWidth() - 20;
				// The icon is anchored 20 px from the right edge and offsetUp px from the bottom.
				// A 1080x1920 view with a 96 px icon and offsetUp 200 gives left 964 and top 1624.
				int top = mapViewHeight - image.getHeight() - offsetUp;

				// The layer saved here is popped by restoreToCount below, so the bitmap and text
				// drawing do not leak canvas state into later overlays.
				int count = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

				// 4. 在MapView上绘制图片
				canvas.drawBitmap(image, left, top, null);
				Paint paint = new Paint();
				// Text size scales with the icon: a 96 px wide icon gets 24 px bold text.
				paint.setTextSize(image.getWidth() / 4f);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.BLACK);
				// The baseline sits on the icon's bottom edge, so the label starts at the icon's
				// left edge and rises into its lower part.
				canvas.drawText(text, left, top + image.getHeight(), paint);

				canvas.restoreToCount(count);

				// Bounds are refreshed on every draw, so the hit area follows view size changes.
				textBackgroundRect.set(left, top, left + image.getWidth(), top + image.getHeight());
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
				super.onSingleTapConfirmed(e, mapView);

				// 1. 获取点击的坐标
				float x = e.getX();
				float y = e.getY();

				// 2. 判断点击的坐标是否在图标的位置和大小范围内
				if (textBackgroundRect.contains(x,y))
				{
					// The context must be an Activity for this cast. The call is routed by simple
					// class name to one of two activities; a hit in any other activity is still
					// consumed but triggers nothing.
					String activityName = ((Activity)context).getClass().getSimpleName();
					if (activityName.equals("MapSelectActivity")) {
						((MapSelectActivity)context).clickIconInMap(location, text);
					} else if (activityName.equals("SearchResultActivity")) {
						((SearchResultActivity)context).clickIconInMap(location, text);
					}

					// Returning true stops the tap from reaching other overlays and the map.
					return true;
				}

				// 如果没有处理事件，则返回false，将事件继续传递给下一个覆盖层或MapView
				return false;
			}
		};

		mapView.getOverlays().add(mapOverlay);
	}

	/**
	 * Returns the angle in degrees, from -180 to 180, of the line from the first pointer to the
	 * second. It returns 0 with fewer than two pointers. For example, deltaX 100 and deltaY 100
	 * give 45.
	 */
	private static float calculateAngle(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float deltaX = event.getX(1) - event.getX(0);
		float deltaY = event.getY(1) - event.getY(0);
		return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
	}
}
