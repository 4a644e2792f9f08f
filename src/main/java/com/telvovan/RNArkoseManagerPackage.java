/*
 * Hands React Native exactly one native module, an RNArkoseManagerModule bound to the context it
 * is given. A new module is made on every call.
 */
package com.telvovan;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * What a React Native app registers to get RNArkoseManagerModule.
 */
public class RNArkoseManagerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new RNArkoseManagerModule(reactContext));
    }
}
