/*
 * Start and stop events reach the parent Appboy listener only while a flag set through
 * setHasSetupAnalyticsThirdParties is true, and each event is logged whether it is passed on or
 * skipped. Events that arrive while the flag is false are dropped, not queued. An activity started
 * before the flag turns true can therefore have its stop forwarded without a matching start.
 */
package com.jalvifen;

import android.app.Activity;
import android.util.Log;

import com.appboy.AppboyLifecycleCallbackListener;

/**
 * Forwards activity start and stop events to Appboy only once the analytics
 * third parties have been set up; until then they are skipped.
 */
public class LegAppboyLifecycleCallbackListener extends AppboyLifecycleCallbackListener
{
    /**
     * Starts false, so all start and stop events are skipped until the setter is called with true.
     */
    private boolean hasSetupAnalyticsThirdParties = false;

    private static final String TAG = "LegPlugins";

    public LegAppboyLifecycleCallbackListener()
    {
        super(true, false);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if(hasSetupAnalyticsThirdParties)
        {
            Log.d(TAG, "LegAppboyLifecycleCalbackListener onActivityStarted Ok");
            super.onActivityStarted(activity);
        }
        else
        {
            Log.d(TAG, "LegAppboyLifecycleCalbackListener onActivityStarted Skipped");
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if(hasSetupAnalyticsThirdParties)
        {
            Log.d(TAG, "LegAppboyLifecycleCalbackListener onActivityStopped Ok");
            super.onActivityStopped(activity);
        }
        else
        {
            Log.d(TAG, "LegAppboyLifecycleCalbackListener onActivityStopped Skipped");
        }
    }

    /**
     * Setting the flag back to false stops forwarding again for any later events.
     */
    public void setHasSetupAnalyticsThirdParties(boolean hasSetupAnalyticsThirdParties)
    {
        this.hasSetupAnalyticsThirdParties = hasSetupAnalyticsThirdParties;
    }
}
