/*
 * Its one threshold is global, so setting logLevel from anywhere changes what every later call
 * writes.
 */
package com.telvovan.sdk.private_.util

import android.util.Log

/**
 * The SDK's log: writes to Android's log what is at or above [logLevel]; ArkoseManager.NONE (15)
 * lies above every level and so silences it. Java reaches it as `Logger.instance`.
 */
object Logger {
    @JvmField
    val instance = this

    @JvmStatic
    var logLevel: Int = Log.INFO

    @JvmStatic
    @JvmOverloads
    fun log(level: Int, tag: String, msg: String?, throwable: Throwable? = null) {
        // With logLevel WARN (5), a DEBUG (3) call returns here and an ERROR (6) call is written.
        if (level < logLevel) return
        // A null msg prints as "null"; a throwable's stack trace follows on its own line.
        val text = if (throwable == null) msg.toString() else msg + "\n" + Log.getStackTraceString(throwable)
        Log.println(level, tag, text)
    }
}
