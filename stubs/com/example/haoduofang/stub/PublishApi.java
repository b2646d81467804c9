// Stand-in back end (test code): publishing and editing listings, villages, county centres (issue 13).
package com.example.haoduofang.stub;

import java.util.Map;

public final class PublishApi {
    private PublishApi() {}

    static void register(Map<String, Route> routes) {
    }
}
