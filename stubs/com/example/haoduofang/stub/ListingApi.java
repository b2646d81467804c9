// Stand-in back end (test code): my listings, drafts, favourites, history, promotion, listing detail, user page, follow and block (issues 7, 11).
package com.example.haoduofang.stub;

import java.util.Map;

public final class ListingApi {
    private ListingApi() {}

    static void register(Map<String, Route> routes) {
    }
}
