// Stand-in back end (test code): point packages and payment orders (issue 8).
package com.example.haoduofang.stub;

import java.util.Map;

public final class PointApi {
    private PointApi() {}

    static void register(Map<String, Route> routes) {
    }
}
