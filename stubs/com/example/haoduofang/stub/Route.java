// Stand-in back end (test code): one handler of the stand-in server, for one path.
package com.example.haoduofang.stub;

import okhttp3.mockwebserver.MockResponse;

public interface Route {
    MockResponse handle(Req req) throws Exception;
}
