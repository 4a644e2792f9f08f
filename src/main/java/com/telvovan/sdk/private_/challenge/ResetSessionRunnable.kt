/*
 * Adapts the fragment's resetSession to Runnable; run() only forwards the call.
 */
package com.telvovan.sdk.private_.challenge

/** Resets the session of a challenge's page; run on the UI thread. */
class ResetSessionRunnable(private val fragment: ChallengeFragment) : Runnable {
    override fun run() = fragment.resetSession()
}
