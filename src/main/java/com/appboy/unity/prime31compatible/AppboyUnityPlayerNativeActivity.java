/*
 * Each lifecycle callback of this native Unity player activity is also reported to an
 * AppboyUnityActivityWrapper that is built in onCreate. Create, new-intent, start and resume calls
 * reach the wrapper after the superclass handler. Pause and stop calls reach it before the
 * superclass handler, which mirrors the set-up order.
 */
package com.appboy.unity.prime31compatible;

import android.content.Intent;
import android.os.Bundle;

import com.appboy.unity.AppboyUnityActivityWrapper;
import com.prime31.UnityPlayerNativeActivity;

/**
 * Native compatibility layer for apps using the Prime 31 plugin. Forwards the activity lifecycle
 * to the Appboy Unity activity wrapper.
 */
public class AppboyUnityPlayerNativeActivity extends UnityPlayerNativeActivity {
  /**
   * Created in onCreate, and dereferenced by every later callback, so those callbacks need
   * onCreate to have run first.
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
    // The intent is passed on after the superclass has handled it.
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
