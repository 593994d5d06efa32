// Stand-in for the Unity engine's game activity, which can't be had here: a plain Activity, so
// that the consent screen's hand-off to the game resolves.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty body, unlike Unity's class, which builds a UnityPlayer view in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
