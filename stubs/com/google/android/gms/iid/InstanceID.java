// Stand-in for GCM's InstanceID: no GCM server is here, so a token is made for each sender and
// scope and kept for the process.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InstanceID {
    private static final InstanceID instance = new InstanceID();
    private final Map<String, String> tokens = new HashMap<>();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "/" + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, authorizedEntity + ":" + UUID.randomUUID());
        }
        return tokens.get(key);
    }
}
