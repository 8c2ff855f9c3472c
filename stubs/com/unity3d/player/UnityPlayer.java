package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer (not served anywhere): only the game's activity,
 * which the host sets before the plug-in is used.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
