/*
 * Plain constants with no fields or methods; their ordinals follow the declared order.
 */
package com.telvovan.sdk.kotlinfirst.domain.model

/** A verdict of the integrity check. */
internal enum class CheckResult {
    PASSED,
    UNAVAILABLE,
    UNDEFINED,
}
