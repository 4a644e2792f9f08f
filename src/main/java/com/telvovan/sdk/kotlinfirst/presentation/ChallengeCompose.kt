/*
 * Hosts a web challenge inside Compose and routes its lifecycle back to the caller's callbacks.
 * The composable keeps its flags in remembered state and builds the client, the retry and
 * ready-timeout counters and an ErrorManager once. It then shows an AndroidView, whose WebView
 * comes from WebViewFactory, for as long as showWebView stays true. When the flags handed to
 * RetryStateCallback and ReadyStateSetter turn true, the next composition clears them and posts an
 * error report to the main thread. A different config passed in a later composition is pushed into
 * the page through a JavaScript resetSession call. The helpers below size the WebView from resize
 * responses, fill in the HTML template from the config and register the bridge object that the
 * page calls.
 */
package com.telvovan.sdk.kotlinfirst.presentation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.telvovan.sdk.ArkoseChallengeResponse
import com.telvovan.sdk.ArkoseConfig
import com.telvovan.sdk.private_.callbacks.BackPressHandler
import com.telvovan.sdk.private_.callbacks.ChallengeJavascriptInterface
import com.telvovan.sdk.private_.callbacks.ChallengeUpdateListener
import com.telvovan.sdk.private_.callbacks.DefaultChallengeListener
import com.telvovan.sdk.private_.callbacks.DismissCallback
import com.telvovan.sdk.private_.callbacks.ErrorCallback
import com.telvovan.sdk.private_.callbacks.ReadyStateSetter
import com.telvovan.sdk.private_.callbacks.RetryStateCallback
import com.telvovan.sdk.private_.callbacks.WebViewFactory
import com.telvovan.sdk.private_.core.ChallengeListener
import com.telvovan.sdk.private_.core.ConfigSerializer
import com.telvovan.sdk.private_.core.ErrorManager
import com.telvovan.sdk.private_.core.RetryCounter
import com.telvovan.sdk.private_.core.TimeoutCounter
import com.telvovan.sdk.private_.core.WebChallengeClient
import kotlinx.coroutines.Job
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import kotlin.jvm.internal.Ref

var challengeListener: ChallengeListener? = null
var job: Job? = null
@SuppressLint("JavascriptInterface")
@Composable
fun ChallengeCompose(
    modifier: Modifier = Modifier, // Optionally specify a custom modifier
    onDismiss: () -> Unit, //dismiss challenge
    config: ArkoseConfig,
    requestId: Int,
    onCompleted: (ArkoseChallengeResponse) -> Unit,
    onFailure: (ArkoseChallengeResponse) -> Unit,
    onError: (ArkoseChallengeResponse) -> Unit,
    onWarning: (ArkoseChallengeResponse) -> Unit,
    onResize: (ArkoseChallengeResponse) -> Unit,
    onViewFramePosition: (ArkoseChallengeResponse) -> Unit,
    onReady: () -> Unit,
    onShow: () -> Unit,
    onSessionAuthorized: (ArkoseChallengeResponse) -> Unit = DefaultChallengeListener.instance,
    onHide: (ArkoseChallengeResponse?) -> Unit,
    onReset: () -> Unit,
    onSuppress: (ArkoseChallengeResponse) -> Unit

) {
    //flag to track state
    val showWebView = remember { mutableStateOf(true) }

    //flag to handle auth success
    val isSessionAuthorized = remember { mutableStateOf(false) }

    // handleArkoseChallengeDismissal calls onHide only when this flag, isSessionAuthorized and
    // isShowing are all true, and reports an error otherwise.
    val isChallengeShown = remember { mutableStateOf(false) }

    val isShowing = remember { mutableStateOf(false) }

    //last applied config
    val configState = remember { mutableStateOf(config) }

    //the challenge WebView once it has been created
    val webViewState = remember { mutableStateOf<WebView?>(null) }

    // Check for recomposition with a changed config: show the WebView again and apply the new config

    if (configState.value != config) {
        // A changed config shows the WebView again, even after a dismissal set the flag to false.
        // configState is only updated inside compareConfig, which needs an existing WebView, so
        // without one this check runs again on every composition.
        showWebView.value = true
        println("Recomposition happened, flag set to true")

        webViewState.value?.let { webView ->
            compareConfig(webView, configState, config)
        }
    }

    //response handed to onHide when the challenge is dismissed
    val hideResponse = remember { mutableStateOf<ArkoseChallengeResponse?>(null) }
    // Created fresh on every composition; it is used only to post the timeout reports below onto
    // the main looper.
    val handler = Handler(Looper.getMainLooper())

    //handle timout until ready

    if (config.timeoutUntilReady < 0) {
        // This check is not remembered, so a negative timeout reports and dismisses again on every
        // recomposition for as long as that config is passed.
        sendError("Invalid timeout configuration: value must be 0 or greater.", onError)
        showWebView.value = false
        onDismiss()
    }

    val isClientTimedOut = remember { mutableStateOf(false) }


    val isReadyTimedOut = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // remember has no keys, so the context and callbacks captured in the first composition stay in
    // use even if later compositions pass different lambdas.
    val challengeClient = remember {
        WebChallengeClient(
            context,
            errorCallback = ErrorCallback(
                onError,
                showWebView,
                onDismiss,
            ))
    }

    // Reads clientAPIRetryCount only once; a later config does not rebuild this counter.
    val retryCounter = remember { RetryCounter(
        config.clientAPIRetryCount,
        RetryStateCallback(isClientTimedOut)) }

    // Reads timeoutUntilReady only once; a changed config does not rebuild this counter either.
    val timeoutUntilReady = remember { TimeoutCounter(
        config.timeoutUntilReady,
        ReadyStateSetter(isReadyTimedOut)) }

    // Its DismissCallback is given showWebView and onDismiss, so dismissal through ErrorManager
    // has access to the same flag that removes the AndroidView.
    val errorManager = remember { ErrorManager(
        null,
        timeoutUntilReady,
        retryCounter,
        challengeClient,
        DismissCallback(
            showWebView,
            onDismiss
        )) }

    //handle timeOuter for Challange
    if (isReadyTimedOut.value) {
        // The flag is cleared before posting, so each time it turns true produces exactly one
        // report. Otherwise every recomposition while it stayed true would post another one.
        // Posting also keeps reportError out of the composition pass.
        isReadyTimedOut.value = false
        handler.post {
            sendTimeoutError(errorManager)
        }
    }
    if (isClientTimedOut.value) {
        // The flag fed by the retry counter leads to the onReady-timeout message, while the
        // ready-timeout flag above leads to SDK_TIMEOUT.
        isClientTimedOut.value = false
        handler.post {
            sendReadyTimeoutError(errorManager)
        }
    }

    //load Web Challenge
    if (showWebView.value) {
        // The factory runs when this call enters composition. When showWebView turns false the
        // view leaves composition, and ChallengeUpdateListener receives it as onRelease together
        // with timeoutUntilReady and webViewState.
        AndroidView(
            factory = WebViewFactory(
                webViewState,
                errorManager,
                config,
                onError,
                requestId,
                timeoutUntilReady,
                challengeClient,
                onCompleted,
                isSessionAuthorized,
                onReady,
                isChallengeShown,
                onShow,
                isShowing,
                onSessionAuthorized,
                hideResponse,
                onHide,
                onReset,
                onSuppress,
                onFailure,
                onWarning,
                onResize,
                onViewFramePosition,
                showWebView,
                onDismiss
            ),
            modifier = modifier,
            onRelease = ChallengeUpdateListener(
                timeoutUntilReady,
                webViewState, )
        )
    }
    //handle back button
    BackHandler(
        enabled = config.enableBackButton,
        onBack = remember(
            showWebView,
            isSessionAuthorized,
            onError,
            isChallengeShown,
            isShowing,
            onHide,
            hideResponse,
            onDismiss
        ) {
            // Rebuilt only when one of the remember keys changes to a different object. Whether
            // the handler is enabled is re-read from config.enableBackButton on every composition.
            BackPressHandler(
                showWebView,
                isSessionAuthorized,
                onError,
                isChallengeShown,
                isShowing,
                onHide,
                hideResponse,
                onDismiss
            )
        }
    )
}

// Reports an error unless the challenge got far enough to be hidden, then dismisses it
internal fun handleArkoseChallengeDismissal(
    isSessionAuthorized: MutableState<Boolean>,
    onError: (ArkoseChallengeResponse) -> Unit,
    isChallengeShown: MutableState<Boolean>,
    isShowing: MutableState<Boolean>,
    onHide: (ArkoseChallengeResponse?) -> Unit,
    hideResponse: MutableState<ArkoseChallengeResponse?>,
    onDismiss: () -> Unit
) {
    // The three checks run in order and each failure sends the same message. For example,
    // authorized true, shown true and showing false gives the error rather than onHide.
    if (!isSessionAuthorized.value) {
        sendError("EC was dismissed before Ready", onError)
    } else if (!isChallengeShown.value) {
        sendError("EC was dismissed before Ready", onError)
    } else if (!isShowing.value) {
        sendError("EC was dismissed before Ready", onError)
    } else {
        // hideResponse may still be null here, which onHide's nullable parameter allows.
        onHide(hideResponse.value)
    }
    // Runs in every branch, so a dismissal always ends with onDismiss after either the error or
    // onHide.
    onDismiss()
}

// Computes the WebView size from the min/max/width/height values of the resize response
internal fun getLayoutParamsToResize(
    response: ArkoseChallengeResponse,
    context: Context,
    webView: WebView
): ViewGroup.LayoutParams? {
    // Stays null, and is returned as null, when the width has no recognised unit or when any step
    // throws. For example, a minWidth of "auto" fails toInt and lands in the catch.
    var params: ViewGroup.LayoutParams? = null
    try {
        // Screen width and height are converted to density-independent units, so the margins below
        // (30 and 70) are in those units. For example, 1080 px at density 2.7 gives 400.
        val screenWidth = (context.resources.displayMetrics.widthPixels /
                context.resources.displayMetrics.density).toInt()
        // Width leaves a margin of 30 below the screen width, and height is capped at 60% of the
        // screen height, both in dp. For example, 2400 px at density 2.7 gives a
        // maxAvailableHeight of 533.
        val maxAvailableWidth = screenWidth - 30
        val maxAvailableHeight = (context.resources.displayMetrics.heightPixels /
                context.resources.displayMetrics.density * 0.6).toInt()

        // A value such as "320px" becomes 320. An absent or empty value becomes 0, which below
        // means that bound is not set.
        val minWidth = if (response.response.has("minWidth")) {
            val minWidthStr = response.response.getString("minWidth")
            if (minWidthStr.isNotEmpty()) minWidthStr.replace("px", "").toInt() else 0
        } else {
            0
        }
        val maxWidth = if (response.response.has("maxWidth")) {
            val maxWidthStr = response.response.getString("maxWidth")
            if (maxWidthStr.isNotEmpty()) maxWidthStr.replace("px", "").toInt() else 0
        } else {
            0
        }
        val minHeight = if (response.response.has("minHeight")) {
            val minHeightStr = response.response.getString("minHeight")
            if (minHeightStr.isNotEmpty()) minHeightStr.replace("px", "").toInt() else 0
        } else {
            0
        }
        val maxHeight = if (response.response.has("maxHeight")) {
            val maxHeightStr = response.response.getString("maxHeight")
            if (maxHeightStr.isNotEmpty()) maxHeightStr.replace("px", "").toInt() else 0
        } else {
            0
        }
        val width = if (response.response.has("width")) response.response.getString("width") else ""
        val height = if (response.response.has("height")) response.response.getString("height") else ""

        var baseWidth = minWidth
        // With both bounds set and room for minWidth, the base is maxWidth when it fits, otherwise
        // screenWidth - 70. For example, screen 400, available 370, min 300 and max 500 gives 330.
        // When minWidth exceeds the available width, the base stays minWidth.
        if (minWidth != 0 && maxWidth != 0) {
            if (maxAvailableWidth >= minWidth) {
                baseWidth = if (maxAvailableWidth > maxWidth) maxWidth else screenWidth - 70
            }
        } else {
            baseWidth = screenWidth - 70
        }

        // vw is tested before %, and both are a percentage of baseWidth with integer division. For
        // example, "50%" on 330 gives 165. A width with none of the three units returns null and
        // leaves the layout untouched.
        val requestedWidth = if (width.contains("vw")) {
            width.replace("vw", "").toInt() * baseWidth / 100
        } else if (width.contains("%")) {
            width.replace("%", "").toInt() * baseWidth / 100
        } else if (width.contains("px")) {
            width.replace("px", "").toInt()
        } else {
            return params
        }

        // Same choice as the width, except that the fallbacks use maxAvailableHeight instead of
        // screenWidth - 70.
        var baseHeight = minHeight
        if (minHeight != 0 && maxHeight != 0) {
            if (maxAvailableHeight >= minHeight) {
                baseHeight = if (maxAvailableHeight > maxHeight) maxHeight else maxAvailableHeight
            }
        } else {
            baseHeight = maxAvailableHeight
        }

        // Unlike the width, an unrecognised height is not fatal: null falls back to baseHeight.
        val requestedHeight: Int? = if (height.contains("vh")) {
            height.replace("vh", "").toInt() * baseHeight / 100
        } else if (height.contains("%")) {
            height.replace("%", "").toInt() * baseHeight / 100
        } else if (height.contains("px")) {
            height.replace("px", "").toInt()
        } else {
            null
        }
        val targetHeight = requestedHeight ?: baseHeight

        // The width is only capped from above; nothing raises it to minWidth.
        val finalWidth = if (requestedWidth <= maxAvailableWidth) requestedWidth else maxAvailableWidth
        // coerceIn throws when baseHeight exceeds maxAvailableHeight, which happens when minHeight
        // stays as the base; the catch then yields null. For example, available 533, min 200, max
        // 400 and "50vh" gives 200, which is raised to 400 and then kept at 400.
        val finalHeight = if (maxHeight != 0) {
            val coercedHeight = targetHeight.coerceIn(baseHeight, maxAvailableHeight)
            if (coercedHeight <= maxHeight) coercedHeight else maxHeight
        } else {
            targetHeight
        }

        // Converts dp back to pixels and truncates. For example, 165 at density 2.7 gives 445.
        val widthPx = (finalWidth * context.resources.displayMetrics.density).toInt()
        val heightPx = (finalHeight * context.resources.displayMetrics.density).toInt()
        // The fields are set on the WebView's own LayoutParams object, so the returned value is
        // that same instance.
        val layoutParams: ViewGroup.LayoutParams = webView.layoutParams
        layoutParams.height = heightPx
        layoutParams.width = widthPx
        params = layoutParams
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return params
}

//send timeout error
private fun sendTimeoutError(errorManager : ErrorManager) {
    errorManager.reportError("{\"error\":\"SDK_TIMEOUT\"}")
}
//call on timeout
private fun sendReadyTimeoutError(errorManager: ErrorManager) {
    errorManager.reportError ( "{\"error\":\"ArkoseSDKException: Timeout waiting for onReady callback\"}")
}

fun compareConfig(
    webView: WebView,
    arkoseConfig: MutableState<ArkoseConfig>,
    newConfig: ArkoseConfig,

){

    if (arkoseConfig.value != newConfig) {
        println("Config has changed!")
        // shouldReset is true when the apiKey or the styleTheme changed, ignoring case. For
        // example, apiKey "ABC" to "abc" alone gives false.
        resetSession(
            webView,
            newConfig,
            !arkoseConfig.value.apiKey.equals(newConfig.apiKey, ignoreCase = true) ||
                    !arkoseConfig.value.styleTheme.equals(newConfig.styleTheme, ignoreCase = true)
        )

        // Stored after the reset is queued, so the next composition sees equal configs and does
        // not send it again.
        arkoseConfig.value = newConfig
    }
    else{
        println("Old and new Config are same!")

    }
}

/**
 * An empty serialization skips the page call entirely. Posting to the main looper keeps
 * evaluateJavascript on the UI thread, which WebView requires.
 */
fun resetSession(webView: WebView, config: ArkoseConfig, shouldReset: Boolean) {
    val json = ConfigSerializer().serialize(config)

    if(json.isNotEmpty()) {
        Handler(Looper.getMainLooper()).post {
            callResetSession(json,shouldReset,webView)
        }
    }
}

// Registers the "ARKOSE" bridge that the challenge page calls into
internal fun setupJavascriptInterface(
    callback: () -> Unit,
    context: Context,
    config: ArkoseConfig,
    requestId: Int,
    webView: WebView,
    timeoutUntilReady: TimeoutCounter,
    errorManager: ErrorManager
) {
    // A mutable holder shared with the bridge object. Its element is set before handing it over so
    // that it is initialised from the start.
    val lastMessage = Ref.ObjectRef<String>()
    lastMessage.element = ""
    val handler = Handler(Looper.getMainLooper())
    // Injected objects only appear in JavaScript after the page next loads, so this must run
    // before the challenge HTML is loaded. Pages reach the object as the global ARKOSE.
    webView.addJavascriptInterface(
        ChallengeJavascriptInterface(
            lastMessage,
            callback,
            timeoutUntilReady,
            handler,
            webView,
            requestId,
            config,
            context,
            errorManager
        ),
        "ARKOSE"
    )
}

private fun callResetSession(json : String, value : Boolean,webView: WebView){
    webView.evaluateJavascript("javascript: resetSession($json,$value)", null)
}

fun Context.loadHtml(config: ArkoseConfig, onError: (onErrorResponse: ArkoseChallengeResponse) -> Unit ): String {
    try {
        var html: String
        // The buffer is sized by available() and filled with one read. The bytes are decoded with
        // the platform default charset.
        val inputStream = assets.open("TelvoVanAPI.html")
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        html = String(buffer)
        // Every src="" in the template is replaced with base URL/key/file. The key is inserted
        // even when empty, before the check at the end.
        html =
            html.replace("src=\"\"", "src=\"" + config.apiBaseUrl + "/" +
                    config.apiKey + "/" +
                    config.apiFile + "\"")

        // blob
        if (config.blobData.isNotEmpty()) {
            // replace swaps every exact match; if the template lacks the placeholder text, the
            // HTML is left unchanged.
            html = html.replace("blob: \"\"", "blob: \"" + config.blobData + "\"")
        }
        // language
        if (config.language.isNotEmpty()) {
            html = html.replace("language: ''", "language: '" + config.language + "'")
        }
        // Nosuppress
        if (config.noSuppress) {
            // Both directions are rewritten so that the template ends up matching the config
            // whichever default it holds.
            html = html.replace("noSuppress: false", "noSuppress: true")
        } else {
            html = html.replace("noSuppress: true", "noSuppress: false")
        }
        // StyleTheme
        if (!TextUtils.isEmpty(config.styleTheme)) {
            html = html.replace("styleTheme: ''", "styleTheme: '" + config.styleTheme + "'")
        } else {
            // With no theme, the placeholder is removed together with its trailing comma, so the
            // script's object literal stays well formed.
            html =
                html.replace("styleTheme: '',", "")
        }
        // API
        if (config.apiKey.isNotEmpty()) {
            // An empty key sends an error and falls through to "", as an IOException does, so
            // callers must treat "" as a failed load.
            return html
        } else {
            sendError("API_KEY cannot be a null or empty string", onError)
        }

    } catch (e: IOException) {
        sendError( "HTML file access error.",onError)
    }
    return ""
}


/**
 * Wraps the message as {"error": message} in a response whose second argument is null. A
 * JSONException is printed, and onError is not called in that case.
 */
private fun sendError(errorString: String, onError: (onErrorResponse: ArkoseChallengeResponse) -> Unit) {
    try {
        val errorObject = JSONObject()
        errorObject.accumulate("error", errorString)
        onError(ArkoseChallengeResponse(errorObject,null))
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}
