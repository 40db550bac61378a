// Stand-in for the Unity engine's UnityPlayer: the engine is not here, so each message sent to
// Unity is logged under the tag "Unity" ("gameObject.method: message"), where a run reads it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
