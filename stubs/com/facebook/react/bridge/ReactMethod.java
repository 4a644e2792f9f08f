/*
 * Stand-in for React Native's ReactMethod, which can't run on a JVM (the real bridge loads native
 * libraries): marks a method that JS may call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lacks React Native's isBlockingSynchronousMethod option.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ReactMethod {
}
