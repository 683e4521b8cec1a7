package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player, which Unity brings to the game: it holds only the activity that the plugin reads.
 */
public class UnityPlayer {
	public static Activity currentActivity;
}
