package com.telvovan.sdk

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.telvovan.sdk.activities.ShowEnforcementActivity
import com.telvovan.sdk.kotlinfirst.di.FeatureFlag
import com.telvovan.sdk.kotlinfirst.domain.model.CheckResult
import com.telvovan.sdk.private_.common.FallbackVerdicts
import com.telvovan.sdk.private_.common.toDebugUrl
import com.telvovan.sdk.private_.core.AppContextHolder
import com.telvovan.sdk.private_.core.DebugUrlHolder
import com.telvovan.sdk.private_.request.EnforcementRequest
import com.telvovan.sdk.private_.session.ChallengeSessionManager
import com.telvovan.sdk.private_.util.Logger
import com.telvovan.sdk.private_.util.PlayIntegrityCache

/**
 * Entry point of this SDK.
 * The [initialize] function should be called before calling [showEnforcementChallenge]
 */
object ArkoseManager {
    /**
     * 15 lies outside INFO..ERROR, so setLogLevel accepts it only through its separate check.
     */
    const val NONE = 15

    const val INFO = Log.INFO

    const val WARN = Log.WARN

    const val ERROR = Log.ERROR

    internal lateinit var config: ArkoseConfig

    /**
     * Sets this SDK's log level.
     * To disable logging, set the log level to [NONE].
     */
    @JvmStatic
    fun setLogLevel(logLevel: Int) {
        // Android's INFO..ERROR spans 4 to 6, so DEBUG and VERBOSE are rejected and the previous
        // level stays.
        if (logLevel in INFO..ERROR || logLevel == NONE) {
            Logger.logLevel = logLevel
        } else {
            Logger.log(ERROR, "ArkoseManager", "Invalid log level specified in setLogLevel(), ignoring.")
        }
    }

    /**
     * Stores the config used by the challenges created afterwards.
     *
     * @param config your ArkoseConfig object
     */
    @JvmStatic
    fun initialize(config: ArkoseConfig) {
        this.config = config
    }

    /**
     * Stores the config and sets up the SDK with the given application.
     *
     * @param config your ArkoseConfig object
     * @param application your Application object
     */
    @JvmStatic
    fun initialize(config: ArkoseConfig, application: Application) {
        this.config = config

        // Create SharedPrefs instance if null
        val context: Context = application.applicationContext
        // Only the first initialize with an application creates the prefs; later calls keep the
        // existing instance.
        if (PlayIntegrityCache.prefs == null) {
            PlayIntegrityCache.prefs = context.getSharedPreferences("TelvoVanSDK", Context.MODE_PRIVATE)
        }

        // Without an API key, the application and debug URL holders are left unset.
        if (config.apiKey != null) {
            AppContextHolder.setApplication(application)
            DebugUrlHolder.setUrl(config.apiBaseUrl.toDebugUrl())
        }
        ChallengeSessionManager.get().setup(application)
    }

    @JvmStatic
    fun runPlayIntegrityCheck(onResponse: OnPlayIntegrityResponse) {
        // When MICS is disabled, onResponse is never called.
        if(FeatureFlag.MICS.isEnabled) {
            try {
                // A missing timestamp defaults to "0", so the age exceeds an hour and a fresh
                // verdict is fetched.
                val lastUsed = PlayIntegrityCache.prefs
                    .getString("PLAY_INTEGRITY_TIMESTAMP", "0")
                val currentTime = System.currentTimeMillis()
                // A cached verdict is reused for one hour
                if (currentTime - lastUsed!!.toLong() > 3600 * 1000L) {
                    Logger.log(Log.INFO, "MICS", "Fetching verdict from MICS")
                    // Reads config, so initialize must have run first or the lateinit access
                    // throws.
                    PlayIntegrityManager(config.apiKey) { verdict, message ->
                        handleVerdict(onResponse, verdict, message)
                    }
                } else {
                    Logger.log(Log.INFO, "MICS", "Fetching verdict from cache")
                    // Only PASSED verdicts are ever cached, so a hit within the hour returns
                    // PASSED.
                    val cachedVerdict = PlayIntegrityCache.prefs
                        .getString("PLAY_INTEGRITY_VERDICT", CheckResult.UNDEFINED.name)
                    val cachedVerdictMsg =
                        PlayIntegrityCache.prefs.getString("PLAY_INTEGRITY_VERDICT_MSG", null)
                    Logger.log(Log.INFO, "MICS", "Received verdict from cache")
                    onResponse.onResponse(cachedVerdict!!, cachedVerdictMsg)
                }
            } catch (e: NoClassDefFoundError) {
                // Absent MICS classes surface here at runtime; the caller gets a fallback verdict
                // instead of a crash.
                e.printStackTrace()
                // Fallback verdict if MICS is not available
                val fallback = FallbackVerdicts.unavailable
                onResponse.onResponse(fallback.first, fallback.second)
            }
        } else {
            Logger.log(Log.INFO, "MICS", "MICS is not available yet")
        }
    }
    /**
     * Non-passing verdicts are not cached, so the next call fetches again.
     */
    private fun handleVerdict(onResponse: OnPlayIntegrityResponse, verdict: String, verdictMsg: String?) {
        if (verdict == CheckResult.PASSED.name) {
            PlayIntegrityCache.putString("PLAY_INTEGRITY_TIMESTAMP", System.currentTimeMillis().toString())
            PlayIntegrityCache.putString("PLAY_INTEGRITY_VERDICT", verdict)
            PlayIntegrityCache.putString("PLAY_INTEGRITY_VERDICT_MSG", verdictMsg)
        }
        Logger.log(Log.INFO, "MICS", "Received verdict from MICS")
        onResponse.onResponse(verdict, verdictMsg)
    }


    fun interface OnPlayIntegrityResponse {
        fun onResponse(verdict: String, verdictMsg: String?)
    }

    /**
     * Creates an enforcement challenge with the stored config and no activity reference.
     */
    @JvmStatic
    fun createEnforcementChallenge(): ArkoseChallenge {
        // Clearing the previous session first keeps its state out of the new challenge.
        val currentConfig = config
        ChallengeSessionManager.get().session?.clear()
        val challenge = ArkoseChallenge()
        challenge.showChallengeImpl(currentConfig, null, false)
        return challenge
    }

    /**
     * Creates an enforcement challenge with the stored config and the given activity as reference.
     */
    @JvmStatic
    fun createEnforcementChallenge(activity: FragmentActivity): ArkoseChallenge {
        val currentConfig = config
        ChallengeSessionManager.get().session?.clear()
        val challenge = ArkoseChallenge()
        challenge.showChallengeImpl(currentConfig, activity, false)
        return challenge
    }

    @JvmStatic
    fun createEnforcementChallengeWithoutActivityRef(context: Context, request: EnforcementRequest) {
        // The context may not be an Activity, and starting an activity from one requires
        // FLAG_ACTIVITY_NEW_TASK.
        val showActivityIntent = Intent(context, ShowEnforcementActivity::class.java)
        showActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(showActivityIntent)
    }

    /**
     * Creates an enforcement challenge with the stored config and shows it with the given
     * activity as reference.
     */
    @JvmStatic
    fun showEnforcementChallenge(activity: FragmentActivity): ArkoseChallenge {
        val currentConfig = config
        ChallengeSessionManager.get().session?.clear()
        val challenge = ArkoseChallenge()
        challenge.showChallengeImpl(currentConfig, activity, true)
        return challenge
    }

    /**
     * Enables updating the config for an ongoing enforcement challenge session.
     *
     * @param updatedConfig the config with the updated values
     * @param challenge the [ArkoseChallenge] whose session is reset with [updatedConfig]
     */
    @JvmStatic
    fun updateConfig(updatedConfig: ArkoseConfig?, challenge: ArkoseChallenge?) {
        if (updatedConfig == null) {
            Logger.log(ERROR, "ArkoseManager", "ArkoseConfig should not be null")
            return
        }

        // An instanceId of 0 is treated the same as a missing challenge.
        if (challenge == null || challenge.instanceId == 0) {
            Logger.log(ERROR, "ArkoseManager", "ArkoseChallenge should not be null")
            return
        }

        // Both matches compare against the old config, so they must be computed before it is
        // replaced; a null key or theme never matches.
        val apiKeyMatches =
            updatedConfig.apiKey != null && updatedConfig.apiKey.equals(config.apiKey, ignoreCase = true)
        val styleThemeMatches =
            updatedConfig.styleTheme != null && updatedConfig.styleTheme.equals(config.styleTheme, ignoreCase = true)

        config = updatedConfig
        challenge.resetSessionWithConfig(updatedConfig, apiKeyMatches || styleThemeMatches)
    }
}
