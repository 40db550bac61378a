/*
 * Fetches the device advertising identifier and its limit-ad-tracking flag from Google Play
 * services without blocking the caller. Refresh starts a worker thread for the blocking lookup,
 * then posts each outcome, success or failure, back to the main looper, so idfa and idfaState are
 * written only on the main thread. Callers poll the getters, and until a posted update runs they
 * still see the earlier values, starting with a null id and NotInitialized.
 */
package com.jalvifen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingId {

    private static final String TAG = "NWUnityPlayerActivity";
    /**
     * Stays null until a successful lookup; a failed lookup changes only the state and leaves any
     * earlier id in place.
     */
    private String idfa = null;
    private State idfaState = State.NotInitialized;

    public String getIdfa() {
        return idfa;
    }

    public State getIdfaState() {
        return idfaState;
    }

    public AdvertisingId() {

    }

    /**
     * Returns at once, and the state changes later when the posted runnable runs on the main
     * thread. Each call starts a fresh thread, and nothing orders overlapping calls.
     */
    public void Refresh(Context context) {

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // This is a blocking call, which is why it runs on the worker thread and not
                    // on the caller's thread.
                    final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // When limit-ad-tracking is enabled the state is OptOut, but the id is
                            // still stored on the next line.
                            idfaState = info.isLimitAdTrackingEnabled() ? State.OptOut : State.Available;
                            idfa = info.getId();
                            Log.d(TAG, idfaState.name());
                        }
                    });
                } catch (IOException ioException) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            idfaState = State.NotAvailable;
                            Log.d(TAG, "NotAvailable with ioException: " + ioException);
                        }
                    });

                } catch (GooglePlayServicesNotAvailableException notAvailException) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            idfaState = State.NotAvailable;
                            Log.d(TAG, "NotAvailable with notAvailException: " + notAvailException);
                        }
                    });

                } catch (GooglePlayServicesRepairableException repairableException) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            idfaState = State.NotAvailable;
                            Log.d(TAG, "NotAvailable with repairableException: " + repairableException);
                        }
                    });
                }

            }
        });

        t.start();
    }

    /**
     * NotInitialized holds only until the first posted result, and NotAvailable covers the three
     * caught failures alike.
     */
    public enum State {
        NotInitialized,
        Available,
        OptOut,
        NotAvailable
    }

}
