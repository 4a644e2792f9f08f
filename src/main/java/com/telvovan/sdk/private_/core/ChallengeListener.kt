/*
 * ChallengeFragment forwards ChallengeCompose's callbacks here, and since the instance travels in
 * the fragment's arguments as a Serializable, implementations must be serializable.
 */
package com.telvovan.sdk.private_.core

import com.telvovan.sdk.ArkoseChallengeResponse

/**
 * The events that the challenge page reports through the ARKOSE bridge, and the dialog's cancel.
 */
interface ChallengeListener {
    fun onReady()
    fun onShow()
    fun onShown(response: ArkoseChallengeResponse)
    /**
     * Only onHide may get a null response; onReady, onShow and onReset get none.
     */
    fun onHide(response: ArkoseChallengeResponse?)
    fun onReset()
    fun onSuppress(response: ArkoseChallengeResponse)
    fun onCompleted(response: ArkoseChallengeResponse)
    fun onFailed(response: ArkoseChallengeResponse)
    fun onError(response: ArkoseChallengeResponse)
    fun onWarning(response: ArkoseChallengeResponse)
    fun onResize(response: ArkoseChallengeResponse)
    fun onViewFramePosition(response: ArkoseChallengeResponse)
    fun onSessionAuthorized(response: ArkoseChallengeResponse)

    /** The user cancelled the dialog, as by touching outside it. */
    fun onCancel()
}
