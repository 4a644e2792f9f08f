/*
 * Stand-in for React Native's ReactModule, which can't run on a JVM (the real bridge loads native
 * libraries): names a native module for JS.
 */
package com.facebook.react.module.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Has only name, unlike React Native's.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactModule {
    String name();
}
