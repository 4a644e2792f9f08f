/*
 * A process-wide singleton whose setup replaces any earlier Session with a new one for the given
 * application.
 */
package com.telvovan.sdk.private_.session

import android.app.Application
import com.telvovan.sdk.kotlinfirst.presentation.challengeListener
import com.telvovan.sdk.kotlinfirst.presentation.job

/** Holds the SDK's session once ArkoseManager.initialize has set it up with the application. */
class ChallengeSessionManager private constructor() {
    var session: Session? = null
        private set

    fun setup(application: Application) {
        session = Session(application)
    }

    class Session(val application: Application) {
        /** Drops what a previous challenge left behind: its ready timer and its event route. */
        fun clear() {
            // Cancelling the shared job first stops a pending ready timeout; nulling job and
            // challengeListener keeps the next challenge from reaching the old ones.
            job?.cancel()
            job = null
            challengeListener = null
        }
    }

    companion object {
        private val instance = ChallengeSessionManager()

        @JvmStatic
        fun get() = instance
    }
}
