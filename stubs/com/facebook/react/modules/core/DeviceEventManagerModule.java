/*
 * Stand-in for React Native's DeviceEventManagerModule, which can't run on a JVM (the real bridge loads native
 * libraries): its RCTDeviceEventEmitter is the JS side that takes the events of a module; the host sets one up.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
