package com.jalvifen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until done holds, for work posted from another thread; at most 5 s. */
    static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits, as runMainLooperUntil does, for the first message to objectAndMethod. */
    static String await(String objectAndMethod) throws InterruptedException {
        runMainLooperUntil(() -> !to(objectAndMethod).isEmpty());
        return to(objectAndMethod).get(0);
    }
}
