package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: the callbacks an ad would report.
 */
public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
