/*
 * Subclasses expose their raw integer only through isEnabled, so negative values also count as on.
 */
package com.telvovan.sdk.private_.core

/** A feature flag: 0 is off, any other value on. */
internal open class FeatureFlagBase(private val value: Int) {
    val isEnabled: Boolean
        get() = value != 0
}
