/*
 * Overrides only the no-argument onShown, which ChallengeListenerAdapter calls before the form
 * with the response; the log names the activity by its simple class name.
 */
package com.telvovan.sdk.activities;

import android.app.Activity;
import android.util.Log;

import com.telvovan.sdk.ArkoseChallenge;

/**
 * Logs that the challenge is shown in the activity.
 */
public class ShownListener implements ArkoseChallenge.OnShownListener {
    private final Activity activity;

    public ShownListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShown() {
        Log.i("ArkoseChallenge", "Arkose Enforcement Challenge Shown -> " + activity.getClass().getSimpleName());
    }
}
