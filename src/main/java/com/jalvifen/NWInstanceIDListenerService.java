package com.jalvifen;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NWInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "NWUnityPlayerActivity";

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // fetch the token again through the registration service
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Token work runs in RegistrationIntentService; this callback only starts it.
        startService(intent);
    }

}
