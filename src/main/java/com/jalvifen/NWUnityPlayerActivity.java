/*
 * Builds the sign-in object and an Appboy lifecycle listener when the activity is created, and
 * registers a local receiver before it starts the GCM registration service, so the finished token
 * reaches Unity's NotificationManager object. Between onResume and onPause a static flag is set,
 * which the push services read to decide between messaging Unity and posting a notification.
 * onDestroy unregisters the receiver and the listener registered in onCreate, and every activity
 * result is passed on to the sign-in object.
 */
package com.jalvifen;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity. It makes the sign-in object and the Appboy lifecycle listener that
 * Unity's scripts reach through it, the notification channel, and starts GCM registration, whose
 * token it hands to Unity. It also tracks whether the app is in the foreground for the push
 * services.
 */
public class NWUnityPlayerActivity extends UnityPlayerActivity {

    private static final String TAG = "NWUnityPlayerActivity";

    /**
     * True between onResume and onPause.
     */
    private static boolean isAppInForeground = false;

    /**
     * Created in onCreate; null before that, so getters called earlier return null.
     */
    private GooglePlaySignIn googlePlaySignIn;
    /**
     * Registered on the application, not the activity, so it hears every activity's lifecycle
     * until onDestroy unregisters it.
     */
    private LegAppboyLifecycleCallbackListener appboyLifecycleCallbackListener;

    /**
     * LocalBroadcastManager delivers on the main thread, so the dispatcher is run directly rather
     * than posted; a missing token extra is passed on as null.
     */
    private final BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra(RegistrationIntentService.kGcmTokenKey);
            Log.d(TAG, "GCM registration complete");
            new NWUnityMessageDispatcher("NotificationManager", "RegistrationComplete", token).run();
        }
    };

    /**
     * Static so services with no activity reference can ask; it stays false if the activity was
     * never resumed.
     */
    public static boolean IsAppInForeground() {
        return isAppInForeground;
    }

    /**
     * Reports the sign-in result to Unity; null means no token and is sent as an empty message.
     */
    public static void GoogleAuthCompletedWithAccessToken(String token) {
        UnityPlayer.UnitySendMessage("GooglePlaySignIn", "GoogleAuthCompletedWithAccessToken", token == null ? "" : token);
    }

    public GooglePlaySignIn GetGooglePlaySignIn() {
        return googlePlaySignIn;
    }

    public LegAppboyLifecycleCallbackListener GetAppboyLifecycleCallbackListener() {
        return appboyLifecycleCallbackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes this activity, so the sign-in object must not outlive it.
        googlePlaySignIn = new GooglePlaySignIn(this);

        appboyLifecycleCallbackListener = new LegAppboyLifecycleCallbackListener();
        getApplication().registerActivityLifecycleCallbacks(appboyLifecycleCallbackListener);

        // Channels exist only from API 26; creating one whose id already exists does not add a
        // second, so repeated launches are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LegFirebaseMessagingService.kAllNotificationsChannelId,
                    "All notifications", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        // The receiver is registered before the service starts, so a quick completion broadcast is
        // not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                new IntentFilter(RegistrationIntentService.kRegistrationComplete));
        startService(new Intent(this, RegistrationIntentService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppInForeground = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a push arriving during the pause is already treated as
        // background.
        isAppInForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate; the listener would otherwise keep reporting the
        // lifecycles of later activities.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        getApplication().unregisterActivityLifecycleCallbacks(appboyLifecycleCallbackListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on, leaving GooglePlaySignIn to pick out its own results.
        googlePlaySignIn.HandleResult(this, requestCode, resultCode, data);
    }
}
