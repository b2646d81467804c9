/*
 * Turns community houses or map locations into osmdroid GeoPoints and works out either their
 * centre or the largest distance between any two of them. Both public pairs share the same
 * conversion and the two private calculators.
 */
package com.example.haoduofang.util;

import com.example.haoduofang.ui.pojo.CommunityHouse;
import com.example.haoduofang.ui.pojo.MapLocation;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class GeoPointUtil {
    public static GeoPoint getCenterPoint(List<CommunityHouse> list) {
        return center(toPoints(list));
    }

    // 点之间的最远距离(米)
    public static double getFarthestDistance(List<CommunityHouse> list) {
        return farthest(toPoints(list));
    }

    public static GeoPoint getCenterPointByMapLocation(List<MapLocation> list) {
        return center(toPointsByMapLocation(list));
    }

    public static double getFarthestDistanceByMapLocation(List<MapLocation> list) {
        return farthest(toPointsByMapLocation(list));
    }

    private static List<GeoPoint> toPoints(List<CommunityHouse> list) {
        List<GeoPoint> points = new ArrayList<>();
        for (CommunityHouse house : list) {
            // The GeoPoint constructor takes the latitude first.
            points.add(new GeoPoint(house.latitude, house.longitude));
        }
        return points;
    }

    private static List<GeoPoint> toPointsByMapLocation(List<MapLocation> list) {
        List<GeoPoint> points = new ArrayList<>();
        for (MapLocation location : list) {
            points.add(new GeoPoint(location.lat, location.lon));
        }
        return points;
    }

    /**
     * The centre is the plain average of latitudes and longitudes, not a spherical midpoint; an
     * empty list divides by zero and gives NaN coordinates.
     */
    private static GeoPoint center(List<GeoPoint> points) {
        double lat = 0;
        double lon = 0;
        for (GeoPoint p : points) {
            lat += p.getLatitude();
            lon += p.getLongitude();
        }
        return new GeoPoint(lat / points.size(), lon / points.size());
    }

    /**
     * Checks each pair once, so the cost grows with the square of the count; with fewer than two
     * points the result is 0. distanceToAsDouble gives metres.
     */
    private static double farthest(List<GeoPoint> points) {
        double max = 0;
        for (int i = 0; i < points.size(); i++) {
            for (int j = i + 1; j < points.size(); j++) {
                max = Math.max(max, points.get(i).distanceToAsDouble(points.get(j)));
            }
        }
        return max;
    }
}
