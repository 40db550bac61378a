/*
 * Handles incoming GCM push messages and routes each one by its sender and its payload. Messages
 * from any sender other than the configured default sender id are logged and dropped. Messages
 * whose "_ab" value is "true" are logged and otherwise left alone. Any other message's "message"
 * text goes one of two ways. If the player activity reports it is in the foreground, the text goes
 * to the game through a dispatcher run on the main thread. Otherwise it is shown as a system
 * notification that reopens that activity.
 */
package com.jalvifen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class NWGcmListenerService extends GcmListenerService {

    private static final String TAG = "NWGcmListenerService";
    /**
     * This request code is fixed, so with FLAG_UPDATE_CURRENT every notification reuses and
     * updates one PendingIntent instead of creating a new one.
     */
    private static final int NWGCMLISTENER_REQUEST_CODE = 11001;

    /**
     * Called by GCM for a received push message
     * @param from The sender id of the message.
     * @param data The data sent in the message.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The sender must match the sender id string resource exactly; from is dereferenced, so it
        // must be non-null.
        if (from.equals(getString(R.string.gcm_defaultSenderId))) {
            // This is null when the bundle has no "message" key.
            String message = data.getString("message");
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + message);

            // skip Appboy push messages
            if (data.containsKey("_ab") && "true".equals(data.getString("_ab"))) {
                Log.d(TAG, "Skip Appboy push message");
                // if game is in foreground forward push message to UnityMessage dispatcher
            } else if (NWUnityPlayerActivity.IsAppInForeground()) {
                Log.d(TAG, "Post to unitymessage dispatcher " + message);
                // The dispatcher is posted to a Handler on the main Looper so that its run
                // executes on the UI thread, not on the thread delivering this callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new NWUnityMessageDispatcher("NotificationManager", "PushReceived", message));
            } else {
                // trigger a local notification
                sendLocalNotification(message);
            }
        } else
            Log.d(TAG, String.format("Message ignored. Unrecognized sender id %s (expected %s)", from, getString(R.string.gcm_defaultSenderId)));
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendLocalNotification(String message) {
        Intent intent = new Intent(this, NWUnityPlayerActivity.class);
        // CLEAR_TOP brings an existing instance of the activity forward by finishing any
        // activities above it, rather than stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The id comes from the message text, so pushes with identical text share an id. For
        // example, two "Hi" messages leave one visible notification, because the second replaces
        // the first.
        int notifId = message.hashCode();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, NWGCMLISTENER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d(TAG, String.format("Notification with id %d", notifId));
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Drawables are looked up by name at runtime, and getIdentifier returns 0 when a name is
        // not found.
        int smallIconID = getResources().getIdentifier("@drawable/notification_small_icon", null, getPackageName());
        int largeIconID = getResources().getIdentifier("@drawable/app_icon", null, getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), largeIconID);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Legendary")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setSmallIcon(smallIconID)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notifId /* ID of notification */, notificationBuilder.build());
        Log.d(TAG, String.format("Notification with id %d notified", notifId));
    }
}
