/*
 * Bundles web-platform traits of an application; every field is nullable, so any trait can be
 * absent.
 */
package so.prelude.android.sdk

data class ApplicationWebPlatform(
    val userAgent: String?,
    val connectionType: String?,
    val rtt: Int?,
    val cookiesEnabled: Boolean?,
    val indexedDbEnabled: Boolean?,
    val localStorageEnabled: Boolean?,
    val doNotTrack: String?,
    val multiTouchDevice: Boolean?,
    val mediaCapabilities: String?,
    val maybeHeadless: Boolean?,
    val pluginsDigest: String?,
    val webGlEnabled: Boolean?,
) {
    /**
     * The empty companion gives extension functions a place to attach to the type itself.
     */
    companion object {}
}
