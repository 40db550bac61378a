// Stand-in for Prime31's native Unity player activity: Unity's activity, with nothing added.
package com.prime31;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity {
}
