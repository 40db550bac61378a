package com.jalvifen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What reached Unity in this test: the Unity stand-in logs each message as "object.method: message". */
final class UnityMessages {
    static List<String> all() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static List<String> to(String objectAndMethod) {
        List<String> messages = new ArrayList<>();
        for (String message : all()) {
            if (message.startsWith(objectAndMethod + ": ")) {
                messages.add(message.substring(objectAndMethod.length() + 2));
            }
        }
        return messages;
    }

    /** Runs the main looper until a message to objectAndMethod has come, from any thread; at most 5 s. */
    static String await(String objectAndMethod) throws InterruptedException {
        for (int i = 0; i < 500 && to(objectAndMethod).isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return to(objectAndMethod).get(0);
    }
}
