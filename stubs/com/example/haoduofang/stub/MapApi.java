// Stand-in back end (test code): Tianditu geocoder, POI search and tiles; map searches and uploads (issues 4, 10).
package com.example.haoduofang.stub;

import java.util.Map;

public final class MapApi {
    private MapApi() {}

    static void register(Map<String, Route> routes) {
    }
}
