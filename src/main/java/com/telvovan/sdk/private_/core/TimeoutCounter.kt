/*
 * The timer starts on the main dispatcher as soon as the counter is built. It is also stored in
 * the shared job, so Session.clear can cancel it as well. With 1000, onTimeout runs a second later
 * unless stop() comes first.
 */
package com.telvovan.sdk.private_.core

import com.telvovan.sdk.kotlinfirst.presentation.job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Calls onTimeout once when timeoutMillis pass before stop(); 0 or less sets no limit. */
class TimeoutCounter(timeoutMillis: Int, onTimeout: () -> Unit) {
    private val timer: Job? = if (timeoutMillis > 0) {
        CoroutineScope(Dispatchers.Main).launch {
            delay(timeoutMillis.toLong())
            onTimeout()
        }.also { job = it }
    } else null

    fun stop() {
        timer?.cancel()
    }
}
