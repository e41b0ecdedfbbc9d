// Stand-in for the Unity engine's player bridge (com.unity3d.player, Unity's classes.jar, not served
// by any registry). Plain: there is no engine here, so a message is dropped.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) { }
}
