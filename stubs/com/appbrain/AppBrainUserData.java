package com.appbrain;

/**
 * Stand-in for AppBrain's ad targeting data: keeps nothing, as no ad is requested here.
 */
public class AppBrainUserData {

    public static AppBrainUserData create() {
        return new AppBrainUserData();
    }

    public AppBrainUserData addKeyword(String keyword) {
        return this;
    }
}
