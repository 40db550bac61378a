package com.jalvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.safedk.android.internal.partials.BrazeFilesBridge;
import com.safedk.android.internal.partials.BrazeNetworkBridge;
import com.safedk.android.internal.partials.NetworkBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrazeBridgesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private volatile String receivedBody;

    @Before
    public void startLoopbackServer() throws Exception {
        // Port 0 lets the system choose a free port; open() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stored for the POST check; volatile because the handler runs on the server's own
            // thread, not the test thread.
            receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // Only "/missing" gets 404; every other path gets 200 with the five-byte body "hello".
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopLoopbackServer() {
        server.stop(0);
    }

    /**
     * openConnection does not contact the server; the request goes out on the first stream or
     * response-code call.
     */
    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
    }

    @Test
    public void fileStreamsWriteTheirFile() throws Exception {
        File byFile = new File(folder.getRoot(), "by-file.json");
        try (OutputStream out = BrazeFilesBridge.fileOutputStreamCtor(byFile)) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        File byPath = new File(folder.getRoot(), "by-path.json");
        try (OutputStream out = BrazeFilesBridge.fileOutputStreamCtor(byPath.getPath())) {
            out.write("[]".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("{}", Files.readString(byFile.toPath()));
        assertEquals("[]", Files.readString(byPath.toPath()));
        // A missing parent directory must raise FileNotFoundException, as the plain
        // FileOutputStream constructor does.
        assertThrows(FileNotFoundException.class,
                () -> BrazeFilesBridge.fileOutputStreamCtor(new File(folder.getRoot(), "no-such-dir/f.json")));
    }

    @Test
    public void networkCallsGiveTheOriginalResults() throws Exception {
        HttpURLConnection get = open("/content");
        try (InputStream in = BrazeNetworkBridge.urlConnectionGetInputStream(get)) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(NetworkBridge.a.containsKey(get));
        BrazeNetworkBridge.httpUrlConnectionDisconnect(get);
        assertFalse(NetworkBridge.a.containsKey(get));

        assertEquals(200, BrazeNetworkBridge.httpUrlConnectionGetResponseCode(open("/ok")));
        // A 404 comes back as the status code, not as an exception.
        assertEquals(404, BrazeNetworkBridge.httpUrlConnectionGetResponseCode(open("/missing")));

        HttpURLConnection post = open("/data");
        // HttpURLConnection refuses getOutputStream unless output is enabled first.
        post.setDoOutput(true);
        try (OutputStream out = BrazeNetworkBridge.urlConnectionGetOutputStream(post)) {
            out.write("events=1".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request, so the server has stored the body
        // before the next assertion.
        assertEquals(200, post.getResponseCode());
        assertEquals("events=1", receivedBody);
    }

    @Test
    public void webViewLoadsReachTheWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        BrazeNetworkBridge.webviewLoadUrl(webView, "https://example.com/card");
        assertEquals("https://example.com/card", shadowOf(webView).getLastLoadedUrl());

        BrazeNetworkBridge.webviewLoadDataWithBaseURL(webView, "file:///", "<p>card</p>", "text/html", "UTF-8", null);
        assertEquals("<p>card</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }
}
