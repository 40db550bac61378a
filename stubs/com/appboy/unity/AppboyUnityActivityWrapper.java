// Stand-in for Appboy's Unity activity wrapper: it logs each lifecycle step it is told of under
// the tag "Appboy".
package com.appboy.unity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class AppboyUnityActivityWrapper {
    private static void log(String step, Activity activity) {
        Log.i("Appboy", step + ": " + activity.getClass().getSimpleName());
    }

    public void onCreateCalled(Activity activity) {
        log("onCreateCalled", activity);
    }

    public void onNewIntentCalled(Intent intent, Activity activity) {
        log("onNewIntentCalled " + intent.getAction(), activity);
    }

    public void onStartCalled(Activity activity) {
        log("onStartCalled", activity);
    }

    public void onResumeCalled(Activity activity) {
        log("onResumeCalled", activity);
    }

    public void onPauseCalled(Activity activity) {
        log("onPauseCalled", activity);
    }

    public void onStopCalled(Activity activity) {
        log("onStopCalled", activity);
    }
}
