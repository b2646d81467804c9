// Stand-in back end (test code): users, login, SMS codes, registration, password, WeChat sign-in, sign-in points, user info (issue 5).
package com.example.haoduofang.stub;

import java.util.Map;

public final class AccountApi {
    private AccountApi() {}

    static void register(Map<String, Route> routes) {
    }
}
