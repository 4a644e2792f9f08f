/*
 * Receives page messages on the WebView's script thread, where it parses them and stops the ready
 * timer. It then posts the dispatch to handler, so listener calls run on that handler's thread.
 * The last message lives in a shared Ref.ObjectRef rather than a field, so every instance built
 * with the same Ref shares the repeat check. Text that does not parse is reported through
 * errorManager and never dispatched; an unknown event name is only logged.
 */
package com.telvovan.sdk.private_.callbacks

import android.content.Context
import android.os.Handler
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.telvovan.sdk.ArkoseChallengeResponse
import com.telvovan.sdk.ArkoseConfig
import com.telvovan.sdk.kotlinfirst.presentation.challengeListener
import com.telvovan.sdk.kotlinfirst.presentation.getLayoutParamsToResize
import com.telvovan.sdk.private_.core.ErrorManager
import com.telvovan.sdk.private_.core.TimeoutCounter
import com.telvovan.sdk.private_.util.Logger
import org.json.JSONException
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The page's "ARKOSE" object. The page posts each event as JSON, {"event": name, "data": {...}};
 * a message equal to the last one is skipped, and each event is handed to [challengeListener] on
 * the main thread.
 */
class ChallengeJavascriptInterface(
    private val lastMessage: Ref.ObjectRef<String>,
    private val onReadyCallback: () -> Unit,
    private val timeoutUntilReady: TimeoutCounter,
    private val handler: Handler,
    private val webView: WebView,
    private val requestId: Int,
    private val config: ArkoseConfig,
    private val context: Context,
    private val errorManager: ErrorManager,
) {
    @JavascriptInterface
    fun postMessage(message: String) {
        // Compared as raw text before parsing: a message identical to the previous one, valid or
        // not, is dropped with no report.
        if (message == lastMessage.element) return
        // Stored before parsing, so even a message that fails to parse becomes the one the next
        // message is compared to.
        lastMessage.element = message
        val json = try {
            JSONObject(message)
        } catch (e: JSONException) {
            // The error is reported through the handler, on the same thread where events are
            // dispatched.
            handler.post { errorManager.reportError(JSONObject().put("error", "Invalid message from the page").toString()) }
            return
        }
        // A message with no event key falls to the else branch below and is logged as unknown.
        val event = json.optString("event")
        // optJSONObject gives null when data is missing or not an object, so listeners get an
        // empty JSONObject instead; the cause is always null here.
        val response = ArkoseChallengeResponse(json.optJSONObject("data") ?: JSONObject(), null)
        // Stopped on the script thread, so the ready limit ends when the message arrives rather
        // than when the handler gets to it.
        if (event == "ready") timeoutUntilReady.stop()
        Logger.log(Log.INFO, TAG, "Challenge $requestId: $event")
        handler.post {
            // challengeListener is read when the post runs, not when the message arrived; if it is
            // null at that point, the event is dropped.
            val listener = challengeListener ?: return@post
            when (event) {
                "ready" -> {
                    // onReadyCallback always runs before the listener's onReady.
                    onReadyCallback()
                    listener.onReady()
                }
                "show" -> listener.onShow()
                "shown" -> listener.onShown(response)
                "hide" -> listener.onHide(response)
                "reset" -> listener.onReset()
                "suppress" -> listener.onSuppress(response)
                "completed" -> listener.onCompleted(response)
                "failed" -> listener.onFailed(response)
                "error" -> listener.onError(response)
                "warning" -> listener.onWarning(response)
                "resize" -> {
                    // The WebView is resized only when getLayoutParamsToResize returns params,
                    // e.g. for the example's 300px by 400px data; the listener is told after.
                    getLayoutParamsToResize(response, context, webView)?.let { webView.layoutParams = it }
                    listener.onResize(response)
                }
                "viewFramePosition" -> listener.onViewFramePosition(response)
                "sessionAuthorized" -> listener.onSessionAuthorized(response)
                else -> Logger.log(Log.WARN, TAG, "Unknown event from the page: $event")
            }
        }
    }

    companion object {
        private const val TAG = "ArkoseChallenge"
    }
}
