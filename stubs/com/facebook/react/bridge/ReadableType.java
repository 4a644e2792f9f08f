/*
 * Stand-in for React Native's ReadableType, which can't run on a JVM (the real bridge loads native
 * libraries): the kinds of value that a map or an array holds.
 */
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
