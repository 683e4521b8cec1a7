package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's game activity, which Unity brings to the game: the activity that a tapped notification opens.
 */
public class UnityPlayerNativeActivity extends Activity {
}
