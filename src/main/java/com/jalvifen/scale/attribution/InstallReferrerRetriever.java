/*
 * Builds an install referrer client on the activity, connects it, and in the setup callback either
 * reports a non-OK response code as an error or copies the referrer details into a JSON payload.
 * Each completed setup sends one OnInstallReferrer message through ScaleSDK.
 */
package com.jalvifen.scale.attribution;

import android.app.Activity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.jalvifen.scale.ScaleSDK;

import org.json.JSONObject;

/**
 * Asks the Play Install Referrer API for this install's referrer and sends it to Unity, or the
 * error when the answer is not OK. The connection is ended once the answer is handled.
 */
class InstallReferrerRetriever {
    static void retrieve(final Activity activity) {
        // Final so the anonymous listener can read the details from it and end the connection.
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    // The numeric code goes into the error text, for example "Install referrer
                    // response code: 2".
                    if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) {
                        ScaleSDK.getInstance().unitySendMessageWithPayload("OnInstallReferrer",
                                "Install referrer response code: " + responseCode, null);
                        return;
                    }
                    ReferrerDetails details = client.getInstallReferrer();
                    JSONObject payload = new JSONObject();
                    payload.put("installReferrer", details.getInstallReferrer());
                    // Both timestamps are whole seconds, as the API returns them.
                    payload.put("referrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds());
                    payload.put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
                    ScaleSDK.getInstance().unitySendMessageWithPayload("OnInstallReferrer", null, payload);
                } catch (Exception e) {
                    ScaleSDK.logNativeError("Could not get the install referrer", e);
                    ScaleSDK.getInstance().unitySendMessageWithPayload("OnInstallReferrer", e.toString(), null);
                } finally {
                    // Runs on all three paths, the early return included, so the connection never
                    // stays open after one answer.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
