// Stand-in for the Unity engine's host activity (com.unity3d.player, not served by any registry).
// Plain: an empty activity, as there is no engine to show.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
