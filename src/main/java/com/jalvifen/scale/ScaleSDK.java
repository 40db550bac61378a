package com.jalvifen.scale;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's results to Unity's "ScaleSDK" object: one message a result, a JSON object with
 * the error, when there is one, and the payload.
 */
public class ScaleSDK {
    private static final String TAG = "ScaleSDK";
    private static final String UNITY_GAME_OBJECT = "ScaleSDK";
    private static ScaleSDK instance;

    public static synchronized ScaleSDK getInstance() {
        if (instance == null) {
            instance = new ScaleSDK();
        }
        return instance;
    }

    public void unitySendMessageWithPayload(String method, String error, JSONObject payload) {
        try {
            JSONObject message = new JSONObject();
            message.put("error", error);
            message.put("payload", payload);
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, message.toString());
        } catch (JSONException e) {
            logNativeError("Could not build the message for " + method, e);
        }
    }

    public static void logNativeError(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
