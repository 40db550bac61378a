// Stand-in for the Play Install Referrer details: see InstallReferrerClient.
package com.android.installreferrer.api;

/**
 * Lacks Play's server timestamps, install version and instant-app flag.
 */
public class ReferrerDetails {
    private final String installReferrer;
    private final long timestampSeconds;

    ReferrerDetails(String installReferrer, long timestampSeconds) {
        this.installReferrer = installReferrer;
        this.timestampSeconds = timestampSeconds;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return timestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return timestampSeconds;
    }
}
