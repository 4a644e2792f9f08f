/*
 * Stand-in for React Native's WritableArray, which can't run on a JVM (the real bridge loads native
 * libraries): an array that a module fills for JS.
 */
package com.facebook.react.bridge;

/**
 * Lacks React Native's pushNull.
 */
public interface WritableArray extends ReadableArray {
    void pushBoolean(boolean value);

    void pushInt(int value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(ReadableMap value);

    void pushArray(ReadableArray value);
}
