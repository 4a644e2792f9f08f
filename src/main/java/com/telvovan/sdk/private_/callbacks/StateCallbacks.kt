/*
 * Small function objects that the challenge screen passes around in place of lambdas; each closes
 * over the Compose MutableState flags it flips. Writing a MutableState value makes any composition
 * that reads it recompose. DismissCallback is the shared ending: ErrorCallback runs it after
 * reporting. BackPressHandler does its first step itself, then hands onDismiss on to
 * handleArkoseChallengeDismissal.
 */
package com.telvovan.sdk.private_.callbacks

import android.util.Log
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.telvovan.sdk.ArkoseChallengeResponse
import com.telvovan.sdk.kotlinfirst.presentation.handleArkoseChallengeDismissal
import com.telvovan.sdk.private_.core.TimeoutCounter
import com.telvovan.sdk.private_.util.Logger

/** Marks that the page did not report ready in time. */
class ReadyStateSetter(private val isReadyTimedOut: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isReadyTimedOut.value = true
    }
}

/** Marks that the client API used up its retries. */
class RetryStateCallback(private val isClientTimedOut: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        isClientTimedOut.value = true
    }
}

/** Takes the WebView out of the screen and dismisses the challenge. */
class DismissCallback(private val showWebView: MutableState<Boolean>, private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before onDismiss, so dismissal code already sees the WebView as off
        // the screen.
        showWebView.value = false
        onDismiss()
    }
}

/** Reports an error that ends the challenge, then dismisses it. */
class ErrorCallback(
    val onError: (ArkoseChallengeResponse) -> Unit,
    private val showWebView: MutableState<Boolean>,
    private val onDismiss: () -> Unit,
) : (ArkoseChallengeResponse) -> Unit {
    override fun invoke(response: ArkoseChallengeResponse) {
        // The error is reported before dismissal, so onError sees the challenge still in place.
        onError(response)
        // A new DismissCallback each time; it keeps no state of its own, so this is the same as
        // running its two steps here.
        DismissCallback(showWebView, onDismiss)()
    }
}

/** Runs when the WebView leaves the screen: stops the ready time limit and forgets the WebView. */
class ChallengeUpdateListener(
    private val timeoutUntilReady: TimeoutCounter,
    private val webViewState: MutableState<WebView?>,
) : (WebView) -> Unit {
    override fun invoke(webView: WebView) {
        timeoutUntilReady.stop()
        // Clearing webViewState drops the screen's hold on this WebView; the next WebViewFactory
        // run stores a new one.
        webViewState.value = null
    }
}

/** The back button: takes the WebView away, then reports the dismissal as error or onHide. */
class BackPressHandler(
    private val showWebView: MutableState<Boolean>,
    private val isSessionAuthorized: MutableState<Boolean>,
    private val onError: (ArkoseChallengeResponse) -> Unit,
    private val isChallengeShown: MutableState<Boolean>,
    private val isShowing: MutableState<Boolean>,
    private val onHide: (ArkoseChallengeResponse?) -> Unit,
    private val hideResponse: MutableState<ArkoseChallengeResponse?>,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The WebView is hidden first; handleArkoseChallengeDismissal then reads the session,
        // shown and showing flags and is given onDismiss to finish.
        showWebView.value = false
        handleArkoseChallengeDismissal(isSessionAuthorized, onError, isChallengeShown, isShowing, onHide, hideResponse, onDismiss)
    }
}

/** What the screen does with the shown response when no one else takes it: it logs it. */
class DefaultChallengeListener private constructor() : (ArkoseChallengeResponse) -> Unit {
    override fun invoke(response: ArkoseChallengeResponse) {
        Logger.log(Log.INFO, "ArkoseChallenge", "Session authorized: " + response.response)
    }

    companion object {
        /**
         * It keeps no state, so this one instance serves every screen, and the private constructor
         * stops others being made.
         */
        val instance = DefaultChallengeListener()
    }
}
