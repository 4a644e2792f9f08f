/*
 * Stand-in for React Native's ReadableMapKeySetIterator, which can't run on a JVM (the real bridge loads native
 * libraries): walks the keys of a map.
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
    boolean hasNextKey();

    String nextKey();
}
