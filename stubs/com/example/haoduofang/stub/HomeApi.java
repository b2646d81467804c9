// Stand-in back end (test code): listings feed, categories, geography, streets, metro, highlights, resource versions, city centre and adverts (issues 3, 4).
package com.example.haoduofang.stub;

import java.util.Map;

public final class HomeApi {
    private HomeApi() {}

    static void register(Map<String, Route> routes) {
    }
}
