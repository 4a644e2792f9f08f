/*
 * Process-wide slot written by setApplication; PlayIntegrityClient reads its packageName, which
 * stays null until then.
 */
package com.telvovan.sdk.private_.core

import android.app.Application

/** The host application, kept for the integrity check. */
internal object AppContextHolder {
    var context: Application? = null
        private set

    fun setApplication(application: Application) {
        context = application
    }
}
