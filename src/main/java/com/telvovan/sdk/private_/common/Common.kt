/*
 * toDebugUrl drops every trailing slash before appending, so "base/" and "base" both give
 * "base/check".
 */
package com.telvovan.sdk.private_.common

import com.telvovan.sdk.kotlinfirst.domain.model.CheckResult

/** The check service's address under an API base URL. */
internal fun String.toDebugUrl(): String = trimEnd('/') + "/check"

/**
 * PlayIntegrityClient falls back to this pair on any failure.
 */
internal object FallbackVerdicts {
    /** The verdict and message given when the check service cannot be reached. */
    val unavailable = Pair(CheckResult.UNAVAILABLE.name, "The integrity check service is unavailable")
}
