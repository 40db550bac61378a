/*
 * Receives Firebase Cloud Messaging data messages and turns those with text into a local
 * notification that opens NWUnityPlayerActivity. onMessageReceived reads the text from the data
 * map under "message", falling back to "a". It drops the message when the map is null or empty,
 * when neither key is present, when the text is empty, or when a notification payload is attached.
 * It also drops the message while NWUnityPlayerActivity reports the app in the foreground.
 * sendLocalNotification builds the notification on the "allnotifications" channel and posts it
 * with an id taken from the text's hash code.
 */
package com.jalvifen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class LegFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "LegFirebaseMessaging";
    /**
     * On Android O and later the notification is attached to the channel with this id; this class
     * only refers to the channel and never creates it.
     */
    public static final String kAllNotificationsChannelId = "allnotifications";
    /**
     * The request code is fixed and the intent is the same each time, so with FLAG_UPDATE_CURRENT
     * one PendingIntent is reused and updated rather than one being made per message.
     */
    private static final int LEGFIREBASE_LISTENER_REQUEST_CODE = 11001;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived: " + message);
        Map<String, String> data = message.getData();
        if (data == null) {
            Log.d(TAG, "data is null");
            return;
        }

        if (data.size() <= 0) {
            Log.d(TAG, "data.size(): " + data.size());
            return;
        }

        // The text is read from "message" first, then from "a". An empty string under either key
        // passes here but is rejected by the check below.
        String remoteMessage = data.get("message");
        if (remoteMessage == null) {
            remoteMessage = data.get("a");
            if (remoteMessage == null) {
                Log.d(TAG, "no message found.");
                return;
            }
        }
        // Only data-only messages are shown; when a notification payload is attached, this method
        // posts nothing.
        if (message.getNotification() == null && !remoteMessage.isEmpty()) {
            Log.d(TAG, "From: " + message.getFrom());
            Log.d(TAG, "Message: " + remoteMessage);

            // While the app is in the foreground the message is only logged and no notification is
            // posted.
            if (NWUnityPlayerActivity.IsAppInForeground()) {
                Log.d(TAG, "Skip push message when AppInForeground");
            } else {
                Log.d(TAG, "Showing local notification");
                sendLocalNotification(remoteMessage);
            }
        }
    }

    private void sendLocalNotification(String messageBody) {
        Intent intent = new Intent(this, NWUnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Identical texts give the same hash code and so the same id, so a later push with the
        // same text replaces the earlier notification instead of adding a second one.
        int notificationID = messageBody.hashCode();
        // FLAG_IMMUTABLE declares the PendingIntent's mutability, which Android 12 and later
        // require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, LEGFIREBASE_LISTENER_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Log.d(TAG, String.format("Notification with id %d", notificationID));

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int icon = R.drawable.push_icon_96;
        int largeIcon = R.drawable.push_icon_96;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), largeIcon);
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setContentTitle("Legendary")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setSmallIcon(icon)
                .setLargeIcon(bitmap)
                .setContentIntent(pendingIntent);

        // setChannelId exists only from API 26; on older versions the notification carries no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(kAllNotificationsChannelId);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // An IllegalArgumentException from notify is logged and swallowed, so it does not
        // propagate out of onMessageReceived.
        try {
            notificationManager.notify(notificationID, notificationBuilder.build());
            Log.d(TAG, String.format("Notification with id %d notified", notificationID));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Attempt to send local push notification failed. Ignoring.", e);
        }
    }
}
