package com.telvovan.sdk.kotlinfirst.di

import com.telvovan.sdk.private_.core.FeatureFlagBase

/**
 * Feature flags used by the library.
 */
internal object FeatureFlag {
    /**
     * With this flag off, runPlayIntegrityCheck only logs and never calls back.
     */
    object MICS : FeatureFlagBase(0)
}
