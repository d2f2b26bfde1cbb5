package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback manager: ShareDialog keeps the callback itself.
 */
public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
