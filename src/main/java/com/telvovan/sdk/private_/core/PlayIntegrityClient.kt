/*
 * request makes one JSON POST of the public key and package name to DebugUrlHolder's URL. It runs
 * on a new thread and calls onResponse on that thread, not the main thread. Every failure, a null
 * URL included, collapses into FallbackVerdicts.unavailable, so onResponse runs once per request
 * either way.
 */
package com.telvovan.sdk.private_.core

import com.telvovan.sdk.kotlinfirst.domain.model.AppCheckResponsePayload
import com.telvovan.sdk.private_.common.FallbackVerdicts
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** Asks the check service at DebugUrlHolder's URL for this app's verdict, off the main thread. */
internal class PlayIntegrityClient private constructor() {
    fun request(publicKey: String?, onResponse: (verdict: String, verdictMsg: String?) -> Unit) {
        thread {
            val verdict = try {
                val connection = URL(DebugUrlHolder.debugUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // JSONObject.put drops a key whose value is null, so a null publicKey or an unset
                // AppContextHolder leaves that field out.
                val body = JSONObject().put("publicKey", publicKey).put("packageName", AppContextHolder.context?.packageName)
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                // getInputStream throws for an HTTP error status, which lands in the fallback.
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                // The response must look like
                // {"success":true,"message":"…","data":{"id":"…","checkResult":"…"}}; any missing
                // field throws and falls back.
                val data = json.getJSONObject("data")
                val payload = AppCheckResponsePayload(
                    json.getBoolean("success"),
                    json.getString("message"),
                    AppCheckResponsePayload.DataPayload(data.getString("id"), data.getString("checkResult")),
                )
                Pair(payload.data!!.checkResult, payload.message)
            } catch (e: Exception) {
                FallbackVerdicts.unavailable
            }
            onResponse(verdict.first, verdict.second)
        }
    }

    companion object {
        /**
         * Eager singleton; the private constructor leaves get() as the only way to reach it.
         */
        private val instance = PlayIntegrityClient()

        fun get() = instance
    }
}
