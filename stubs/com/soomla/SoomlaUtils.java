// Stand-in for Soomla's log helpers.
package com.soomla;

import android.util.Log;

public class SoomlaUtils {
    /**
     * Logs every call; Soomla's logs only in debug mode.
     */
    public static void LogDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }
}
