// Stand-in for Prime31's Unity player activity: Unity's activity, with nothing added.
package com.prime31;

public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
}
