/*
 * Stand-in for React Native's WritableMap, which can't run on a JVM (the real bridge loads native
 * libraries): a map that a module fills for JS.
 */
package com.facebook.react.bridge;

/**
 * Lacks React Native's putNull, merge and copy.
 */
public interface WritableMap extends ReadableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);

    void putMap(String key, ReadableMap value);

    void putArray(String key, ReadableArray value);
}
