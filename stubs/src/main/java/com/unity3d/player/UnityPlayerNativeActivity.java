// Stand-in for the Unity engine's native host activity (com.unity3d.player, not served by any
// registry). Plain: an empty activity, as there is no engine to show.
package com.unity3d.player;

import android.app.NativeActivity;

public class UnityPlayerNativeActivity extends NativeActivity {
}
