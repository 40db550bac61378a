// Stand-in for the Appboy (Braze) SDK: no marketing service is here, so a push token handed to
// it is logged under the tag "Appboy".
package com.appboy;

import android.content.Context;
import android.util.Log;

public class Appboy {
    private static Appboy instance;

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void registerAppboyPushMessages(String registrationId) {
        Log.i("Appboy", "registerAppboyPushMessages: " + registrationId);
    }
}
