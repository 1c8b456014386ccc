/*
 * Stand-in for Unity's engine, which can't be had here; the game brings the real one.
 * Whoever plays Unity's part sets currentActivity. A message to a game object is written to
 * android.util.Log, tag "Unity", so that a run can read what the game would get.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    /**
     * Unity itself calls that method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + " " + method + " " + message);
    }
}
