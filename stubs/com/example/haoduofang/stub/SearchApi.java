// Stand-in back end (test code): keyword search, search history and the search list (issue 9).
package com.example.haoduofang.stub;

import java.util.Map;

public final class SearchApi {
    private SearchApi() {}

    static void register(Map<String, Route> routes) {
    }
}
