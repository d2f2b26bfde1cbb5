package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK entry point: no remote settings and no ad service here.
 */
public class AppBrain {

    /** Remote settings: none are served here, so every lookup answers its default. */
    public static class Settings {

        public String get(String key) {
            return null;
        }

        public String get(String key, String def) {
            return def;
        }
    }

    public static class Ads {

        public void setUserData(AppBrainUserData userData) {
        }
    }

    public static void init(Context context) {
    }

    public static Settings getSettings() {
        return new Settings();
    }

    public static Ads getAds() {
        return new Ads();
    }
}
