/*
 * Constructing this object immediately starts a verdict request, forwarding the key and callback
 * to the shared client.
 */
package com.telvovan.sdk

import com.telvovan.sdk.private_.core.PlayIntegrityClient

internal class PlayIntegrityManager(publicKey: String?, onResponse: (verdict: String, verdictMsg: String?) -> Unit) {

    init {
        PlayIntegrityClient.get().request(publicKey, onResponse)
    }
}
