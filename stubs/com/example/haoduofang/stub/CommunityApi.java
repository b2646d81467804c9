// Stand-in back end (test code): communities (issue 12).
package com.example.haoduofang.stub;

import java.util.Map;

public final class CommunityApi {
    private CommunityApi() {}

    static void register(Map<String, Route> routes) {
    }
}
