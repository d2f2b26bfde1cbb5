package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK set-up: nothing to set up, as sharing is simulated here.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
