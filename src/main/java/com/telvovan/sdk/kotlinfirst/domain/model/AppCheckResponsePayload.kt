/*
 * Models a check response as nested data classes: a success flag and message, an optional result,
 * and, inside that, optional per-check details.
 */
package com.telvovan.sdk.kotlinfirst.domain.model

/**
 * Internal data class representing the response payload of a check.
 */
internal data class AppCheckResponsePayload(
    val success: Boolean,
    val message: String,
    val data: DataPayload? = null,
) {
    data class DataPayload(
        val id: String,
        val checkResult: String,
        val details: Details? = null
    ) {
        /**
         * Each field defaults to null, so any subset may be absent.
         */
        data class Details(
            val certCheck: String? = null,
            val deviceCheck: String? = null,
            val activityLevel: String? = null,
            val accountCheck: String? = null,
            val riskLevel: String? = null
        )
    }
}
