package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request: holds nothing, as no ad is ever requested here.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
