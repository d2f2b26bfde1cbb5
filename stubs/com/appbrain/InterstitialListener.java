package com.appbrain;

/**
 * Stand-in for AppBrain's interstitial callbacks.
 */
public interface InterstitialListener {

    /**
     * No constants, so only null can reach onAdFailedToLoad here.
     */
    enum InterstitialError {}

    void onDismissed(boolean clicked);

    void onAdFailedToLoad(InterstitialError error);

    void onAdLoaded();

    void onClick();

    void onPresented();
}
