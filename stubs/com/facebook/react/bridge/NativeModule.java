/*
 * Stand-in for React Native's NativeModule, which can't run on a JVM (the real bridge loads native
 * libraries): a module that JS reaches by its name.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
