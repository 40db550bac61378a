package com.jalvifen.scale.attribution;

import android.app.Activity;

import com.jalvifen.scale.AdvertisingIdClient;
import com.jalvifen.scale.ScaleSDK;

import org.json.JSONObject;

/**
 * Looks the advertising id up on a new thread, since the lookup blocks, and sends it to Unity, or
 * the error when the lookup fails.
 */
class AdvertisingIdRetriever {
    static void retrieve(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    JSONObject payload = new JSONObject();
                    payload.put("advertisingId", info.getId());
                    payload.put("limitAdTracking", info.isLimitAdTrackingEnabled());
                    ScaleSDK.getInstance().unitySendMessageWithPayload("OnAdvertisingIdentifier", null, payload);
                } catch (Exception e) {
                    ScaleSDK.logNativeError("Could not get the advertising identifier", e);
                    ScaleSDK.getInstance().unitySendMessageWithPayload("OnAdvertisingIdentifier", e.toString(), null);
                }
            }
        }).start();
    }
}
