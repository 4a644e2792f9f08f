/*
 * Produces the JSON that ChallengeTest finds inside the page's resetSession call; keys come out in
 * put order, so apiKey leads.
 */
package com.telvovan.sdk.private_.core

import com.telvovan.sdk.ArkoseConfig
import org.json.JSONException
import org.json.JSONObject

/** Writes the config as the JSON object literal that the page's resetSession takes. */
class ConfigSerializer {
    fun serialize(config: ArkoseConfig): String = try {
        // JSONObject.put with a null value removes the key, so unset config fields are left out
        // rather than written as null.
        JSONObject()
            .put("apiKey", config.apiKey)
            .put("apiBaseUrl", config.apiBaseUrl)
            .put("apiFile", config.apiFile)
            .put("blob", config.blobData)
            .put("language", config.language)
            .put("noSuppress", config.noSuppress)
            .put("styleTheme", config.styleTheme)
            .toString()
    } catch (e: JSONException) {
        ""
    }
}
