/*
 * Static entry points called from Unity for attribution data. _getDeviceInfoAsync builds a JSON
 * payload with the locale tag, OS release, manufacturer and model, then sends it back through
 * ScaleSDK as "OnDeviceInfo". If building the payload throws, the error is logged and nothing is
 * sent. The other two methods pass the current Unity activity to retriever classes.
 */
package com.jalvifen.scale.attribution;

import android.os.Build;

import com.jalvifen.scale.ScaleSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

import org.json.JSONObject;

public class ScaleSDK_Attribution {
    public static void _getDeviceInfoAsync() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("locale", getLocale());
            payload.put("osVersion", Build.VERSION.RELEASE);
            payload.put("make", Build.MANUFACTURER);
            payload.put("model", Build.MODEL);
        } catch (Exception e) {
            ScaleSDK.logNativeError("Could not build the DeviceInfo payload", e);
            return;
        }
        ScaleSDK.getInstance().unitySendMessageWithPayload("OnDeviceInfo", null, payload);
    }

    public static void _requestAdvertisingIdentifierAsync() {
        AdvertisingIdRetriever.retrieve(UnityPlayer.currentActivity);
    }

    public static void _requestInstallReferrerAsync() {
        InstallReferrerRetriever.retrieve(UnityPlayer.currentActivity);
    }

    private static String getLocale() {
        // toLanguageTag gives a BCP 47 tag such as "en-US", not the underscore form of
        // Locale.toString.
        return Locale.getDefault().toLanguageTag();
    }
}
