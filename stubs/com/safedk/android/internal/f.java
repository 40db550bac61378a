// Stand-in for SafeDK's monitored input stream: it reads through to the stream it wraps and
// monitors nothing, so being told of its connection, or let go of it, changes nothing.
package com.safedk.android.internal;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class f extends FilterInputStream {
    public f(InputStream in) {
        super(in);
    }

    public void a(HttpURLConnection connection) {
    }

    public void a() {
    }
}
