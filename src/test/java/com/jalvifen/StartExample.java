/*
 * Runs one start of the game under Robolectric on the test thread: the Unity player activity, the
 * registration service it started, sign-in, a push message, a store session, attribution requests
 * and an in-app message, in that order. Robolectric records started services and activities
 * without running them, so each one is fetched from its shadow and driven here. Work posted to the
 * main looper waits until that looper is idled, which the await and the last idle do.
 */
package com.jalvifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalvifen.scale.attribution.ScaleSDK_Attribution;
import com.jalvifen.scale.inappmessages.InAppMessageFullScreenActivity;
import com.jalvifen.scale.inappmessages.ScaleSDK_InAppMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: Robolectric launches the game's activity as Android does, then this example does the
 * part of the game's Unity scripts and of the services, once each, and prints what reached Unity.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        NWUnityPlayerActivity activity = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup().get();
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        GooglePlaySignIn signIn = activity.GetGooglePlaySignIn();
        signIn.SignIn(activity);
        // SignIn must have started an activity for result, else request is null; RESULT_OK with an
        // idToken extra is what the activity's result handler then receives.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "example-id-token"));

        Bundle push = new Bundle();
        push.putString("message", "Your energy is full");
        Robolectric.setupService(NWGcmListenerService.class).onMessageReceived(activity.getString(R.string.gcm_defaultSenderId), push);

        GoogleStore store = GoogleStore.getInstance();
        store.initialize();
        store.refreshProductDetailsAsync("gems_100", "vip_monthly");
        store.buyWithProductId("gems_100", "", false);
        store.fetchUnfinishedTransactionsAsync(true);

        ScaleSDK_Attribution._getDeviceInfoAsync();
        ScaleSDK_Attribution._requestInstallReferrerAsync();
        ScaleSDK_Attribution._requestAdvertisingIdentifierAsync();
        // Waits up to 5 s, idling the main looper, for the advertising identifier message; if none
        // arrives, await throws on the empty list.
        UnityMessages.await("ScaleSDK.OnAdvertisingIdentifier");

        ScaleSDK_InAppMessages._showInAppMessageAt("welcome", "1", "data/iam/welcome.html");
        Robolectric.buildActivity(InAppMessageFullScreenActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().onPresented();
        // Lets callbacks still queued on the main looper run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Messages that reached Unity:");
        for (String message : UnityMessages.all()) {
            System.out.println("  " + message);
        }
    }
}
