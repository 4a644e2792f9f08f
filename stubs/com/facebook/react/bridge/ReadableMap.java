/*
 * Stand-in for React Native's ReadableMap, which can't run on a JVM (the real bridge loads native
 * libraries): a map that JS hands to a module.
 */
package com.facebook.react.bridge;

/**
 * Lacks React Native's getInt, isNull and toHashMap.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    boolean getBoolean(String name);

    double getDouble(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();
}
