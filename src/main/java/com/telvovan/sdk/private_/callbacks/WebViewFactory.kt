/*
 * Serves as a (Context) -> WebView function; each call builds a new WebView and sets up how the
 * page talks to the screen. It replaces the global challengeListener with one that maps the page's
 * events onto this screen's callbacks and MutableState flags. It then registers the bridge and
 * either loads the page or dismisses at once. The listener is set before the page loads, so the
 * first events find it; a later call replaces it for every WebView, since
 * ChallengeJavascriptInterface reads the global at dispatch.
 */
package com.telvovan.sdk.private_.callbacks

import android.content.Context
import android.util.Log
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.telvovan.sdk.ArkoseChallengeResponse
import com.telvovan.sdk.ArkoseConfig
import com.telvovan.sdk.kotlinfirst.presentation.challengeListener
import com.telvovan.sdk.kotlinfirst.presentation.loadHtml
import com.telvovan.sdk.kotlinfirst.presentation.setupJavascriptInterface
import com.telvovan.sdk.private_.core.ChallengeListener
import com.telvovan.sdk.private_.core.ErrorManager
import com.telvovan.sdk.private_.core.TimeoutCounter
import com.telvovan.sdk.private_.core.WebChallengeClient
import com.telvovan.sdk.private_.util.Logger

/**
 * Makes the challenge WebView: loads the page filled from the config, registers the ARKOSE bridge
 * and routes the page's events to the screen's callbacks and state flags.
 */
class WebViewFactory(
    private val webViewState: MutableState<WebView?>,
    private val errorManager: ErrorManager,
    private val config: ArkoseConfig,
    private val onError: (ArkoseChallengeResponse) -> Unit,
    private val requestId: Int,
    private val timeoutUntilReady: TimeoutCounter,
    private val challengeClient: WebChallengeClient,
    private val onCompleted: (ArkoseChallengeResponse) -> Unit,
    private val isSessionAuthorized: MutableState<Boolean>,
    private val onReady: () -> Unit,
    private val isChallengeShown: MutableState<Boolean>,
    private val onShow: () -> Unit,
    private val isShowing: MutableState<Boolean>,
    private val onSessionAuthorized: (ArkoseChallengeResponse) -> Unit,
    private val hideResponse: MutableState<ArkoseChallengeResponse?>,
    private val onHide: (ArkoseChallengeResponse?) -> Unit,
    private val onReset: () -> Unit,
    private val onSuppress: (ArkoseChallengeResponse) -> Unit,
    private val onFailure: (ArkoseChallengeResponse) -> Unit,
    private val onWarning: (ArkoseChallengeResponse) -> Unit,
    private val onResize: (ArkoseChallengeResponse) -> Unit,
    private val onViewFramePosition: (ArkoseChallengeResponse) -> Unit,
    private val showWebView: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView {
        val webView = WebView(context)
        // JavaScript lets the page's script run and reach the ARKOSE bridge; DOM storage gives
        // that script localStorage and sessionStorage.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (!config.userAgent.isNullOrEmpty()) webView.settings.userAgentString = config.userAgent
        webView.webViewClient = challengeClient
        challengeListener = object : ChallengeListener {
            override fun onReady() = onReady.invoke()

            override fun onShow() {
                // isShowing is set before the screen's onShow runs, so onShow already reads it as
                // true.
                isShowing.value = true
                onShow.invoke()
            }

            // The page shows the challenge once the session is authorised.
            override fun onShown(response: ArkoseChallengeResponse) {
                isChallengeShown.value = true
                onSessionAuthorized.invoke(response)
            }

            override fun onSessionAuthorized(response: ArkoseChallengeResponse) {
                // Only the flag changes here, and no callback runs; BackPressHandler later passes
                // this flag to handleArkoseChallengeDismissal.
                isSessionAuthorized.value = true
            }

            override fun onHide(response: ArkoseChallengeResponse?) {
                // The response is kept in hideResponse before onHide and dismissal, so it is also
                // there for the dismissal handling BackPressHandler gets.
                hideResponse.value = response
                onHide.invoke(response)
                DismissCallback(showWebView, onDismiss)()
            }

            override fun onReset() = onReset.invoke()

            override fun onSuppress(response: ArkoseChallengeResponse) = onSuppress.invoke(response)

            override fun onCompleted(response: ArkoseChallengeResponse) {
                // Completion stores its response in hideResponse too; until a hide event
                // overwrites it, a back-press dismissal gets the completion data.
                hideResponse.value = response
                onCompleted.invoke(response)
            }

            override fun onFailed(response: ArkoseChallengeResponse) = onFailure(response)

            // Page errors go to errorManager as the response's JSON text, not straight to onError.
            override fun onError(response: ArkoseChallengeResponse) = errorManager.reportError(response.response.toString())

            override fun onWarning(response: ArkoseChallengeResponse) {
                onWarning.invoke(response)
                // Each warning also counts as one retry on errorManager's retryCounter, after the
                // warning callback has run.
                errorManager.retryCounter.retry()
            }

            override fun onResize(response: ArkoseChallengeResponse) = onResize.invoke(response)

            override fun onViewFramePosition(response: ArkoseChallengeResponse) = onViewFramePosition.invoke(response)

            // A cancel is handled like the back button: a new BackPressHandler over the same flags
            // runs at once.
            override fun onCancel() = BackPressHandler(
                showWebView, isSessionAuthorized, onError, isChallengeShown, isShowing, onHide, hideResponse, onDismiss
            ).invoke()
        }
        // The ready callback given here only logs; the screen's onReady is reached through
        // challengeListener instead.
        setupJavascriptInterface(
            { Logger.log(Log.INFO, "ArkoseChallenge", "Challenge $requestId is ready") },
            context, config, requestId, webView, timeoutUntilReady, errorManager
        )
        val html = context.loadHtml(config, onError)
        // With no HTML to load, the screen is dismissed at once; the WebView is still stored and
        // returned below.
        if (html.isEmpty()) {
            DismissCallback(showWebView, onDismiss)()
        } else {
            // apiBaseUrl becomes the base URL, so the page's relative references resolve against
            // it; no history URL is given.
            webView.loadDataWithBaseURL(config.apiBaseUrl, html, "text/html", "UTF-8", null)
        }
        // Stored whether or not the page loaded, so ChallengeUpdateListener always has a value to
        // clear.
        webViewState.value = webView
        return webView
    }
}
