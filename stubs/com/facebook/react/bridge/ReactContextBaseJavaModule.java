/*
 * Stand-in for React Native's ReactContextBaseJavaModule, which can't run on a JVM (the real bridge loads native
 * libraries): the base of a native module that needs the context of the app.
 */
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    /**
     * Never null here; React Native warns and returns null when inactive.
     */
    public ReactApplicationContext getReactApplicationContextIfActiveOrWarn() {
        return reactContext;
    }
}
