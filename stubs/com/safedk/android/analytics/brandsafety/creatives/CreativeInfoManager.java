// Stand-in for SafeDK's creative monitor: no ad-monitoring service is here, so it inspects
// nothing; it hands back the stream it is given (an input stream wrapped in an f) and logs the
// content it is shown.
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager {
    public static <T extends OutputStream> T a(String sdkPackage, String path, T stream) {
        return stream;
    }

    public static InputStream a(String sdkPackage, String url, InputStream stream, Map<String, List<String>> headers) {
        return new f(stream);
    }

    public static void a(String baseUrl, String data, String webView, String sdkPackage) {
        Logger.d("SafeDK", sdkPackage + " loads " + data.length() + " characters at " + baseUrl + " into " + webView);
    }
}
