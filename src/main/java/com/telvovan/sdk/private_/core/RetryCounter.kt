/*
 * retry() counts upward and calls onUsedUp once the count reaches retryCount; with 2, the second
 * call fires it.
 */
package com.telvovan.sdk.private_.core

/** Counts the client-API retries that the page reports and calls back once they are used up. */
class RetryCounter(private val retryCount: Int, private val onUsedUp: () -> Unit) {
    private var retries = 0
    private var stopped = false

    fun retry() {
        // After stop() or a fired onUsedUp every later call is a no-op, so onUsedUp runs at most
        // once.
        if (stopped) return
        // A retryCount of 0 or less fires on the first call.
        retries++
        if (retries >= retryCount) {
            stopped = true
            onUsedUp()
        }
    }

    fun stop() {
        stopped = true
    }
}
