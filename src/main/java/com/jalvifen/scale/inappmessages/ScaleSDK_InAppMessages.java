/*
 * Static entry points called from Unity that show or close the full-screen in-app message, each
 * passing the current Unity activity as the context for the intent.
 */
package com.jalvifen.scale.inappmessages;

import com.unity3d.player.UnityPlayer;

public class ScaleSDK_InAppMessages {
    public static void _showInAppMessageAt(final String inAppMessageId, final String instanceId, final String filePath) {
        InAppMessageFullScreenActivity.startInAppMessageFullScreenActivity(UnityPlayer.currentActivity, inAppMessageId, instanceId, filePath);
    }

    public static void _closeInAppMessage() {
        InAppMessageFullScreenActivity.closeCurrent(UnityPlayer.currentActivity);
    }
}
