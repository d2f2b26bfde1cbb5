package com.appbrain;

import android.content.Context;

/**
 * Stand-in for AppBrain's interstitial: no ad service here, so none is ever shown.
 */
public class InterstitialBuilder {

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        return this;
    }

    public boolean show(Context context) {
        return false;
    }

    public boolean maybeShow(Context context) {
        return false;
    }
}
