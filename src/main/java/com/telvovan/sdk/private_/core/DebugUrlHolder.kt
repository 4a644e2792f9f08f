/*
 * One process-wide value written by setUrl and read by PlayIntegrityClient; null until set.
 */
package com.telvovan.sdk.private_.core

/** The URL of the check service, derived from the config's apiBaseUrl. */
internal object DebugUrlHolder {
    var debugUrl: String? = null
        private set

    fun setUrl(url: String) {
        debugUrl = url
    }
}
