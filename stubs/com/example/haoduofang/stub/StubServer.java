// Stand-in back end (test code): the app's servers on this machine. Port 8443 (HTTPS) answers every back-end host and
// the chat WebSocket, port 443 (HTTPS) the Tianditu API and map tiles, port 80 (HTTP) the info pages and the plain
// http Tianditu geocoder. stubs/hosts points the host names here; the certificate is made at build time (pom.xml).
package com.example.haoduofang.stub;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static final List<MockWebServer> servers = new ArrayList<>();
    /** Every request served, "host path", for tests that check what the app asked. */
    public static final List<String> served = java.util.Collections.synchronizedList(new ArrayList<>());

    private StubServer() {}

    public static synchronized void start() throws Exception {
        stop();
        Store.reset();
        served.clear();
        routes.clear();
        CoreApi.register(routes);
        HomeApi.register(routes);
        AccountApi.register(routes);
        PointApi.register(routes);
        SearchApi.register(routes);
        MapApi.register(routes);
        ListingApi.register(routes);
        CommunityApi.register(routes);
        PublishApi.register(routes);
        ChatApi.register(routes);
        routes.put("/WebSocket", req -> Relay.upgrade());
        SSLContext tls = serverContext();
        servers.add(serve(8443, tls));
        servers.add(serve(443, tls));
        servers.add(serve(80, null));
    }

    public static synchronized void stop() throws Exception {
        Relay.reset();
        for (MockWebServer s : servers) s.shutdown();
        servers.clear();
    }

    private static MockWebServer serve(int port, SSLContext tls) throws Exception {
        MockWebServer server = new MockWebServer();
        if (tls != null) server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Req req = new Req(request);
                served.add(req.host + " " + req.path);
                Route route = routes.get(req.path);
                if (route == null && req.path.startsWith("/appinfo/")) route = routes.get("/appinfo/");
                if (route == null) return Api.notFound();
                try {
                    synchronized (Store.class) {
                        return route.handle(req);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    private static SSLContext serverContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore", "target/tls/server.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
