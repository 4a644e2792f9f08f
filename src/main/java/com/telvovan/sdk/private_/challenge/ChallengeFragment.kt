/*
 * Shows ChallengeCompose in a ComposeView and relays its callbacks to the listener taken from the
 * arguments. The config sits in Compose state, so resetSessionWithConfig only swaps the value and
 * lets the screen react. resetSession instead reaches the page directly by finding the WebView in
 * the view tree. onCreate must run before onCreateView, which reads config with !!.
 */
package com.telvovan.sdk.private_.challenge

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import com.telvovan.sdk.ArkoseConfig
import com.telvovan.sdk.kotlinfirst.presentation.ChallengeCompose
import com.telvovan.sdk.kotlinfirst.presentation.challengeListener
import com.telvovan.sdk.kotlinfirst.presentation.resetSession
import com.telvovan.sdk.private_.core.ChallengeListener

/**
 * Hosts the challenge screen, as a dialog or inline in a container. Its arguments carry the
 * config (KEY_CONFIG), the challenge's instance id (KEY_INSTANCE_ID) and the listener that the
 * screen's events go to (KEY_LISTENER).
 */
class ChallengeFragment : DialogFragment() {
    /**
     * Read inside setContent, so replacing the value recomposes ChallengeCompose; mutableStateOf
     * compares with equals by default, so an equal config causes no recomposition.
     */
    private val config = mutableStateOf<ArkoseConfig?>(null)
    /**
     * Read only when the page completes, not when composing; true makes a completion also dismiss
     * the fragment, after the listener has been told.
     */
    private var dismissOnEnd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the config only when none is set yet, so one handed over by resetSessionWithConfig
        // before onCreate is kept; a missing KEY_CONFIG argument fails the cast.
        if (config.value == null) config.value = requireArguments().getSerializable(KEY_CONFIG) as ArkoseConfig
        isCancelable = config.value!!.dismissChallengeOnTouchOutside
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = requireArguments()
        val instanceId = arguments.getInt(KEY_INSTANCE_ID)
        // The listener crosses the Bundle as a Serializable, so whoever builds the arguments must
        // pass a serializable implementation.
        val listener = arguments.getSerializable(KEY_LISTENER) as ChallengeListener
        // dialog is null when the fragment is shown inline, so this only touches the dialog
        // presentation.
        dialog?.setCanceledOnTouchOutside(config.value!!.dismissChallengeOnTouchOutside)
        return ComposeView(requireContext()).apply {
            setContent {
                // dismissAllowingStateLoss still works after the host has saved its state, where
                // dismiss would throw.
                ChallengeCompose(
                    onDismiss = { dismissAllowingStateLoss() },
                    config = config.value!!,
                    requestId = instanceId,
                    onCompleted = {
                        listener.onCompleted(it)
                        if (dismissOnEnd) dismissAllowingStateLoss()
                    },
                    onFailure = listener::onFailed,
                    onError = listener::onError,
                    onWarning = listener::onWarning,
                    onResize = listener::onResize,
                    onViewFramePosition = listener::onViewFramePosition,
                    onReady = listener::onReady,
                    onShow = listener::onShow,
                    onSessionAuthorized = listener::onShown,
                    onHide = listener::onHide,
                    onReset = listener::onReset,
                    onSuppress = listener::onSuppress,
                )
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Goes to the presentation's shared challengeListener rather than the argument listener;
        // once Session.clear has nulled it, a cancel reports nothing.
        challengeListener?.onCancel()
    }

    /** Hands a new config to the screen, which resets the page's session with it. */
    fun resetSessionWithConfig(newConfig: ArkoseConfig, dismissOnEnd: Boolean) {
        this.dismissOnEnd = dismissOnEnd
        config.value = newConfig
    }

    /** Resets the page's session with the current config. */
    fun resetSession() {
        // view is null before onCreateView and after the view is destroyed; findWebView then gives
        // null and the reset is skipped.
        view.findWebView()?.let { resetSession(it, config.value!!, true) }
    }

    /**
     * Depth-first in child order; the first WebView found wins.
     */
    private fun View?.findWebView(): WebView? = when (this) {
        is WebView -> this
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findWebView() }
        else -> null
    }

    companion object {
        const val KEY_CONFIG = "KEY_CONFIG"
        const val KEY_INSTANCE_ID = "KEY_INSTANCE_ID"
        const val KEY_LISTENER = "KEY_LISTENER"
    }
}
