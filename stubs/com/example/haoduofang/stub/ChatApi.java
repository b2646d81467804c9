// Stand-in back end (test code): chat messages and contacts, AI creations (issues 14, 15).
package com.example.haoduofang.stub;

import java.util.Map;

public final class ChatApi {
    private ChatApi() {}

    static void register(Map<String, Route> routes) {
    }
}
