package com.garnenia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.garnenia.utils.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import stubserver.StubServer;

/** Base of the tests that run against the replacement server (started on a free port of 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StubServer server;
    private HttpServer nonJson;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("garnenia.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("garnenia.server");
        if (server != null) server.stop();
        if (nonJson != null) nonJson.stop(0);
    }

    /** Points the app at a server on 127.0.0.1 that answers every request 200 with a body that is not JSON. */
    protected void answerEveryRequestWithNonJson() throws IOException {
        nonJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        nonJson.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Connection", "close"); // no kept-alive connection to go stale
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        nonJson.start();
        System.setProperty("garnenia.server", "http://127.0.0.1:" + nonJson.getAddress().getPort());
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    protected static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idles the main looper until every request sent through HttpClient has been answered and its callback has
     * run, then handles what the callbacks posted; fails after 10 s.
     */
    protected static void awaitReplies() {
        Dispatcher calls;
        try {
            Field client = HttpClient.class.getDeclaredField("client");
            client.setAccessible(true);
            calls = ((OkHttpClient) client.get(HttpClient.getInstance())).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
