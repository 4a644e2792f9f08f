/*
 * Stand-in for React Native's ReactPackage, which can't run on a JVM (the real bridge loads native
 * libraries): what an app registers to get the native modules of a library.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
