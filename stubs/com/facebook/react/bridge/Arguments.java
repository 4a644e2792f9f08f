/*
 * Stand-in for React Native's Arguments, which can't run on a JVM (the real bridge loads native
 * libraries): makes maps for JS.
 */
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }
}
