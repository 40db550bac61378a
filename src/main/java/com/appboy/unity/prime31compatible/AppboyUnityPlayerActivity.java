/*
 * Each lifecycle callback of this Unity player activity is also reported to an
 * AppboyUnityActivityWrapper that is built in onCreate. Create, new-intent, start and resume calls
 * reach the wrapper after the superclass handler has run. Pause and stop calls reach it before the
 * superclass handler, which is the reverse order.
 */
package com.appboy.unity.prime31compatible;

import android.content.Intent;
import android.os.Bundle;

import com.appboy.unity.AppboyUnityActivityWrapper;
import com.prime31.UnityPlayerActivity;

/**
 * Native compatibility layer for apps using the Prime 31 plugin. Forwards the activity lifecycle
 * to the Appboy Unity activity wrapper.
 */
public class AppboyUnityPlayerActivity extends UnityPlayerActivity {

  /**
   * Assigned only in onCreate, and every other callback uses it, so those callbacks depend on
   * onCreate having run first.
   */
  private AppboyUnityActivityWrapper mAppboyUnityActivityWrapper;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mAppboyUnityActivityWrapper = new AppboyUnityActivityWrapper();
    mAppboyUnityActivityWrapper.onCreateCalled(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The incoming intent is passed along with this activity, so the wrapper can act on it
    // together with the activity.
    mAppboyUnityActivityWrapper.onNewIntentCalled(intent, this);
  }

  @Override
  public void onPause() {
    mAppboyUnityActivityWrapper.onPauseCalled(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    mAppboyUnityActivityWrapper.onResumeCalled(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    mAppboyUnityActivityWrapper.onStartCalled(this);
  }

  @Override
  protected void onStop() {
    mAppboyUnityActivityWrapper.onStopCalled(this);
    super.onStop();
  }
}
