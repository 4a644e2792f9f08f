/*
 * Its only behaviour is reporting a failed page load as an error response through errorCallback.
 */
package com.telvovan.sdk.private_.core

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.telvovan.sdk.ArkoseChallengeResponse
import com.telvovan.sdk.private_.callbacks.ErrorCallback
import org.json.JSONObject

/** The challenge WebView's client: a page that fails to load is reported through errorCallback. */
class WebChallengeClient(val context: Context, val errorCallback: ErrorCallback) : WebViewClient() {
    @Deprecated("Called for the main page only, which is what fails a challenge")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // The text lands under the "error" key, e.g. "Page load failed:
        // net::ERR_NAME_NOT_RESOLVED"; a null description prints as "null".
        errorCallback(ArkoseChallengeResponse(JSONObject().put("error", "Page load failed: $description"), null))
    }
}
