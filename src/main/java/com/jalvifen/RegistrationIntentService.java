/*
 * Fetches a GCM registration token for the configured sender id on the IntentService worker thread
 * and passes it on in two ways. It first sends the token as an extra on a local broadcast with the
 * completion action, then registers it with Appboy for push. Any exception along the way is logged
 * and swallowed, so a failure stops the steps that follow it.
 */
package com.jalvifen;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.appboy.Appboy;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService  extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    //for android local broadcast
    public static final String kRegistrationComplete = "RegistrationComplete";
    /**
     * The extra key under which the token string travels on the completion broadcast; receivers
     * must read it with this exact key.
     */
    public static final String kGcmTokenKey = "GcmToken";

    public RegistrationIntentService() {
        // The name given to IntentService, which it uses for its worker thread.
        super(TAG);
    }
    @Override
    protected void onHandleIntent(Intent intent){
        Log.d(TAG, "onHandleIntent");
        try {
            // R.string.gcm_defaultSenderId is the Sender ID.
            InstanceID instanceID = InstanceID.getInstance(this);
            Log.d(TAG, "willCall instanceID getToken");
            Log.d(TAG, "senderId " + R.string.gcm_defaultSenderId );
            // getToken blocks on network I/O, which is why it runs here on the worker thread and
            // not on the main thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.i(TAG, "GCM Registration Token received");

            Intent registrationComplete = new Intent(RegistrationIntentService.kRegistrationComplete);
            registrationComplete.putExtra(kGcmTokenKey, token);
            // The broadcast stays within this process and goes out before the Appboy call, so
            // listeners still get the token if the Appboy registration throws.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

            Log.d(TAG, "Registered token with Appboy");
            Appboy.getInstance(this).registerAppboyPushMessages(token);
        } catch (Exception e) {
            // This catch-all covers getToken failures and Appboy errors alike; nothing here
            // retries.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
