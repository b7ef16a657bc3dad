package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener; the ad service itself is not rebuilt.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
