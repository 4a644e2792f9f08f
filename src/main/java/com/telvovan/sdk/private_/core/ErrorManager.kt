/*
 * reportError stops both counters and the page load before reporting, so no timeout or
 * used-up-retry callback can fire after the error, and dismissal comes last.
 */
package com.telvovan.sdk.private_.core

import android.webkit.WebView
import com.telvovan.sdk.ArkoseChallengeResponse
import com.telvovan.sdk.private_.callbacks.DismissCallback
import org.json.JSONObject

/** Ends a challenge on an error: stops its counters, reports the error to onError and dismisses. */
class ErrorManager(
    private val webView: WebView?,
    private val timeoutCounter: TimeoutCounter,
    val retryCounter: RetryCounter,
    private val client: WebChallengeClient,
    private val dismissCallback: DismissCallback,
) {
    fun reportError(json: String) {
        timeoutCounter.stop()
        retryCounter.stop()
        webView?.stopLoading()
        // Malformed json makes JSONObject throw here, after the counters have stopped but before
        // the report and dismissal.
        client.errorCallback.onError(ArkoseChallengeResponse(JSONObject(json), null))
        dismissCallback()
    }
}
