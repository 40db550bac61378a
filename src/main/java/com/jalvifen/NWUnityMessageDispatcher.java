package com.jalvifen;

import com.unity3d.player.UnityPlayer;

/**
 * Sends one message to a Unity game object when run. The push and token paths post it to the main
 * looper.
 */
public class NWUnityMessageDispatcher implements Runnable {

    private final String gameObject;
    private final String method;
    private final String message;

    public NWUnityMessageDispatcher(String gameObject, String method, String message) {
        this.gameObject = gameObject;
        this.method = method;
        this.message = message;
    }

    @Override
    public void run() {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
