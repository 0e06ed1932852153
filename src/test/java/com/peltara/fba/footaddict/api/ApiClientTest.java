/*
 * Checks that a failing HTTP server makes ApiClient report a load failure to its listener. The
 * test starts a local HttpServer that answers every path with 503, points AppConstants.serverUrl
 * at it, and calls loadCatalog. After the server stops, it asserts which callback ran.
 */
package com.peltara.fba.footaddict.api;

import com.peltara.fba.AppConstants;
import com.peltara.fba.footaddict.AppTestBase;
import com.peltara.fba.footaddict.callback.CompletionListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

public class ApiClientTest extends AppTestBase {

    /**
     * A one-slot array so the anonymous listener can record its result; a local variable could not
     * be assigned from inside it.
     */
    private final String[] outcome = new String[1];
    private final CompletionListener loadListener = new CompletionListener() {
        @Override
        public void onLoaded() {
            outcome[0] = "loaded";
        }

        @Override
        public void onLoadFailed(String error) {
            outcome[0] = "failed";
        }
    };

    @Test
    public void serverErrorMakesLoadUserCallOnComplete() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 503 with no response body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        try {
            AppConstants.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort();
            ApiClient.getInstance(null).loadCatalog(loadListener);
        } finally {
            failing.stop(0);
        }
        assertEquals("failed", outcome[0]);
    }
}
