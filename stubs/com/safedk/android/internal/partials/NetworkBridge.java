// Stand-in for SafeDK's network bridge: the connections followed, each with its stream, and a log
// of WebView loads.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    public static final Map<HttpURLConnection, f> a = new ConcurrentHashMap<>();

    public static void logWebviewLoadURLRequest(String sdkPackage, WebView webView, String url) {
        Logger.d("SafeDKNetwork", sdkPackage + " loads " + url);
    }
}
