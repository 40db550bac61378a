/*
 * Robolectric tests of the Scale SDK bridges with NWUnityPlayerActivity launched as the game:
 * advertising id, device info, install referrer, and the full-screen in-app message activity. Each
 * check parses the JSON message sent to the "ScaleSDK" Unity object, with the error at the top
 * level and the data under "payload". In-app messages are opened by taking the intent the game
 * last started and building InAppMessageFullScreenActivity from it, and the main looper is
 * advanced by set durations to test presentation timing.
 */
package com.jalvifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvifen.scale.attribution.ScaleSDK_Attribution;
import com.jalvifen.scale.inappmessages.InAppMessageFullScreenActivity;
import com.jalvifen.scale.inappmessages.ScaleSDK_InAppMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    private Activity game;

    @Before
    public void launchGame() {
        game = Robolectric.buildActivity(NWUnityPlayerActivity.class).setup().get();
    }

    /**
     * Uses the newest message, since earlier steps may have sent to the same method.
     */
    private static JSONObject lastTo(String objectAndMethod) throws Exception {
        java.util.List<String> messages = UnityMessages.to(objectAndMethod);
        return new JSONObject(messages.get(messages.size() - 1));
    }

    private AdvertisingId refreshedAdvertisingId() throws Exception {
        AdvertisingId advertisingId = new AdvertisingId();
        advertisingId.Refresh(game);
        // Refresh finishes asynchronously, so the main looper is run until the state leaves
        // NotInitialized.
        UnityMessages.runMainLooperUntil(() -> advertisingId.getIdfaState() != AdvertisingId.State.NotInitialized);
        return advertisingId;
    }

    @Test
    public void advertisingIdRefreshSetsTheIdOnTheMainThread() throws Exception {
        AdvertisingId advertisingId = refreshedAdvertisingId();
        assertEquals(AdvertisingId.State.Available, advertisingId.getIdfaState());

        ScaleSDK_Attribution._requestAdvertisingIdentifierAsync();
        // The lookup runs on its own thread, so the message is awaited rather than read at once.
        JSONObject message = new JSONObject(UnityMessages.await("ScaleSDK.OnAdvertisingIdentifier"));
        // ScaleSDK puts a null error, and org.json drops a key whose value is null, so success
        // means the key is absent.
        assertFalse(message.has("error"));
        assertEquals(advertisingId.getIdfa(), message.getJSONObject("payload").getString("advertisingId"));
        assertFalse(message.getJSONObject("payload").getBoolean("limitAdTracking"));

        // Set only around this refresh so the lookup reports limited tracking, which Refresh maps
        // to OptOut.
        System.setProperty("advertisingid.limitAdTracking", "true");
        try {
            assertEquals(AdvertisingId.State.OptOut, refreshedAdvertisingId().getIdfaState());
        } finally {
            System.clearProperty("advertisingid.limitAdTracking");
        }
    }

    @Test
    public void deviceInfoReachesUnity() throws Exception {
        // The message is read straight away, with no await or looper step.
        ScaleSDK_Attribution._getDeviceInfoAsync();
        JSONObject payload = lastTo("ScaleSDK.OnDeviceInfo").getJSONObject("payload");
        assertEquals(Locale.getDefault().toLanguageTag(), payload.getString("locale"));
        assertEquals(Build.VERSION.RELEASE, payload.getString("osVersion"));
        assertEquals(Build.MANUFACTURER, payload.getString("make"));
        assertEquals(Build.MODEL, payload.getString("model"));
    }

    @Test
    public void installReferrerOrItsErrorReachesUnity() throws Exception {
        // Cleared as soon as the call returns, so the answer must already be sent by then.
        System.setProperty("installreferrer.referrer", "utm_source=friends");
        try {
            ScaleSDK_Attribution._requestInstallReferrerAsync();
        } finally {
            System.clearProperty("installreferrer.referrer");
        }
        JSONObject payload = lastTo("ScaleSDK.OnInstallReferrer").getJSONObject("payload");
        assertEquals("utm_source=friends", payload.getString("installReferrer"));
        assertTrue(payload.getLong("installBeginTimestampSeconds") > 0);

        ScaleSDK_Attribution._requestInstallReferrerAsync();
        JSONObject failure = lastTo("ScaleSDK.OnInstallReferrer");
        // Without the property the setup answers code 2, sent as the error text.
        assertEquals("Install referrer response code: 2", failure.getString("error"));
        // The payload was null, so org.json leaves the key out.
        assertFalse(failure.has("payload"));
    }

    private ActivityController<InAppMessageFullScreenActivity> show(String id, String instance) {
        ScaleSDK_InAppMessages._showInAppMessageAt(id, instance, "data/iam/" + id + ".html");
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(InAppMessageFullScreenActivity.class, intent).setup();
    }

    @Test
    public void inAppMessageReportsPresentationAndActionAndCloses() throws Exception {
        ActivityController<InAppMessageFullScreenActivity> controller = show("welcome", "i1");
        InAppMessageFullScreenActivity page = controller.get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///data/iam/welcome.html", shadowOf(webView).getLastLoadedUrl());

        page.onPresented();
        // Four seconds pass after onPresented without the page closing, so reporting presentation
        // stops the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        JSONObject presented = lastTo("ScaleSDK.OnInAppMessagePresentResultNative");
        assertFalse(presented.has("error"));
        assertEquals("welcome", presented.getJSONObject("payload").getString("inAppMessageId"));
        assertFalse(page.isFinishing());

        ScaleSDK_InAppMessages._showInAppMessageAt("sale", "i2", "data/iam/sale.html");
        // The new intent switches the open page to "sale"/"i2", so the action reports that message
        // rather than "welcome".
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        // The third argument, "true", comes back as the boolean "auto" inside the action JSON.
        page.onAction("buy", "link", "true", "{\"sku\":\"gems_100\"}");
        JSONObject action = lastTo("ScaleSDK.OnInAppMessageClosedActionNative").getJSONObject("payload");
        assertEquals("sale", action.getString("inAppMessageId"));
        assertEquals("i2", action.getString("instanceId"));
        assertTrue(new JSONObject(action.getString("action")).getBoolean("auto"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void inAppMessageFailsAndClosesOnTimeoutOrFailedPresentation() throws Exception {
        InAppMessageFullScreenActivity late = show("late", "i3").get();
        // Three seconds with no presentation is enough to send the timeout error and finish the
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("IAM failed to present in time.", lastTo("ScaleSDK.OnInAppMessagePresentResultNative").getString("error"));
        assertTrue(late.isFinishing());

        InAppMessageFullScreenActivity broken = show("broken", "i4").get();
        broken.onPresentFailed("no template");
        JSONObject failed = lastTo("ScaleSDK.OnInAppMessagePresentResultNative");
        assertEquals("no template", failed.getString("error"));
        // Failure results still carry the instance id in the payload alongside the error.
        assertEquals("i4", failed.getJSONObject("payload").getString("instanceId"));
        assertTrue(broken.isFinishing());
    }

    @Test
    public void closeInAppMessageFinishesTheShownMessage() {
        ActivityController<InAppMessageFullScreenActivity> controller = show("welcome", "i5");
        ScaleSDK_InAppMessages._closeInAppMessage();
        // The close request reaches the open page as a new intent, which finishes it.
        controller.newIntent(shadowOf(game).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }
}
