/*
 * Static wrappers for WebView loads and URLConnection calls, each tagged "com.appboy". Every
 * method logs the call, passes the content, stream or URL to CreativeInfoManager.a or
 * NetworkBridge, and performs the real call. Shared state lives in NetworkBridge.a, keyed by
 * HttpURLConnection. urlConnectionGetInputStream adds an entry when the returned stream is an f.
 * httpUrlConnectionDisconnect removes that entry and calls its a() before disconnecting. Entries
 * therefore stay in the map until disconnect is called through this class on the same connection
 * object.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class BrazeNetworkBridge {
	
	public static void webviewLoadDataWithBaseURL(android.webkit.WebView webView, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        Logger.d("SafeDKNetwork", "webviewLoadDataWithBaseURL: " + baseUrl);
        // The WebView's toString() is what identifies the view here, and the data is reported
        // before the page load starts.
        CreativeInfoManager.a(baseUrl, data, webView.toString(),"com.appboy");
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
	
	public static void webviewLoadUrl(android.webkit.WebView webView,java.lang.String url) {
		Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
		Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
        // Unlike the data load above, URL loads are reported through NetworkBridge rather than
        // directly to CreativeInfoManager.
        NetworkBridge.logWebviewLoadURLRequest("com.appboy", webView, url);
        webView.loadUrl(url);
	}

    public static void httpUrlConnectionDisconnect(java.net.HttpURLConnection connection)  {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->httpUrlConnectionDisconnect(Ljava/net/HttpURLConnection;)V");
        try {
            Logger.d("SafeDKNetwork", "httpUrlConnectionDisconnect");
            // The entry is removed, not just read, so it is dropped even if the a() call below
            // fails.
            f streamHandler = NetworkBridge.a.remove(connection);
            if (streamHandler != null) {
                streamHandler.a();
            }
        } catch (Throwable throwable) {
                //swallow
            }
        // The catch above swallows every Throwable, so this disconnect runs whatever happened in
        // the bookkeeping.
        connection.disconnect();
    }
    
    public static int httpUrlConnectionGetResponseCode(java.net.HttpURLConnection connection)
            throws java.io.IOException {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        // Any IOException from getResponseCode propagates before anything is reported.
        int responseCode = connection.getResponseCode();

        /* Only successful 2xx responses are reported */

        if (responseCode >= 200 && responseCode < 300){
            // For example, a 204 enters this branch, while a 304 or 404 skips it and the code is
            // returned untouched.
            String url = connection.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);

            // The value returned by CreativeInfoManager.a is not used. The caller gets only the
            // status code.
            CreativeInfoManager.a("com.appboy",url, connection.getInputStream(), connection.getHeaderFields());
        }

        return responseCode;
    }

    public static java.io.InputStream urlConnectionGetInputStream(java.net.URLConnection connection)
            throws java.io.IOException {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String url = connection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream: " + url);

        // Headers are read before the stream is obtained and handed over along with it.
        Map<String, List<String>> headers = connection.getHeaderFields();
        InputStream inputStream = CreativeInfoManager.a("com.appboy",url, connection.getInputStream(), headers);
        // Only an HttpURLConnection whose returned stream is an f gets recorded. For other
        // connections, the disconnect wrapper finds no entry.
        if (connection instanceof HttpURLConnection && inputStream instanceof f) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + connection + " and stream: " + inputStream);
            f safeDkInputStream = (f) inputStream;
            HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
            // This entry is the one httpUrlConnectionDisconnect later removes.
            NetworkBridge.a.put(httpURLConnection, safeDkInputStream);
            safeDkInputStream.a(httpURLConnection);
        }
        return inputStream;
    }

    public static java.io.OutputStream urlConnectionGetOutputStream(java.net.URLConnection connection)
            throws java.io.IOException {
        Logger.d("BrazeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BrazeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        // The stream is obtained first, so an IOException propagates before the URL is logged or
        // reported.
        java.io.OutputStream originalOutputStream = connection.getOutputStream();
        String url = connection.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);

        // The caller receives whatever CreativeInfoManager.a returns, which need not be
        // originalOutputStream.
        return CreativeInfoManager.a("com.appboy",url, originalOutputStream);
    }
}
