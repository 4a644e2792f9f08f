/*
 * putString writes one key into the shared prefs; apply() updates memory at once and saves to disk
 * in the background.
 */
package com.telvovan.sdk.private_.util;

import android.content.SharedPreferences;

/**
 * Keeps the last integrity verdict. Java, so that Kotlin sees {@code prefs} as a platform type:
 * null until ArkoseManager.initialize(config, application) sets it.
 */
public final class PlayIntegrityCache {
    public static SharedPreferences prefs;

    private PlayIntegrityCache() {
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
