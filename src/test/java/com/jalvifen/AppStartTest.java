/*
 * Robolectric tests that launch NWUnityPlayerActivity and check what reaches Unity, the
 * notification manager and the "Appboy" log tag. They cover GCM registration and token refresh,
 * the foreground flag, Google sign-in results, GCM and Firebase pushes split by foreground state,
 * and Appboy session callbacks. Unity messages are read back through UnityMessages.to, keyed
 * "object.method". Services are driven by hand: the registration service is built from the intent
 * the code asked to start, and the main looper is idled so posted and broadcast work runs before
 * the assertions.
 */
package com.jalvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.appboy.unity.prime31compatible.AppboyUnityPlayerActivity;
import com.appboy.unity.prime31compatible.AppboyUnityPlayerNativeActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void forgetEarlierTestsReceivers() {
        // LocalBroadcastManager keeps its singleton in a static field, so activities from earlier
        // tests would still be registered and would receive this test's broadcast a second time.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Keeps only the message text of entries logged under the "Appboy" tag, in logging order.
     */
    private static List<String> appboyLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appboy")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }

    /** Runs the registration service that the last startService asked for, as Android would. */
    private static void runStartedRegistration() {
        // Fails fast if the launch or token refresh started something other than the registration
        // service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        // Delivers the local completion broadcast, which runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchJoinsUnityChannelRegistrationAndForegroundFlag() throws Exception {
        // setup() drives create, start, resume and visible, so the foreground flag is already
        // true.
        ActivityController<NWUnityPlayerActivity> controller = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup();
        NWUnityPlayerActivity activity = controller.get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("allnotifications"));
        assertTrue(NWUnityPlayerActivity.IsAppInForeground());

        runStartedRegistration();
        // Asks InstanceID again with the same sender id and scope, expecting the same token that
        // was handed to Unity.
        String token = com.google.android.gms.iid.InstanceID.getInstance(activity)
                .getToken(activity.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertEquals(Collections.singletonList(token), UnityMessages.to("NotificationManager.RegistrationComplete"));

        controller.pause();
        assertFalse(NWUnityPlayerActivity.IsAppInForeground());
        controller.resume();
        assertTrue(NWUnityPlayerActivity.IsAppInForeground());
    }

    @Test
    public void signInResultReachesUnityThroughTheActivity() {
        NWUnityPlayerActivity activity = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup().get();
        GooglePlaySignIn signIn = activity.GetGooglePlaySignIn();
        ShadowActivity shadow = shadowOf(activity);

        // The request before sign-in should give the first empty message in the expected list of
        // three: empty, then the id token from the OK result, then empty again after sign-out.
        signIn.SignInForToken(activity);
        signIn.SignIn(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(GooglePlaySignIn.SIGNIN_REQUEST, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "id-token-1"));

        assertTrue(signIn.IsSignedIn() && signIn.HasIdToken() && signIn.ShouldAutoSignIn());
        signIn.SignInForToken(activity);
        // Once signed in, a token request starts another sign-in activity rather than messaging
        // Unity directly.
        assertEquals(GooglePlaySignIn.SIGNIN_REQUEST, shadow.getNextStartedActivityForResult().requestCode);
        signIn.SignOut(activity);
        assertFalse(signIn.IsSignedIn() || signIn.HasIdToken() || signIn.ShouldAutoSignIn());
        assertEquals(List.of("", "id-token-1", ""), UnityMessages.to("GooglePlaySignIn.GoogleAuthCompletedWithAccessToken"));
    }

    @Test
    public void cancelledSignInReachesUnityAsNoToken() {
        NWUnityPlayerActivity activity = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup().get();
        GooglePlaySignIn signIn = activity.GetGooglePlaySignIn();

        signIn.SignIn(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data should report exactly one empty token.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertFalse(signIn.IsSignedIn() || signIn.ShouldAutoSignIn());
        assertEquals(List.of(""), UnityMessages.to("GooglePlaySignIn.GoogleAuthCompletedWithAccessToken"));
    }

    @Test
    public void gcmPushGoesToUnityInForegroundAndToNotificationInBackground() {
        ActivityController<NWUnityPlayerActivity> controller = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup();
        NWGcmListenerService service = Robolectric.setupService(NWGcmListenerService.class);
        String sender = service.getString(R.string.gcm_defaultSenderId);
        Bundle appboy = new Bundle();
        appboy.putString("message", "from appboy");
        // The "_ab" key marks the bundle as an Appboy push, which is expected to reach neither
        // Unity nor the notification list.
        appboy.putString("_ab", "true");

        service.onMessageReceived(sender, message("in game"));
        service.onMessageReceived(sender, appboy);
        // Push handling posts to the main looper, so nothing is visible until it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("in game"), UnityMessages.to("NotificationManager.PushReceived"));
        assertTrue(notifications().isEmpty());

        controller.pause();
        service.onMessageReceived(sender, message("come back"));
        service.onMessageReceived(sender, appboy);
        // A sender other than the configured one is expected to be ignored in the background as
        // well.
        service.onMessageReceived("someone-else", message("spam"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        assertEquals("come back", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The one message is still the foreground "in game"; background pushes do not go to Unity.
        assertEquals(1, UnityMessages.to("NotificationManager.PushReceived").size());
    }

    private static Bundle message(String text) {
        Bundle data = new Bundle();
        data.putString("message", text);
        return data;
    }

    @Test
    public void tokenRefreshRegistersTheTokenWithUnityAndAppboy() {
        Robolectric.buildActivity(NWUnityPlayerActivity.class).setup();
        // Drops the registration started by the launch, so runStartedRegistration checks the one
        // asked for by onTokenRefresh.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        Robolectric.setupService(NWInstanceIDListenerService.class).onTokenRefresh();
        runStartedRegistration();

        String token = UnityMessages.to("NotificationManager.RegistrationComplete").get(0);
        assertTrue(appboyLog().contains("registerAppboyPushMessages: " + token));
    }

    @Test
    public void firebasePushShowsOnAllNotificationsChannelOnlyInBackground() {
        ActivityController<NWUnityPlayerActivity> controller = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup();
        LegFirebaseMessagingService service = Robolectric.setupService(LegFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage("sender", Map.of("message", "while playing"), null));
        controller.pause();
        // In the background a message carrying a notification payload, empty data, or data with
        // neither "message" nor "a" should post nothing.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("message", "with payload"), new RemoteMessage.Notification()));
        service.onMessageReceived(new RemoteMessage("sender", Map.of(), null));
        service.onMessageReceived(new RemoteMessage("sender", Map.of("other", "no text"), null));
        assertTrue(notifications().isEmpty());

        // When both keys are present "message" wins; "a" is used only when "message" is absent.
        service.onMessageReceived(new RemoteMessage("sender", Map.of("message", "first", "a", "second"), null));
        service.onMessageReceived(new RemoteMessage("sender", Map.of("a", "fallback"), null));
        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications()) {
            assertEquals("allnotifications", notification.getChannelId());
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // Sorted because the order of posted notifications is not part of the check.
        Collections.sort(texts);
        assertEquals(List.of("fallback", "first"), texts);
    }

    @Test
    public void appboyHearsStartAndStopOnlyOnceAnalyticsAreSetUp() {
        ActivityController<NWUnityPlayerActivity> controller = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup();
        // Until the analytics flag is set the listener logs nothing, even over a full pause and
        // stop.
        controller.pause().stop();
        assertTrue(appboyLog().isEmpty());

        controller.get().GetAppboyLifecycleCallbackListener().setHasSetupAnalyticsThirdParties(true);
        controller.restart().resume().pause().stop();
        // One resume-to-stop cycle gives exactly one open and one close line, each naming the
        // activity's simple class name.
        assertEquals(List.of("openSession: NWUnityPlayerActivity", "closeSession: NWUnityPlayerActivity"), appboyLog());

        controller.destroy();
        // After destroy the listener is unregistered, so an unrelated activity's lifecycle adds no
        // lines.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(2, appboyLog().size());
    }

    @Test
    public void prime31ActivitiesHandEveryLifecycleStepToAppboy() {
        for (Class<? extends Activity> type : List.of(AppboyUnityPlayerActivity.class, AppboyUnityPlayerNativeActivity.class)) {
            // The log is reset per activity type, so each type's lines are checked on their own.
            ShadowLog.reset();
            Robolectric.buildActivity(type).setup().newIntent(new Intent("open")).pause().stop();
            String name = type.getSimpleName();
            for (String step : List.of("onCreateCalled", "onStartCalled", "onResumeCalled", "onNewIntentCalled open", "onPauseCalled", "onStopCalled")) {
                assertTrue(name + " " + step, appboyLog().contains(step + ": " + name));
            }
        }
    }
}
